package unnamed

import android.app.Dialog
import android.view.View
import com.android.volley.Response
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.home.HomeFragment
import com.welrovio.cloakme.util.RandomStringUtil
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

/**
 * The answer to a redeem or share request, a JSON object: success (boolean), time (the hours a
 * redeemed code is worth) and, on a refusal, message. A redeemed code adds its hours to the time
 * credit; a shared code takes the shared hours off it and is copied to hand on.
 */
class RedeemListener(
    val fragment: HomeFragment,
    val requestTime: String?,
    val requestCode: String,
    val shared: Boolean
) : Response.Listener<String> {
    override fun onResponse(response: String?) {
        // The dialog is dismissed even when the fragment is no longer added.
        fragment.processingDialog.dismiss()
        fragment.answer(response)
    }

    private fun HomeFragment.answer(response: String?) {
        // After detach, the answer is dropped, since getString and requireContext need an attached
        // fragment.
        if (!isAdded) return
        val result = try {
            // A null or malformed answer becomes null and is treated as a refusal.
            JSONObject(response ?: "")
        } catch (e: JSONException) {
            null
        }
        if (result == null || !result.optBoolean("success")) {
            // An empty or missing message falls back to the app's own refusal text.
            val refusal = result?.optString("message").orEmpty().ifEmpty { getString(R.string.message_redeem_refused) }
            requireContext().showToast(false, refusal, type = 4)
            return
        }
        if (shared) {
            // When shared, requestTime must be a whole number. ShareTimeConfirmListener passes the
            // hours as text.
            val hours = requestTime!!.toInt()
            userTime -= hours * HOUR_MILLIS
            // The new code is copied so the user can hand it on.
            copyToClipboard(requireContext(), requestCode)
            requireContext().showToast(false, getString(R.string.message_time_shared, hours, requestCode), type = 2)
        } else {
            // A missing time counts as 0 hours.
            val hours = result.optInt("time")
            userTime += hours * HOUR_MILLIS
            requireContext().showToast(false, String.format(getString(R.string.message_you_ve_got_n_hour), hours), type = 2)
        }
        // The credit shown is refreshed from userTime after either change.
        tvTimeCredit.text = formatDuration(userTime)
    }
}

/** Confirm of the redeem dialog: sends the code entered. */
class CodeInputConfirmListener(val view: DialogInputBinding, val fragment: HomeFragment, val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Surrounding spaces are trimmed, so a code of only spaces counts as empty.
        val code = view.etInput.text.toString().trim()
        if (code.isEmpty()) {
            // The dialog stays open with the error on the field, naming the field by its hint.
            view.etInput.error = fragment.getString(R.string.error_provide_value_for, view.tilInput.hint)
            view.etInput.requestFocus()
            return
        }
        dialog.dismiss()
        fragment.redeemCode(false, null, code)
    }
}

/** Confirm of the share dialog: shares from 1 to all of the whole hours, under a new 6-letter code. */
class ShareTimeConfirmListener(
    val view: DialogInputBinding,
    val fragment: HomeFragment,
    val totalHours: Ref.IntRef,
    val dialog: Dialog
) : View.OnClickListener {
    /**
     * totalHours is read at click time, so a change to the IntRef after the dialog opens still
     * counts.
     */
    override fun onClick(v: View) {
        val hours = view.etInput.text.toString().toIntOrNull()
        // Non-numeric text, zero, negative values and more than the whole hours held are all
        // refused.
        if (hours == null || hours < 1 || hours > totalHours.element) {
            view.etInput.error = fragment.getString(R.string.message_invalid_hours, totalHours.element)
            view.etInput.requestFocus()
            return
        }
        dialog.dismiss()
        // The code is made here. The server answer decides whether the time is taken off.
        fragment.redeemCode(true, hours.toString(), RandomStringUtil(6).nextString())
    }
}
