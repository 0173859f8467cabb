package unnamed

import androidx.savedstate.SavedStateRegistry
import androidx.lifecycle.LifecycleOwner

/**
 * A scope that owns [SavedStateRegistry].
 *
 * To obtain a [SavedStateRegistry] instance use [savedStateRegistry] property.
 */
interface SavedStateRegistryOwner : LifecycleOwner {
    /**
     * Returns [SavedStateRegistry] object of the SavedStateRegistryOwner.
     */
    val savedStateRegistry: SavedStateRegistry
}
