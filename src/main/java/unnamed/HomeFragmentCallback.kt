/*
 * One callback object serves a home fragment through several listener interfaces, and eventId
 * selects what onValue and onResult do. Volley errors close the processing dialog and show a
 * message for the error type. onValue fills the search box, toggles controls, or on true schedules
 * tethering and then either a resource refresh or an interstitial ad. onResult imports a picked
 * .cme config file or handles a camera permission answer. A reward credits usage time and starts a
 * countdown.
 */
package unnamed

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.home.HomeActivity
import com.welrovio.cloakme.presentation.home.HomeFragment
import com.welrovio.cloakme.util.AppUtil
import com.welrovio.cloakme.util.FileUtil

import java.util.Locale
import androidx.activity.result.ActivityResult

internal class HomeFragmentCallback(val fragment: HomeFragment, val eventId:Int) : OnValueListener, OnResultListener,
    OnUserEarnedRewardListener, Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        with(fragment) {
            // The dialog is closed before the message, so it does not stay up behind the error.
            processingDialog.dismiss()
            // In Volley, NoConnectionError subclasses NetworkError, so it must be tested first or
            // it would get the generic network message.
            val message = when (error) {
                is NoConnectionError -> getString(R.string.volley_no_connection)
                is TimeoutError -> getString(R.string.volley_timeout)
                is AuthFailureError -> getString(R.string.volley_auth_failure)
                is ServerError -> getString(R.string.volley_server_error)
                is NetworkError -> getString(R.string.volley_network_error)
                is ParseError -> getString(R.string.volley_parse_error)
                else -> getString(R.string.error_unexpected)
            }
            MessageHelper.showMessage(requireContext(),
                false,
                "Error: $message"
            )
        }
    }

    override fun onValue(value: Any) {
        // Ids 0 and 1 carry a String and a Boolean. Every other id takes the Boolean branch below.
        when (eventId) {
            0 -> fragment.viewBinding.edtSearch.setText(value as String)
            1 -> fragment.setControlsEnabled(value as Boolean)
            else -> fragment.run{
            // Nothing happens for false, or while a shown interstitial is still pending.
            if (value as Boolean) {
                if (!interstitialAdPending) {
                    if (kvPreferences.getBoolean("enableTether", false)) {
                        // Tethering is refused when the selected server info contains "gaming".
                        // Otherwise it starts after a SECOND_MILLIS delay.
                        if (!StringHelper.contains(selectedServerInfo, "gaming"))
                            Handler(Looper.getMainLooper()).postDelayed({ startTetherService() }, SECOND_MILLIS)
                        else
                            MessageHelper.showMessage(requireContext(),true, getString(R.string.message_tether_unavailable))
                    }
                    // The text from getTodayDate is parsed as a Long and compared with the stored
                    // value, so a later day must give a larger number. parseLong throws
                    // NumberFormatException on text that is not digits.
                    if (java.lang.Long.parseLong(AppUtil.getTodayDate()) > kvPreferences.getLong("lastDateResourcesUpdate", 20200101L)) {
                        // The refresh and the ad are alternatives: a day that needs a refresh
                        // skips the ad in this call.
                        Handler(Looper.getMainLooper()).postDelayed(HomeFragmentRunnable(fragment, 1), 1500L)
                    } else {
                        // isAdded guards requireActivity, which throws once the fragment is
                        // detached.
                        if (isAdded) {
                            // Without a loaded ad, this only starts loading, and no ad is shown in
                            // this call.
                            if (interstitialAd == null)
                                loadInterstitialAd()
                            else {
                                interstitialAd!!.show(requireActivity())
                                // The flag makes later true values skip this whole branch until it
                                // is reset.
                                interstitialAdPending = true
                            }
                        }
                    }
                }
            }
        }
        }
    }

    override fun onResult(result: Any) {
        // Id 3 handles a picked file. Every other id reads the result as a permission answer.
        when (eventId) {
            3 -> fragment.run {
                val activityResult = result as ActivityResult
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    val intent = activityResult.data
                    // A missing intent or URI is reported as a read error.
                    val data = intent?.data
                    if (data == null) {
                        MessageHelper.showMessage(requireContext(),false, getString(R.string.message_file_read_error), type = 4)
                    } else if (!data.lastPathSegment!!.endsWith(".cme")) MessageHelper.showMessage(requireContext(),false, getString(R.string.message_invalid_file), type = 4) else {
                        // Reached only when the last path segment ends in .cme. The non-null
                        // assertion above throws for a URI with no path.
                        val fileContents: String? = FileUtil.readFileContents(requireContext(), data)
                        if (fileContents.isNullOrEmpty())
                            MessageHelper.showMessage(requireContext(),false, getString(R.string.message_imported_file_is_empty), type = 4)
                        else {
                            if (lockedFeature) {
                                MessageHelper.finishAndExit(requireActivity())
                            }
                            // An empty result from decryptString is treated as content that could
                            // not be decoded.
                            val origFileContents: String = AppUtil.decryptString(fileContents)
                            if (origFileContents.isEmpty()) {
                                MessageHelper.showMessage(requireContext(),false, getString(R.string.message_invalid_file_content), type = 4)
                            } else {
                                importConfig(origFileContents)
                            }
                        }
                    }
                }
            }
            else -> fragment.run {
                // true opens the scanner right away. false shows a denial note and then a dialog.
                if (result as Boolean) {
                    MessageHelper.showMessage(requireContext(),
                                    true,
                                    getString(R.string.toast_thank_you))
                    openScanner()
                } else {
                    MessageHelper.showMessage(requireContext(),
                                    true,
                                    getString(R.string.message_permission_denied))
                    // The dialog's positive action is OpenScannerAction and the other is
                    // NoOpAction.
                    requireContext().createMessageDialog(R.mipmap.ic_launcher,
                                                        getString(R.string.title_important).uppercase(Locale.ROOT),
                                                        getString(R.string.message_camera_permission_required),
                                                        null,
                                                        NoOpAction,
                                                        getString(R.string.label_ok),
                                                        OpenScannerAction(fragment),
                                                        false
                    ).show()
                }
            }
        }
    }

    override fun onUserEarnedReward(item: RewardItem) {
        fragment.run {
            // rewardHours is the number of hours both shown and credited.
            MessageHelper.showMessage(requireContext(), false, String.format(getString(R.string.message_you_ve_got_n_hour), rewardHours), type = 2)
            var usageTime = userTime
            // If HOUR_MILLIS is 3,600,000, a rewardHours of 2 adds 7,200,000 ms.
            usageTime += (rewardHours * HOUR_MILLIS)
            userTime = usageTime
            // The time is always credited. Only the label update needs the fragment to be
            // attached.
            if (isAdded)
                tvTimeCredit.text = formatDuration(usageTime)
            // A new AdCountdownTimer is created and started on every reward.
            AdCountdownTimer(MINUTE_MILLIS, fragment, SECOND_MILLIS).start()
        }
    }
}

/** Kind 1: the daily refresh after a connect, which fetches the resources once a session. */
class HomeFragmentRunnable(val fragment: HomeFragment, val kind: Int) : Runnable {
    override fun run() {
        // Does nothing if the fragment is detached or its activity is not a HomeActivity.
        val activity = fragment.activity as? HomeActivity ?: return
        // updateChecked lets fetchResources run at most once per HomeActivity instance, however
        // often this runnable is posted.
        if (activity.updateChecked) return
        activity.updateChecked = true
        activity.fetchResources()
    }
}
