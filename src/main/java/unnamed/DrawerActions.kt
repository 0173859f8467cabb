package unnamed

import com.welrovio.cloakme.presentation.home.HomeActivity

/** OK of the drawer's device id dialog: copies the id, to hand it on. */
class OpenHomeLinkAction(val activity: HomeActivity, val deviceId: String) : () -> Unit {
    /**
     * copyToClipboard also shows the platform "copied" toast.
     */
    override fun invoke() = copyToClipboard(activity, deviceId)
}

/**
 * A listener of a value: DelegatingCallback(logFragment, k) hands a (text, value) pair to the
 * Logs tab this way.
 */
interface ValueListener {
    /**
     * The value may be null.
     */
    fun onValue(value: Any?)
}

/** The drawer's payload generator hands its payload to the home screen: it is copied to the clipboard. */
internal fun ValueListener(activity: HomeActivity): CustomSettingsDialog.ValueCallback =
    object : CustomSettingsDialog.ValueCallback {
        // The payload is copied as given, with the same "copied" toast.
        override fun onValueSelected(payload: String) = copyToClipboard(activity, payload)
    }
