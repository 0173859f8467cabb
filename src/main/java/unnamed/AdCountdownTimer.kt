/*
 * Counts down the home screen's ad wait. Each tick clears firstRun, stores the remaining whole
 * seconds on the fragment, saves an absolute end time in seconds under "timerAdHome", and shows
 * the wait on the add-time button. Finishing sets firstRun again and restores the button's enable
 * label.
 */
package unnamed

import android.os.CountDownTimer
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.home.HomeFragment

class AdCountdownTimer(millisInFuture: Long, private val fragment: HomeFragment, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        fragment.firstRun = false
        // Remaining time converted into seconds.
        fragment.adWaitSeconds = millisUntilFinished / fragment.SECOND_MILLIS
        // Stores an absolute end point in seconds, so the wait can resume after a
        // restart.
        fragment.kvPreferences.encode("timerAdHome", (System.currentTimeMillis()
                / fragment.SECOND_MILLIS) + fragment.adWaitSeconds)

        // getString and the button need an attached fragment, so a detached fragment gets only the
        // stored values and no label update.
        if (fragment.isAdded) {
            fragment.btnAddTime.text = String.format(fragment.getString(R.string.message_wait_s)
                    , fragment.adWaitSeconds
            )
        }
    }

    override fun onFinish() {
        fragment.firstRun = true
        if (fragment.isAdded) {
            fragment.btnAddTime.text = fragment.requireContext().resources.getString(R.string.status_enable)
        }
    }

}
