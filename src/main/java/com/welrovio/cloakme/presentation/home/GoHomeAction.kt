/*
 * Sends the user to the launcher's home screen, leaving this app's task in the background, then
 * shows a toast that inserts the app name into the minimize message.
 */
package com.welrovio.cloakme.presentation.home

import android.content.Intent
import com.welrovio.cloakme.R
import unnamed.showToast

class GoHomeAction(val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        activity.showToast(true, String.format(activity.getString(R.string.toast_minimize),
            activity.getString(R.string.app_name)))
    }
}
