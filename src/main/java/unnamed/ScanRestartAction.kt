package unnamed

import com.welrovio.cloakme.presentation.ScanQRActivity

/**
 * Reopens the QR image picker on the activity when invoked; returns Unit.
 */
class ScanRestartAction(val activity: ScanQRActivity) : LambdaBase<Any>(0), Callback {
    override fun invoke(): Any {
        activity.pickQrImage()
        return Unit
    }
}
