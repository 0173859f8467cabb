/*
 * ViewModelProvider factory that builds view models only through CreationExtras, matching the
 * requested class against its initializers by exact equality. The create overload without extras
 * always throws.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelFactory(vararg val initializers: ViewModelInitializer<*>) :
    ViewModelProvider.Factory
{
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.")
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var instance: ViewModel? = null

        // Every matching initializer runs, and the last match's result is kept. A null or
        // non-ViewModel result falls through to the exception below.
        for (it in initializers) {
            if (it.modelClass == modelClass)
                instance = it.initializer(extras) as? ViewModel
        }

        if (instance == null) {
            throw IllegalArgumentException(
                "No initializer set for given class ${modelClass.name}"
            )
        }

        // Unchecked cast; it relies on the initializer registered for modelClass producing that
        // type.
        return instance as T
    }
}
