/*
 * Saves state by merging the bundle restored from the registry with each saved-state handle's
 * current state, taken from a lazily obtained view model. restoreState must run first for restored
 * entries to be carried over; the restored flag stops repeat restoration and is cleared after
 * every save.
 */
package unnamed

import android.os.Bundle
import androidx.savedstate.SavedStateRegistry
import androidx.lifecycle.ViewModelStoreOwner

class HandlesSavedStateProvider(
    @JvmField val registry: SavedStateRegistry,
    viewModelStoreOwner: ViewModelStoreOwner,
) : SavedStateRegistry.SavedStateProvider {
    @JvmField
    var restoredState: Bundle? = null
    @JvmField
    var restored = false
    private val savedStateHandlesVM: SavedStateHandlesVM by lazy {
        viewModelStoreOwner.savedStateHandlesVM
    }

    override fun saveState(): Bundle {
        return Bundle().apply {
            restoredState?.let { putAll(it) }

            savedStateHandlesVM.handles.forEach { (key, handle) ->
                val savedState = handle.savedStateProvider().saveState()
                // Handles returning the shared empty bundle instance are left out.
                if (savedState != Bundle.EMPTY) {
                    putBundle(key, savedState)
                }
            }
        }.also {
            restored = false
        }
    }

    fun restoreState() {
        if (restored) return

        restoredState = registry.consumeRestoredStateForKey("androidx.lifecycle.internal.SavedStateHandlesProvider")
        restored = true

        // Creates the view model holding the handles
        savedStateHandlesVM
    }
}
