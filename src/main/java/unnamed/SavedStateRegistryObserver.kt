package unnamed

import androidx.lifecycle.Lifecycle
import androidx.savedstate.SavedStateRegistry

class SavedStateRegistryObserver(
    @JvmField val registry: SavedStateRegistry
) : androidx.lifecycle.d {

    /**
     * Registry flag f is true between ON_START and ON_STOP; other events leave it unchanged.
     */
    override fun d(source: LifecycleOwner, event: Lifecycle.b) {
        if (event == Lifecycle.b.ON_START) {
            registry.f = true
        } else if (event == Lifecycle.b.ON_STOP) {
            registry.f = false
        }
    }
}
