package com.welrovio.cloakme.presentation

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.welrovio.cloakme.R
import com.welrovio.cloakme.domain.Option
import com.welrovio.cloakme.domain.Server
import com.welrovio.cloakme.testing.*
import com.welrovio.cloakme.util.FileUtil
import org.json.JSONObject
import androidx.preference.PreferenceManager
import com.welrovio.openssh.OpenSSHService
import com.welrovio.openssh.tunnel.TunnelManagerHelper
import com.welrovio.vpn_status.VpnStatus2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomActivityTest {

    /**
     * Every test runs with the test keys set and drops them afterwards, so keys never carry over
     * into the next test.
     */
    @Before
    fun keys() = TestConfig.setKeys()

    @After
    fun noKeys() = dropTestKeys()

    /**
     * This is a getter, so each use returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setup() runs create, start and resume. Idling afterwards drains the main looper, so posted
     * work has finished before any assertion.
     */
    private fun custom() = Robolectric.buildActivity(CustomActivity::class.java).setup().get().also { idle() }

    /**
     * A click posts work to the main looper. Idling after each one keeps dialogs and lists current
     * for the next step.
     */
    private fun CustomActivity.click(view: View) {
        view.performClick()
        idle()
    }

    /**
     * Fails when the file was never written, because the read result is forced non-null.
     */
    private fun saved(file: String) = JSONObject(FileUtil.readFile(app, file)!!)

    @Test
    fun serverAndTweakMadeOnTheCustomScreenConnectFromHome() {
        val ssh = TestSshServer()
        val services = StartedServices()
        VpnStatus2.reset()
        // The port is free so this test does not clash with others. The resolver written here is
        // looked for in the VPN log at the end. commit() rather than apply() puts the values on
        // disk before Home starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("socksPort", freePort())
            .putString("pingHost", "127.0.0.1").putBoolean("dnsForward", true).putString("dnsResolver", "192.0.2.53").commit()
        val controller = startHome()
        val home = controller.get()
        home.drawer(R.id.nav_custom)
        // Home starts Custom for a result. Reusing that intent lets the result be routed back to
        // Home below.
        val started = shadowOf(home).nextStartedActivityForResult
        val custom = Robolectric.buildActivity(CustomActivity::class.java, started.intent).setup().get()

        custom.click(custom.viewBinding.ivServerAdd)
        dialog().run {
            text(R.id.etServerName, "Mine")
            text(R.id.etServerInfo, "own server")
            text(R.id.etServerHost, "127.0.0.1")
            text(R.id.etServerSsh, ssh.port.toString())
            text(R.id.etServerUsername, ssh.user)
            text(R.id.etServerPassword, ssh.password)
            click(R.id.btnDialogServerAdd)
        }
        // On this screen ivRefreshDns opens the add-tweak dialog.
        custom.click(custom.viewBinding.ivRefreshDns)
        dialog().run {
            text(R.id.etTweakName, "My tweak") // method: Direct
            text(R.id.etTweakInfo, "typed")
            click(R.id.btnDialogTweakAdd)
        }
        // Going back sets the result that Home reads to reload its lists.
        custom.onBackPressed()
        // Home is paused before the result arrives and resumed after it, as happens when returning
        // from a screen.
        controller.pause()
        shadowOf(home).receiveResult(started.intent, shadowOf(custom).resultCode, shadowOf(custom).resultIntent)
        controller.resume()
        idle()

        // Own entries come first in Home's lists
        assertEquals("Mine", home.home.spServer.selectedView.findViewById<TextView>(R.id.row_title).text)
        assertEquals("My tweak", home.home.selectedOptionName)
        // The finally block stops the tunnel, the services and the SSH server even when an
        // assertion fails, so nothing keeps running into later tests.
        try {
            home.connect()!!.run {
                assertEquals("Mine", getString("titleMain"))
                assertEquals("My tweak", getString("titleService"))
                assertEquals("127.0.0.1", getString("server"))
                assertEquals(ssh.port, getInt("serverPort"))
                // A Direct tweak gives tunnelType 1. customModeOnHome sees 2 for HTTP Proxy and 3
                // for SSL.
                assertEquals(1, getInt("tunnelType"))
            }
            services.await("CONNECTED") { VpnStatus2.isConnected() }
            // Exactly one login, so connecting took a single attempt.
            assertEquals(1, ssh.logins.get())
            // The resolver set as SettingsActivity stores it is the VPN's DNS
            assertTrue(VpnStatus2.logs.any { "DNS 192.0.2.53," in it.toDisplayString(app) })
        } finally {
            TunnelManagerHelper.stopTunnel(home)
            // Waiting for the stop is best effort. If the tunnel is still up after 5000 ms,
            // cleanup carries on anyway.
            runCatching { services.await("the tunnel's stop", 5000) { services.get<OpenSSHService>() == null } }
            services.stopAll()
            ssh.close()
        }
    }

    @Test
    fun editAndRemove() {
        val gson = Gson()
        val server = Server("us", "Old", "info", "127.0.0.1", SSH = 22, username = "u", password = "p")
        // The files exist before the screen starts, so it loads one server and one option.
        FileUtil.writeFile(app.filesDir.path, "customServer", """{"Servers":[${gson.toJson(server)}]}""", false)
        val option = Option("Direct Payload", "Old tweak", "info", "PAYLOAD")
        FileUtil.writeFile(app.filesDir.path, "customTweak", """{"Options":[${gson.toJson(option)}]}""", false)
        val custom = custom()

        // ivRefreshTweak opens the stored server's edit dialog, filled with its fields.
        custom.click(custom.viewBinding.ivRefreshTweak)
        dialog().run {
            assertEquals("Old", findViewById<EditText>(R.id.etServerName).text.toString())
            text(R.id.etServerName, "New")
            click(R.id.btnDialogServerAdd)
        }
        // Only the name changes; every other field of the server is kept, and the file is
        // rewritten.
        assertEquals(server.copy(name = "New"), custom.servers.single())
        assertEquals("New", saved("customServer").getJSONArray("Servers").getJSONObject(0).getString("name"))
        // ivDnsFlush opens the stored tweak's edit dialog.
        custom.click(custom.viewBinding.ivDnsFlush)
        dialog().run {
            assertEquals("PAYLOAD", findViewById<EditText>(R.id.etTweakPayload).text.toString())
            text(R.id.etTweakName, "New tweak")
            click(R.id.btnDialogTweakAdd)
        }
        assertEquals(option.copy(name = "New tweak"), custom.options.single())

        // ivTweakAdd asks to remove the server by name, and ivRefreshHost asks to remove the
        // tweak.
        custom.click(custom.viewBinding.ivTweakAdd)
        assertEquals(custom.getString(R.string.message_remove_s, "New"), dialog().message)
        dialog().click(R.id.confirmBtn)
        custom.click(custom.viewBinding.ivRefreshHost)
        dialog().click(R.id.confirmBtn)
        assertTrue(custom.servers.isEmpty() && custom.options.isEmpty())
        // Removing the last entry leaves the files in place, holding empty arrays.
        assertEquals(0, saved("customServer").getJSONArray("Servers").length())
        assertEquals(0, saved("customTweak").getJSONArray("Options").length())
        assertEquals(custom.getString(R.string.message_removed), toast())
    }

    @Test
    fun editingIsDisabledOnlyWhileTheVpnIsActive() {
        // The state is set before the activity is built, so the screen opens with editing off.
        VpnStatus2.updateState("CONNECTED", "")
        val controller = Robolectric.buildActivity(CustomActivity::class.java).setup()
        val custom = controller.get()
        assertFalse(custom.viewBinding.ivServerAdd.isEnabled)
        // The VPN stops while the screen is in the background; back on it, editing is possible again
        controller.pause()
        VpnStatus2.updateState("DISCONNECTED", "")
        // The enabled state is read again on resume, not only on create.
        controller.resume()
        assertTrue(custom.viewBinding.ivServerAdd.isEnabled && custom.viewBinding.ivRefreshHost.isEnabled)
    }

    @Test
    fun anEmptyNameOrAnInvalidPortIsRefused() {
        val custom = custom()
        // The name is left empty. The dialog marks that field and stays open.
        custom.click(custom.viewBinding.ivServerAdd)
        dialog().run {
            text(R.id.etServerInfo, "info")
            text(R.id.etServerHost, "127.0.0.1")
            text(R.id.etServerUsername, "u")
            text(R.id.etServerPassword, "p")
            click(R.id.btnDialogServerAdd)
            assertEquals(custom.getString(R.string.required_field, custom.getString(R.string.hint_server_name)),
                findViewById<EditText>(R.id.etServerName).error)
            assertTrue(isShowing)
        }
        custom.click(custom.viewBinding.ivRefreshDns)
        dialog().run {
            // Idling lets the spinner's listener show the proxy fields before they are filled in.
            findViewById<Spinner>(R.id.spTweakMeth).setSelection(2) // HTTP Proxy
            idle()
            text(R.id.etTweakName, "Proxy")
            text(R.id.etTweakInfo, "info")
            findViewById<CheckBox>(R.id.chkTweakProxy).isChecked = false
            text(R.id.etTweakProxy, "127.0.0.1")
            // Port 0 is refused with the same required-field error as an empty port.
            text(R.id.etTweakProxyPort, "0")
            click(R.id.btnDialogTweakAdd)
            assertEquals(custom.getString(R.string.required_field, custom.getString(R.string.hint_tweak_proxy_port)),
                findViewById<EditText>(R.id.etTweakProxyPort).error)
        }
        // Nothing refused is kept: neither list grows, and customServer is never written.
        assertTrue(custom.servers.isEmpty() && custom.options.isEmpty())
        assertNull(FileUtil.readFile(custom, "customServer"))
    }

    @Test
    fun theGeneratorWritesThePayloadItsChoicesDescribe() {
        val custom = custom()
        custom.click(custom.viewBinding.ivRefreshDns)
        val tweak = dialog()
        // tvTweakProxyLabel opens the payload generator on top of the tweak dialog.
        tweak.click(R.id.tvTweakProxyLabel)
        dialog().run {
            idle()
            text(R.id.etHost, "bug.example")
            findViewById<RadioGroup>(R.id.rgPayloadType).check(R.id.rbSplit)
            findViewById<Spinner>(R.id.spInjectionMethod).setSelection(1) // front is not offered: back
            findViewById<CheckBox>(R.id.cbOnlineHost).isChecked = true
            findViewById<CheckBox>(R.id.cbKeepAlive).isChecked = true
            idle()
            // Saving writes the result into the tweak dialog's payload field and closes the
            // generator.
            click(R.id.btnSave)
            assertFalse(isShowing)
        }
        // [split] separates the CONNECT request from the GET. bug.example fills both Host and
        // X-Online-Host, and Keep-Alive adds the Connection header.
        assertEquals(
            "CONNECT [host_port] [protocol][crlf][crlf][split]GET / [protocol][crlf]Host: bug.example[crlf]" +
                "X-Online-Host: bug.example[crlf]Connection: Keep-Alive[crlf][crlf]",
            tweak.findViewById<EditText>(R.id.etTweakPayload).text.toString()
        )
        // The choices are kept for the next time
        assertEquals("bug.example", MMKV.defaultMMKV().decodeString("customHost"))
        // Spinner position 1 is stored as 2.
        assertEquals(2, MMKV.defaultMMKV().decodeInt("customInjectionMethod"))
    }

    @Test
    fun customModeOnHome() {
        val home = startHome().get()
        val fragment = home.home
        // Custom mode with a typed HTTP Proxy option shows the custom fields. The SNI field stays
        // hidden.
        fragment.swCustom.isChecked = true
        fragment.spOption.setSelection(1) // Typed: HTTP Proxy Payload
        idle()
        assertEquals(View.VISIBLE, fragment.viewBinding.groupCustom.visibility)
        assertEquals(View.GONE, fragment.tilCustomSni.visibility)
        fragment.viewBinding.etCustomPayload.setText("CONNECT [host_port] [protocol][crlf][crlf]")
        fragment.viewBinding.etCustomProxy.setText("proxy")
        // A proxy not written as host:port makes connect() return null and puts the error on the
        // field.
        assertNull(home.connect())
        assertEquals(home.getString(R.string.message_invalid_proxy_format), fragment.viewBinding.etCustomProxy.error)
        // host:port is split into proxy and proxyPort; the whole text is kept under customProxy.
        fragment.viewBinding.etCustomProxy.setText("127.0.0.1:3128")
        home.connect()!!.run {
            assertEquals("CONNECT [host_port] [protocol][crlf][crlf]", getString("payload"))
            assertEquals("127.0.0.1", getString("proxy"))
            assertEquals(3128, getInt("proxyPort"))
            assertEquals(2, getInt("tunnelType"))
            // A typed option is not protected, while the imported config below is.
            assertFalse(getBoolean("isProtected"))
        }
        assertEquals("127.0.0.1:3128", MMKV.defaultMMKV().decodeString("customProxy"))

        // The first custom option is the imported config, with its creator's note
        MMKV.defaultMMKV().run {
            // These are the MMKV keys the imported config is read from.
            encode("method", "SSL Payload")
            encode("payload", "GET / [protocol][crlf][crlf]")
            encode("sni", "sni.example")
            encode("message", "<b>Hello</b>")
        }
        fragment.spOption.setSelection(0)
        idle()
        assertEquals(View.GONE, fragment.viewBinding.groupCustom.visibility)
        // The HTML tags of the message are dropped, and the note is prefixed with a heading and a
        // blank line.
        assertEquals("Creator's Note:\n\nHello", fragment.viewBinding.tvCreatorMessage.text.toString())
        home.connect()!!.run {
            assertEquals(3, getInt("tunnelType"))
            // The SSL method connects on port 443.
            assertEquals(443, getInt("serverPort"))
            assertEquals("sni.example", getString("sni"))
            assertEquals("GET / [protocol][crlf][crlf]", getString("payload"))
            assertTrue(getBoolean("isProtected"))
        }
        // Leaving custom mode hides the note
        fragment.swCustom.isChecked = false
        assertEquals(View.GONE, fragment.viewBinding.tvCreatorMessage.visibility)
    }

    @Test
    fun theScreenClosesTheAppOnARootedDevice() {
        // ExitTrap collects exit statuses; a single 0 means the screen exited once with status 0.
        // runCatching keeps a build cut short by the exit from failing the test.
        assertEquals(listOf(0), rooted { ExitTrap.run { runCatching { custom() } } })
    }
}
