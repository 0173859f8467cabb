/*
 * Opens this app's store listing and closes the activity; being a () -> Unit, an instance can be
 * passed wherever a no-argument callback is expected. If no app can handle the first link, it
 * opens a web listing page instead, shows a long toast and ends the whole process.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.welrovio.cloakme.presentation.StartingActivity
import com.welrovio.cloakme.util.AppUtil
import com.welrovio.cloakme.R

class OpenStoreAction(
    @JvmField val activity: StartingActivity,
    @JvmField val useHuaweiStore: Boolean
) : () -> Unit {

    /** The store of this build, picked as the arch-mismatch dialog picks it. */
    constructor(activity: StartingActivity) : this(activity, AppUtil.isAppGalleryBuild(activity))

    override fun invoke() {
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                if (useHuaweiStore) Uri.parse("https://appgallery.cloud.huawei.com/ag/n/app/APPGALLERY_APP_ID")
                else Uri.parse("market://details?id=${activity.packageName}")
            )
            activity.startActivity(intent)
            // The activity finishes only after the store has been launched.
            activity.finish()
        } catch (e: ActivityNotFoundException) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")
            )
            activity.startActivity(intent)
            activity.showToast(true, activity.getString(R.string.message_store_not_found), Toast.LENGTH_LONG)
            activity.finishAndExit()
        }
    }
}
