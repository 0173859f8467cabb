package unnamed

import com.welrovio.cloakme.presentation.ScanQRActivity

/**
 * Used as a plain callback so the scan screen can be closed from elsewhere.
 */
class FinishActivityAction(private val activity: ScanQRActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
