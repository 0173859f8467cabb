package unnamed

import androidx.savedstate.SavedStateRegistry

/**
 * A scope that owns [SavedStateRegistry].
 *
 * To obtain a [SavedStateRegistry] instance use [savedStateRegistry] property.
 */
interface SavedStateRegistryOwner : ComponentOwner {
    /**
     * Returns [SavedStateRegistry] object of the SavedStateRegistryOwner.
     */
    val savedStateRegistry: SavedStateRegistry
}
