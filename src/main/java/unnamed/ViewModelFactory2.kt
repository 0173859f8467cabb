package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelFactory2<T : ViewModel> (private val modelClass: Class<T>) {

}
