package unnamed

import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.MutableLiveData
import com.google.android.material.tabs.TabLayout

/** The name under which HomeFragment builds the connection profile's settings. */
typealias TunnelHelper = AppSettings

// Obfuscated library names kept in the home screen's code, each the real call.
/** DrawerLayout.closeDrawers(). */
fun DrawerLayout.b() = closeDrawers()

/** TabLayout.Tab.setText(CharSequence). */
fun TabLayout.Tab.a(text: CharSequence?): TabLayout.Tab = setText(text)

/** MutableLiveData.postValue(value). */
fun <T> MutableLiveData<T>.l(value: T) = postValue(value)
