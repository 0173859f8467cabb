package com.welrovio.cloakme.presentation

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tencent.mmkv.MMKV
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.home.HomeActivity
import com.welrovio.cloakme.testing.ExitTrap
import com.welrovio.cloakme.testing.rooted
import com.welrovio.cloakme.util.AppUtil
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.DelegatingCallback
import unnamed.PiracyCheckCallback

@RunWith(RobolectricTestRunner::class)
class StartingActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store get() = MMKV.defaultMMKV()

    /**
     * Title, message and both buttons of the resources error dialog, in the order texts() reads
     * them.
     */
    private val error = arrayOf(R.string.error_status, R.string.message_resources_missing, R.string.label_restart, R.string.label_retry)
        .map { app.getString(it) }.toTypedArray()

    private fun start(intent: Intent = Intent(app, StartingActivity::class.java)) =
        Robolectric.buildActivity(StartingActivity::class.java, intent).setup().get()

    /**
     * Depth first over what is shown; a hidden view and all its children add nothing.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The dialog on screen shows these title, message and buttons (network replies come late). */
    private fun assertDialog(vararg shown: String) {
        val end = System.currentTimeMillis() + 10_000
        var texts: List<String>
        do {
            shadowOf(Looper.getMainLooper()).idle()
            texts = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) }.orEmpty()
        } while (texts != shown.toList() && System.currentTimeMillis() < end && Thread.sleep(20) == Unit)
        assertEquals(shown.toList(), texts)
    }

    private fun click(button: String) {
        // Finds the first TextView, depth first, whose text is exactly the button's. The !! below
        // fails the test when none exists.
        fun find(view: View): View? = if (view is TextView && view.text == button) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        find(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Resources of this build are present, with [lowest] as the lowest build the config supports. */
    private fun resourcesPresent(lowest: Int) {
        File(app.filesDir, "resources").mkdirs()
        // 28 is the number onVerified stores, so the stored resources count as this build's.
        store.encode("buildVersion", 28)
        store.encode("LowestSupportedBuild", lowest)
    }

    @Test
    fun fromTheLauncherTheInstallerCheckRefusesAndExitEndsTheApp() {
        // The launcher entry is resolved from the manifest, so the test fails if another activity
        // becomes the launcher.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo.name
        assertEquals(StartingActivity::class.java.name, name)
        val activity = start(launcher.setClassName(app, name))
        assertDialog(
            "FORBIDDEN",
            app.getString(R.string.message_piracy_installer) + "\n\n" + app.getString(R.string.report_to_support),
            app.getString(R.string.label_exit)
        )
        // Exit ends the app once with status 0, and nothing else is started.
        assertEquals(listOf(0), ExitTrap.run { click(app.getString(R.string.label_exit)) })
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun withFewerThanEightNativeLibrariesTheCopyIsRefusedAndAnMtLibraryEndsTheApp() {
        val activity = start()
        // The library dir a device gives the app; here the build's two native stand-ins
        activity.applicationInfo.nativeLibraryDir = File("target/native").absolutePath
        // The library check runs when the piracy check allows the app.
        PiracyCheckCallback(activity).allow()
        assertDialog(
            app.getString(R.string.pirated_app),
            app.getString(R.string.message_arch_mismatch, "Play Store") + app.getString(R.string.report_to_support),
            app.getString(R.string.label_exit), "Play Store"
        )
        assertNull(shadowOf(activity).nextStartedActivity)
        // A library whose name holds "mt" (a modding tool's) closes the app before any count
        val libs = File(app.cacheDir, "lib").apply { mkdirs(); File(this, "libmt.so").writeText("") }
        val other = start()
        other.applicationInfo.nativeLibraryDir = libs.absolutePath
        assertEquals(listOf(0), ExitTrap.run { PiracyCheckCallback(other).allow() })
        assertTrue(other.isFinishing)
    }

    @Test
    fun withoutAKeyTheResourceRequestEndsInTheResourcesErrorDialogRetryAsksAgainAndRestartChecksAgain() {
        // Without keys the resource request has no server and fails.
        assertTrue(AppUtil.hasMissingKeys())
        val activity = start()
        StartingActivity.onVerified(activity)
        // onVerified stores this build's number before it asks for resources.
        assertEquals(28, store.decodeInt("buildVersion", 0))
        assertEquals(View.VISIBLE, activity.viewBinding.pbLoading.visibility)
        assertDialog(*error)
        // Retry asks again and fails again. Restart runs the installer check from the start.
        click(app.getString(R.string.label_retry))
        assertDialog(*error)
        click(app.getString(R.string.label_restart))
        assertDialog("FORBIDDEN", app.getString(R.string.message_piracy_installer) + "\n\n" + app.getString(R.string.report_to_support),
            app.getString(R.string.label_exit))
    }

    @Test
    fun onARootedDeviceAConfigThatBlocksRootEndsTheAppAtTheResourcesReply() {
        // blockRooted is set before start, so it is in force when the reply arrives.
        store.encode("blockRooted", true)
        val activity = rooted { start() }
        // The reply the resources request hands on (its server is hidden without keys)
        assertEquals(listOf(0), ExitTrap.run { DelegatingCallback(activity, 21).onResponse("reply") })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun resourcesOfABuildBefore25AreDroppedWithTheStoreButATimeCreditOver600000() {
        // 24 is below 25, so the resources directory and the store are cleared. Only a userTime
        // above 600,000 is kept, here 600,001.
        File(app.filesDir, "resources").mkdirs()
        File(app.filesDir, "resources/config.json").writeText("{}")
        store.encode("buildVersion", 24)
        store.encode("userTime", 600_001L)
        store.encode("deviceId", "OLD")
        StartingActivity.onVerified(start())
        assertEquals(600_001L, store.decodeLong("userTime", 0L))
        assertNull(store.decodeString("deviceId"))
        assertEquals(28, store.decodeInt("buildVersion", 0))
        assertFalse(File(app.filesDir, "resources").exists())
        assertDialog(*error)
    }

    @Test
    fun aLowestSupportedBuildAbove28AsksForTheUpdateWhichOpensTheStore() {
        // A lowest supported build of 29 is above this build's 28, so an update is required.
        resourcesPresent(29)
        val activity = start()
        StartingActivity.onVerified(activity)
        assertDialog(
            app.getString(R.string.old_build_status),
            app.getString(R.string.message_time_for_update, app.getString(R.string.app_name)),
            app.getString(R.string.cancel), app.getString(R.string.label_update)
        )
        click(app.getString(R.string.label_update))
        // Update opens this package's store page and finishes the screen.
        assertEquals("market://details?id=${app.packageName}", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withResourcesOfThisBuildItGoesHomeWithTheLaunchExtras() {
        resourcesPresent(28)
        val activity = start(Intent(app, StartingActivity::class.java).putExtra("from", "shortcut"))
        StartingActivity.onVerified(activity)
        // The hand-off to Home is posted; 250 ms of main-looper time lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertEquals("shortcut", next.getStringExtra("from"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theDeviceIdIsTheUppercaseMd5OfPackageAndAndroidIdMadeOnce() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        start().proceedToHome()
        // MD5 of "com.welrovio.cloakme9774d56d682e549c"
        assertEquals("7A44466C12BB5C50089867A671DBBE28", store.decodeString("deviceId"))
        // A changed ANDROID_ID leaves the stored id as it was: the id is made only once.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        start().proceedToHome()
        assertEquals("7A44466C12BB5C50089867A671DBBE28", store.decodeString("deviceId"))
    }
}
