/*
 * Returns to the starting screen by launching StartingActivity and finishing the home activity, so
 * back navigation does not lead back to it.
 */
package com.welrovio.cloakme.presentation.home

import android.content.Intent
import com.welrovio.cloakme.presentation.StartingActivity

class RestartToStartingAction(val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        with (activity) {
            val intent = Intent(activity, StartingActivity::class.java)
            startActivity(intent)

            // 结束当前活动
            finish()
        }
    }
}
