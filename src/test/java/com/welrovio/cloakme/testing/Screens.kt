package com.welrovio.cloakme.testing

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.home.HomeActivity
import com.welrovio.cloakme.presentation.home.HomeFragment
import com.welrovio.cloakme.util.AppUtil
import com.welrovio.cloakme.util.UpdateUtil
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Resources as the launch screen stores them: one hosted server, one option, two custom-mode options. */
const val RESOURCES = """{"Servers":[{"flag":"us","name":"Hosted","host":"127.0.0.1","SSH":22,"dropbear":109,
  "proxy":8080,"SSL":443,"username":"u","password":"p"}], "Options":[{"method":"Direct","name":"Plain"}],
  "AllowedGames":[], "BlockedApps":[],
  "CustomOptions":[{"method":"Direct","name":"Imported"},{"method":"HTTP Proxy Payload","name":"Typed"}]}"""

/**
 * Resets the keys TestConfig.setKeys sets.
 */
fun dropTestKeys() {
    AppUtil.signatureKey = null
    AppUtil.secretKey = null
}

/**
 * Runs the main looper's tasks that are due; its clock does not move.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The home screen behind the launch checks, with [resources] stored as the launch screen stores them. */
fun startHome(resources: String = RESOURCES): ActivityController<HomeActivity> {
    // Stored before the activity is built, so its first read finds them.
    UpdateUtil.applyUpdate(RuntimeEnvironment.getApplication(), JSONObject(resources))
    return Robolectric.buildActivity(HomeActivity::class.java).setup().also { idle() }
}

/**
 * single fails when there is no Home fragment or more than one.
 */
val HomeActivity.home: HomeFragment
    get() = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

/**
 * Taps Home's connect button, grants the VPN consent when the platform asks for it, and returns the
 * connection bundle handed to the tunnel (null when none was).
 */
fun HomeActivity.connect(): android.os.Bundle? {
    // The device has a Wi-Fi network before the press.
    online()
    // Cleared so a null result means this press handed no bundle, not a previous one.
    com.welrovio.common.ProfileManager.profileBundle = null
    home.viewBinding.btnMain.performClick()
    idle()
    // Null when consent was given before: nothing was started for a result.
    shadowOf(this).nextStartedActivityForResult?.let {
        shadowOf(this).receiveResult(it.intent, android.app.Activity.RESULT_OK, null)
        idle()
    }
    return com.welrovio.common.ProfileManager.profileBundle
}

/** Taps a drawer item as the navigation view does. */
fun HomeActivity.drawer(id: Int) {
    // Calls the item's handler as a tap would.
    findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
    idle()
}

fun dialog(): Dialog = ShadowDialog.getLatestDialog()

fun Dialog.text(id: Int, value: String) = findViewById<TextView>(id).setText(value)

fun Dialog.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

/** The message dialog's texts (title and message). */
val Dialog.message: String get() = findViewById<TextView>(R.id.message).text.toString()

/** Makes the device count as rooted for [block]: an `su` that starts, in the tests' PATH. */
fun <T> rooted(block: () -> T): T {
    // The first PATH directory must be writable; an su already there is overwritten and then
    // deleted.
    val su = java.io.File(System.getenv("PATH").split(java.io.File.pathSeparator).first(), "su")
    // Exits with 0, so starting su succeeds.
    su.writeText("#!/bin/sh\nexit 0\n")
    su.setExecutable(true)
    try {
        return block()
    } finally {
        su.delete()
    }
}

/** A Wi-Fi network as the device's active one (the host reports a network without transports). */
fun online() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
    val capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
    // Keyed by the current active network, so the app's lookup for it finds Wi-Fi.
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
}

/**
 * Collects TextView texts depth-first, in child order.
 */
private fun texts(v: View?): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** The text of the latest toast, a plain one or the app's own toast view. */
fun toast(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString(" ") }
    ?: org.robolectric.shadows.ShadowToast.getTextOfLatestToast()

/** Whether a toast with [text] was shown. */
fun toasted(text: String): Boolean = org.robolectric.shadows.ShadowToast.showedToast(text) ||
    shadowOf(RuntimeEnvironment.getApplication()).shownToasts.any { texts(it.view).joinToString(" ") == text }
