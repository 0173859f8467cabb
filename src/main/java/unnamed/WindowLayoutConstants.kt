/*
 * Holds a zero constant, and on first use touches WindowInfoTracker's companion so that class gets
 * initialized.
 */
package unnamed

import androidx.window.layout.WindowInfoTracker

object WindowLayoutConstants {
    @JvmField
    val FLAG_TJ_WIDE = 0

    init {
        WindowInfoTracker.Companion
    }
}
