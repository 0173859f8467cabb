package unnamed

import android.os.CountDownTimer
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.home.HomeFragment

class AdCountdownTimer(millisInFuture: Long, private val f: HomeFragment, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        f.firstRun = false
        // Remaining time converted into seconds.
        f.adWaitSeconds = millisUntilFinished / f.SECOND_MILLIS
        // Stores an absolute end point in seconds, so the wait can resume after a
        // restart.
        f.kvPreferences.encode("timerAdHome", (System.currentTimeMillis()
                / f.SECOND_MILLIS) + f.adWaitSeconds)

        // Views are touched only while the fragment is attached; ticks after detaching still
        // update state.
        if (f.isAdded) {
            f.btnAddTime.text = String.format(f.getString(R.string.message_wait_s)
                    , f.adWaitSeconds
            )
        }
    }

    override fun onFinish() {
        // Marks the wait as over so the next run may start fresh.
        f.firstRun = true
        if (f.isAdded) {
            f.btnAddTime.text = f.requireContext().resources.getString(R.string.status_enable)
        }
    }

}
