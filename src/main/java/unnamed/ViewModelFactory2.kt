package unnamed

import androidx.lifecycle.SavedStateHandleSupport
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelFactory2<T : ViewModel> (private val modelClass: Class<T>) {

    /**
     * Unchecked cast; a wrong function type only fails when invoked.
     */
    private val initializer: (CreationExtras) -> T = SavedStateHandleSupport.a.b as (CreationExtras) -> T
}
