/*
 * Holds the Class of a ViewModel subtype and declares no other members.
 */
package unnamed

import androidx.lifecycle.ViewModel

class ViewModelFactory2<T : ViewModel> (private val modelClass: Class<T>) {

}
