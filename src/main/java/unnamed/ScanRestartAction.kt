package unnamed

import com.welrovio.cloakme.presentation.ScanQRActivity
import kotlin.jvm.internal.Lambda

/**
 * A zero-argument callback, as the arity 0 states. Invoking it reopens the QR image picker.
 */
class ScanRestartAction(val activity: ScanQRActivity) : Lambda<Any>(0), Callback {
    override fun invoke(): Any {
        activity.pickQrImage()
        return Unit
    }
}
