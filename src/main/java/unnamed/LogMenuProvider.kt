/*
 * Adds the log screen's menu and handles its copy action. Selecting it clears the VPN status log,
 * logs the copy_action string as a new entry, then sends message 1 to the adapter's handler.
 */
package unnamed

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.home.LogFragment
import com.welrovio.vpn_status.VpnStatus2
import androidx.core.view.MenuProvider

internal class LogMenuProvider(private val fragment: LogFragment)
    : MenuProvider {

    override fun onMenuClosed(menu: Menu) {
    }

    override fun onPrepareMenu(menu: Menu) {
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_log, menu)
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_copy) {
            val logHolder = fragment.getAdapter()

            VpnStatus2.clearLog()
            VpnStatus2.logInfo(R.string.copy_action)

            // If the adapter has no handler, no message is sent.
            logHolder.handler?.sendEmptyMessage(1)
        }
        // Returns true for every item, so all selections are reported as handled.
        return true
    }
}
