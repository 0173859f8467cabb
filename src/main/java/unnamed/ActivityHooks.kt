/*
 * Contract for hooks called on an activity's create and destroy, reporting purchase results to one
 * optional listener.
 */
package unnamed

import android.app.Activity

interface ActivityHooks {
    fun interface Listener {
        fun onEvent(activity: Activity, result: PurchaseResult)
    }

    fun setListener(listener: Listener?)
    fun onCreate(activity: Activity)
    fun onDestroy(activity: Activity)
}
