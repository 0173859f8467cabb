/*
 * Runs the launch screen. onCreate inflates the layout, records the root check in isValid and
 * starts a PiracyChecker. prepareResources, reached through onVerified or the retry action, takes
 * one of three paths: it downloads the resources with Volley after resetting old stored data, it
 * posts a TaskRunner when they are already present, or it asks for an update. proceedToHome
 * creates and stores a deviceId on first use, forwards the launch intent's extras to HomeActivity
 * and closes this screen. State lives in the default MMKV store, read through storage, and each
 * dialog is built lazily on its first show.
 */
package com.welrovio.cloakme.presentation

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.github.javiersantos.piracychecker.PiracyChecker
import com.github.javiersantos.piracychecker.enums.InstallerID
import com.google.android.material.textview.MaterialTextView
import com.ironsource.mediationsdk.IronSource
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.home.HomeActivity
import com.welrovio.cloakme.util.AppUtil
import com.tencent.mmkv.MMKV
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import unnamed.DelegatingCallback
import unnamed.PiracyCheckCallback
import unnamed.ResourcesRequest
import unnamed.StartingBinding
import unnamed.TaskRunner
import unnamed.createMessageDialog
import unnamed.hide
import unnamed.NoOpAction
import unnamed.FinishActivityAction
import unnamed.OpenStoreAction
import unnamed.ActivityExitAction

/**
 * Its MMKV store, views and dialogs are shared with the companion's prepareResources and the two
 * dialog actions below, which all take this activity as an argument.
 */
class StartingActivity : AppCompatActivity() {

