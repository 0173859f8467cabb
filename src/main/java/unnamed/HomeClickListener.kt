/*
 * Handles the home screen's clicks: action 0 connects or disconnects the VPN tunnel after checking
 * the selections and the network, and any other action requests a rewarded ad or explains why it
 * cannot. ButtonClickListener reloads the server list and then reapplies the earlier selections.
 * All the work goes through the fragment's own state and methods, so the fragment must be attached
 * when a click arrives, because requireContext and requireActivity throw otherwise.
 */
package unnamed

import android.net.VpnService
import android.view.View
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.home.HomeFragment
import com.welrovio.openssh.tunnel.TunnelManagerHelper
import com.welrovio.vpn_status.VpnStatus2

class HomeClickListener(val fragment: HomeFragment, val action: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // A position below zero means a spinner has no selection, so nothing is started.
                if (fragment.spServer.selectedItemPosition < 0 || fragment.spOption.selectedItemPosition < 0) {
                    MessageHelper.showMessage(
                        fragment.requireContext(),
                        false,
                        fragment.getString(R.string.message_operation_aborted),
                        0, 4, 4
                    )
                } else {
                    // When offline but connected, the tunnel is stopped and control falls through
                    // to the step below, which then acts on whatever VpnStatus2 reports.
                    if (!MessageHelper.isNetworkConnected(fragment.requireContext()) && VpnStatus2.isConnected()) {
                        TunnelManagerHelper.stopTunnel(fragment.requireActivity())
                        fragment.cancelCountdown()
                        fragment.interstitialAdPending = false
                    } else if (!MessageHelper.isNetworkConnected(fragment.requireContext())) {
                        MessageHelper.showMessage(
                            fragment.requireContext(),
                            false,
                            fragment.getString(R.string.toast_no_internet),
                            0, 4, 4
                        )
                        return
                    }
                    if (!VpnStatus2.isConnected()) {
                        // VpnService.prepare returns null once the user has granted VPN consent;
                        // otherwise the Intent it returns is launched to ask for consent.
                        if (VpnService.prepare(fragment.requireActivity()) == null) {
                            fragment.connect()
                        } else {
                            fragment.vpnConsentLauncher.launch(VpnService.prepare(fragment.requireActivity()))
                        }
                    } else {
                        // Disconnecting also cancels the countdown, drops any pending interstitial
                        // and re-enables the controls.
                        TunnelManagerHelper.stopTunnel(fragment.requireActivity())
                        fragment.cancelCountdown()
                        fragment.interstitialAdPending = false
                        fragment.setControlsEnabled(true)
                    }
                }
            }

            else -> {
                // Outside the first run only the renewal interval is shown; adWaitSeconds is both the
                // plural quantity and the format argument.
                if (!fragment.firstRun) {
                    MessageHelper.showMessage(
                        fragment.requireContext(),
                        false,
                        fragment.resources.getQuantityString(
                            R.plurals.renews_every,
                            (fragment.adWaitSeconds).toInt(),
                            (fragment.adWaitSeconds)
                        ),
                        0,
                        0,
                        12
                    )
                } else if (fragment.rewardedAdLoading) {
                    // While an ad is still loading, a repeat tap only reports that, so no second
                    // load starts.
                    MessageHelper.showMessage(
                        fragment.requireContext(),
                        false,
                        fragment.getString(R.string.message_still_processing),
                        0, 0, 12
                    )
                } else {
                    MessageHelper.showMessage(
                        fragment.requireContext(),
                        true,
                        fragment.getString(R.string.message_requesting_ad),
                        0, 0, 12
                    )
                    // skipRewardedAd is cleared before the load, and the progress bar is shown
                    // once the load has been requested.
                    fragment.skipRewardedAd = false
                    fragment.loadRewardedAd()
                    AdUtils.ignoreClick(v)
                    fragment.pbLoadingAd.visibility = View.VISIBLE
                }
            }
        }
    }
}

/**
 * Kind 5, the refresh button beside the server list: lists the servers again, which pings each
 * anew; the button shows again once every server has its result.
 */
class ButtonClickListener(val fragment: HomeFragment, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Hiding the button first keeps it from being tapped again while the list is rebuilt.
        v.visibility = View.GONE
        // restoreSelections runs after populateServers so the earlier choices are applied to the
        // rebuilt list.
        fragment.populateServers()
        fragment.restoreSelections()
    }
}
