package com.welrovio.cloakme.testing

import android.content.Context
import com.google.gson.Gson
import com.tozny.crypto.android.AesCbcWithIntegrity
import com.welrovio.cloakme.domain.Option
import com.welrovio.cloakme.domain.Server
import com.welrovio.cloakme.util.AppUtil
import com.welrovio.cloakme.util.FileUtil
import com.welrovio.cloakme.util.UpdateUtil
import org.json.JSONArray
import org.json.JSONObject

/** The config a test gives the app, written where and as the app itself writes it. */
object TestConfig {
    /** Keys made here for AppUtil's config encryption (the native library gives none). */
    fun setKeys() {
        AppUtil.signatureKey = "test-signature-key"
        // A new random salt string on each call.
        AppUtil.secretKey = AesCbcWithIntegrity.saltString(AesCbcWithIntegrity.generateSalt())
    }

    /**
     * The app's config for one server and its options: the resources with [options] (and no
     * servers of their own) as the launch screen's update stores them, and [servers] in the
     * encrypted customServer file as CustomActivity.saveServers writes it. Sets the keys.
     */
    fun write(context: Context, servers: List<Server>, options: List<Option>) {
        setKeys()
        // No servers in the resources, so the only server is the one in customServer.
        UpdateUtil.applyUpdate(context, JSONObject().put("Servers", JSONArray()).put("Options", jsonArray(options))
            .put("AllowedGames", JSONArray()).put("BlockedApps", JSONArray()))
        FileUtil.writeFile(context.filesDir.absolutePath, "customServer", JSONObject().put("Servers", jsonArray(servers)).toString(), false)
    }

    /**
     * Gson writes the object's fields under their property names (SSH, WSHost and so on).
     */
    private fun jsonArray(items: List<Any>) = JSONArray().apply { items.forEach { put(JSONObject(Gson().toJson(it))) } }

    /** A server on 127.0.0.1 with the SSH server's login and the given ports. */
    fun localServer(ssh: TestSshServer, sshPort: Int = ssh.port, dropbear: Int = 0, proxy: Int = 0, ssl: Int = 0,
                    ws: Int = 0, wss: Int = 0, password: String = ssh.password, ns: String = "", wsHost: String = "") =
        Server(name = "Local", info = "test", host = "127.0.0.1", WSHost = wsHost, SSH = sshPort, dropbear = dropbear,
            proxy = proxy, SSL = ssl, WS = ws, WSS = wss, NS = ns, pubKey = if (ns.isEmpty()) "" else "0f".repeat(32),
            DNS = if (ns.isEmpty()) "" else "127.0.0.1", username = ssh.user, password = password)
}