    private val mmkvLazy = lazy { MMKV.defaultMMKV() }
    /**
     * Inflates the layout and checks it by hand, with missingId set before each lookup so the
     * exception names the first absent view. For example, with pb_loading present but
     * starting_title absent, it names starting_title, which is checked but not kept in the
     * binding.
     */
    private val viewBindingLazy = lazy {
        val root = layoutInflater.inflate(R.layout.activity_starting, null, false)
        var missingId = R.id.pb_loading
        val pbLoading = ViewBindings.findChildViewById<ProgressBar>(root, R.id.pb_loading)
        if (pbLoading != null) {
            missingId = R.id.starting_title
            if (ViewBindings.findChildViewById<MaterialTextView>(root, R.id.starting_title) != null) {
                missingId = R.id.app_name
                val appName = ViewBindings.findChildViewById<MaterialTextView>(root, R.id.app_name)
                if (appName != null) {
                    return@lazy StartingBinding(root as ConstraintLayout, pbLoading, appName)
                }
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
    /**
     * Cancel runs ActivityExitAction and Update runs OpenStoreAction, and the message fills
     * app_name into message_time_for_update.
     */
    val updateDialogLazy = lazy {
        val message = String.format(
            getString(R.string.message_time_for_update),
            getString(R.string.app_name)
        )

        createMessageDialog(
            context = this,
            iconRes = R.mipmap.ic_launcher,
            title = getString(R.string.old_build_status),
            message = message,
            negativeText = getString(R.string.cancel),
            onNegative = ActivityExitAction(this),
            positiveText = getString(R.string.label_update),
            onPositive = OpenStoreAction(this)
        )
    }

    /**
     * Restart recreates the activity and Retry calls prepareResources again, and both reuse this
     * single dialog instance.
     */
    val resourcesErrorDialogLazy = lazy {
        createMessageDialog(
            context = this,
            title = getString(R.string.error_status),
            message = getString(R.string.message_resources_missing),
            negativeText = getString(R.string.label_restart),
            onNegative = InitStartingActivityAction(this),
            positiveText = getString(R.string.label_retry),
            onPositive = StartingActivityStepAction(this)
        )
    }

    /**
     * It has no negative label, and its OK button finishes the screen.
     */
    val invalidResponseDialogLazy = lazy {
        createMessageDialog(
            context = this,
            title = getString(R.string.invalid_response),
            message = getString(R.string.message_invalid_resources_response),
            onNegative = NoOpAction,
            positiveText = getString(R.string.label_ok),
            onPositive = FinishActivityAction(this)
        )
    }

    /**
     * Set in onCreate to AppUtil.isDeviceRooted(), and reads true before that.
     */
    var isValid = true
    /**
     * The intent that started this screen, whose extras proceedToHome copies into the HomeActivity
     * intent.
     */
    var launchIntent: Intent? = null
    /** The resources download's queue, kept for the retries and stopped with the screen. */
    var requestQueue: RequestQueue? = null

    /**
     * Both accessors defer creation until first use, and storage is the default MMKV instance that
     * the companion methods also use.
     */
    val viewBinding: StartingBinding
        get() = viewBindingLazy.value

    val storage: MMKV
        get() = mmkvLazy.value

    /**
     * A rooted device (isValid holds AppUtil.isDeviceRooted) is blocked once an imported config
     * has asked for it with blockRooted.
     */
    val isBlocked: Boolean
        get() = isValid && storage.decodeBool("blockRooted", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading viewBinding here triggers the lazy inflation, so a missing view fails at this
        // point with the NullPointerException.
        setContentView(viewBinding.root)

        // isValid is overwritten with the root check before the checker starts, so isBlocked reads
        // the real result from here on.
        isValid = AppUtil.isDeviceRooted()
        launchIntent = intent

        viewBinding.appName.text = getString(R.string.version, "nOvA")
        PiracyChecker(this).apply {
            h = true
            f = true
            g = true
            i.addAll(listOf(InstallerID.GOOGLE_PLAY, InstallerID.HUAWEI_APP_GALLERY))
            e = true
            a(PiracyCheckCallback(this@StartingActivity))
            start()
        }
    }

    fun hideLoading() {
        // Skipped once the screen is finishing, so a late call does not touch the departing views.
        if (!isFinishing) {
            viewBinding.pbLoading.hide()
        }
    }

    fun proceedToHome() {
        // Runs only when no deviceId is stored, whether missing or empty, so the code is computed
        // once, or again after storage.clearAll in prepareResources.
        if (storage.decodeString("deviceId", "").isNullOrEmpty()) {
            val deviceId = UUID.randomUUID()
                .toString()
            val androidId: String? = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // ANDROID_ID is preferred, and the random UUID is used only when it is null or empty.
            // Dashes are removed, so a 36-character UUID becomes 32 characters.
            val mediationId = (if (!androidId.isNullOrEmpty()) androidId else deviceId)
                .replace("-", "")

            // The digest input is the package name followed by that id.
            val moddedPackage = packageName + mediationId
            val deviceCode = try {
                val md = MessageDigest.getInstance("MD5")
                md.update(moddedPackage.toByteArray(), 0, moddedPackage.length)
                val bytes = md.digest()
                val builder = StringBuilder()
                for (b in bytes) {
                    // Masking maps the signed byte into 0..255, so -5 becomes 251 and prints as
                    // fb. Values up to 0x0F get a leading zero, so 10 prints as 0a. This gives two
                    // digits per byte, 32 hex characters for MD5, which are then uppercased.
                    val i = b.toInt() and 0xFF
                    if (i <= 0x0F)
                        builder.append("0")
                    builder.append(Integer.toHexString(i))
                }
                builder.toString().uppercase(Locale.ROOT)
            } catch (e: Exception) {
                e.printStackTrace()
                "1234"
            }

            storage.encode("deviceId", deviceCode)
        }

        val nextIntent = Intent(this, HomeActivity::class.java)
        // The launch extras are passed on, so HomeActivity sees what this screen was started with.
        launchIntent?.let {
            nextIntent.putExtras(it)
        }
        startActivity(nextIntent)

        // finish removes this screen, so Back from HomeActivity does not return here.
        finish()
    }

    override fun onPause() {
        // IronSource is told of the pause before super.onPause and of the resume after
        // super.onResume.
        IronSource.onPause(this@StartingActivity)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this@StartingActivity)
    }

    override fun onDestroy() {
        requestQueue?.stop()
        super.onDestroy()
    }

    companion object {
        /** The install checks passed: go on to the resources. */
        @JvmStatic
        fun onVerified(activity: StartingActivity) = prepareResources(activity)

        @JvmStatic
        fun prepareResources(activity: StartingActivity) {
            val resourcesFolder = File(activity.filesDir.absolutePath, "resources")

            // With the folder present, a stored buildVersion of 26 only deletes the folder. A
            // stored 0 (never written) or 24 also clears the store, and 28 removes nothing.
            if (resourcesFolder.exists() && 28 > activity.storage.decodeInt("buildVersion", 0)) {
                // Data from builds before 25 is reset, keeping only the stored user time
                if (activity.storage.decodeInt("buildVersion", 0) < 25) {
                    val userTime = activity.storage.decodeLong("userTime", 0L)
                    activity.storage.clearAll()

                    // A userTime of 600000 or less is not written back, so it reads as 0
                    // afterwards.
                    if (userTime > 600000L)
                        activity.storage.encode("userTime", userTime)
                }

                // With its files, so the download below replaces them (and the reset runs once).
                resourcesFolder.deleteRecursively()
            }

            if (!resourcesFolder.exists()) {
                val webUrl = AppUtil.decryptString("yUwjqZ4MG/cIAkSksI88pg==:Jtd6KRLGNCQbQbZ6kEC/Xzz0XHjKnjEZ8ffLTG1UTEQ=:ombr79DlzJ6QAzPJNm/u2F6mpvSo5gttQLlFlGZ7/ak8euM2KuKgweX1Aa3A29vW")

                // buildVersion 28 is stored before the request is sent. Whether a later run
                // downloads again depends only on the folder existing.
                activity.storage.encode("buildVersion", 28)
                activity.storage.encode("Web", webUrl)
                activity.viewBinding.pbLoading.visibility = View.VISIBLE
                // Success goes to DelegatingCallback with code 21, and failure opens the
                // resources-error dialog, whose retry calls this method again.
                val resourcesResponse = ResourcesRequest(
                    Request.Method.GET, webUrl,
                    DelegatingCallback(activity, 21),
                    Response.ErrorListener {
                        activity.resourcesErrorDialogLazy.value.show()
                    }
                )

                // The queue is created on the first call only, so a retry adds its request to the
                // same queue.
                if (activity.requestQueue == null) activity.requestQueue = Volley.newRequestQueue(activity)
                activity.requestQueue!!.add(resourcesResponse)
            } else if (28 >= activity.storage.decodeInt("LowestSupportedBuild", 1)) {
                // TaskRunner with code 21 is posted on the main looper to run 250 ms later, not at
                // once.
                Handler(activity.mainLooper)
                    .postDelayed(TaskRunner(activity, 21), 250)
            } else {
                activity.updateDialogLazy.value.show()
            }
        }
    }
}

/** The resources-error dialog's restart: runs the starting screen again, install checks included. */
class InitStartingActivityAction(private val activity: StartingActivity) : () -> Unit {
    override fun invoke() {
        activity.recreate()
    }
}

/** The resources-error dialog's retry: asks for the resources again. */
class StartingActivityStepAction(private val activity: StartingActivity) : () -> Unit {
    override fun invoke() {
        StartingActivity.prepareResources(activity)
    }
}
