package unnamed

import androidx.fragment.app.Fragment
import com.welrovio.cloakme.presentation.home.LogFragment

/** Kind 8, on the UI thread: shows the text of a (text, value) pair in the Logs tab's traffic line. */
class UiRunnable(val fragment: Fragment, val pair: Pair<*, *>, val text: String, val kind: Int) : Runnable {
    override fun run() {
        // The post can run after the fragment is detached; then nothing is shown.
        if (fragment.isAdded) (fragment as LogFragment).logTextView.text = text
    }
}
