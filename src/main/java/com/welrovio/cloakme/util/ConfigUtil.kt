/*
 * Turns JSON config texts into cached lists of servers, connection options and app entries, then
 * builds from one chosen server and option the Bundle that describes a single tunnel connection.
 * Callers set configJson, serversJson, optionsJson and customOptionsJson and then read the lists.
 * Each list is built on its first read and kept until clearLists sets it back to null, so new JSON
 * text has no effect before clearLists is called. createProfile reads servers, options and app
 * lists through those same accessors and merges in values stored in MMKV. It also checks that the
 * server has the ports the method needs, showing a message and returning null when a check fails.
 * One instance is shared through the companion's instance property.
 */
package com.welrovio.cloakme.util

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.welrovio.cloakme.R
import com.welrovio.cloakme.domain.App
import com.welrovio.cloakme.domain.Option
import com.welrovio.cloakme.domain.Server
import com.tencent.mmkv.MMKV
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppSettings
import unnamed.MessageHelper
import java.util.ArrayList

class ConfigUtil {

    var servers: ArrayList<Server>? = null
    /**
     * Each cache stays null until its accessor builds it. An accessor that fails to parse its main
     * JSON returns null and leaves the cache null, so the next read parses again.
     */
    private var options: ArrayList<Option>? = null
    private var customOptionList: ArrayList<Option>? = null
    private var blockedAppList: ArrayList<App>? = null
    private var allowedAppList: ArrayList<App>? = null

    // Raw JSON sources; configJson also holds the allowed and blocked app lists
    var configJson: String? = null
    /**
     * serversJson and optionsJson are JSON objects holding a "Servers" or "Options" array, while
     * customOptionsJson is read as a bare JSON array.
     */
    var serversJson: String? = null
    var optionsJson: String? = null
    var customOptionsJson: String? = null

    /**
     * Parses configJson's "Servers" array and serversJson's "Servers" array with Gson, sorts the
     * serversJson entries by name and appends the configJson entries after them. Example:
     * serversJson holding B and A, with configJson holding C, gives A, B, C. A missing or
     * malformed "Servers" array in configJson returns null without caching, since getJSONArray
     * throws JSONException when the key is absent.
     */
    fun extractServers(): List<Server>? {
        if (servers == null) {
            val configOptions: JSONArray? = try {
                if (configJson != null) {
                    JSONObject(configJson!!).getJSONArray("Servers")
                } else {
                    null
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                // A configJson error gives no list at all, rather than one built from serversJson
                // alone.
                return null
            }
            val hostedServers = ArrayList<Server>()
            if (configOptions != null) {
                val gson = Gson()
                for (i in 0 until configOptions.length()) {
                    // Each element is turned back into text and handed to Gson, which maps its
                    // fields onto Server.
                    hostedServers.add(gson.fromJson(JSONObject(configOptions.get(i).toString()).toString(), Server::class.java))
                }
            }
            val serversOptions: JSONArray? = try {
                if (serversJson != null) {
                    JSONObject(serversJson!!).getJSONArray("Servers")
                } else {
                    null
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                // Unlike configJson, a bad serversJson only logs the error, and that source counts
                // as having no entries.
                null
            }
            var serverList = ArrayList<Server>()
            if (serversOptions != null) {
                val gson = Gson()
                for (i in 0 until serversOptions.length()) {
                    serverList.add(
                        gson.fromJson(
                            JSONObject(
                                serversOptions.get(
                                    i
                                ).toString()
                            ).toString(), Server::class.java
                        )
                    )
                }
                // sortBy is stable, so servers with equal names keep their order from the JSON.
                if (serverList.isNotEmpty() && serverList.size > 1) {
                    serverList.sortBy { server: Server -> server.name }
                }
            }
            // Entries from serversJson, sorted by name, come before those from configJson
            if (serverList.isNotEmpty()) {
                serverList.addAll(hostedServers)
            } else {
                // With nothing taken from serversJson, the configJson list itself becomes the
                // result.
                serverList = hostedServers
            }
            servers = serverList
        }
        return servers
    }

    /**
     * Built once from configJson's "AllowedGames" array and always led by one fixed entry added
     * before the parsed ones, so a null configJson yields a list holding just that entry. A
     * configJson without the key counts as a parse error and returns null, uncached.
     */
    val allowedApps: List<App>?
        get() {
            if (allowedAppList == null) {
                var appsJson: JSONArray? = null
                try {
                    if (configJson != null) {
                        appsJson = JSONObject(configJson!!).getJSONArray("AllowedGames")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return null
                }
                val apps = ArrayList<App>()
                apps.add(App("2.2", "com.example.cloakme"))
                if (appsJson != null) {
                    val gson = Gson()
                    for (i in 0 until appsJson.length()) {
                        apps.add(
                            gson.fromJson(
                                JSONObject(
                                    appsJson.get(
                                        i
                                    ).toString()
                                ).toString(), App::class.java
                            )
                        )
                    }
                }
                allowedAppList = apps
            }
            return allowedAppList
        }

    /**
     * Built once from configJson's "BlockedApps" array. The fixed entry is added only when there
     * is no array, which happens only when configJson is null. A present but empty array gives an
     * empty list, and a missing key returns null.
     */
    val blockedApps: List<App>?
        get() {
            if (blockedAppList == null) {
                val appsJson: JSONArray? = try {
                    if (configJson != null) {
                        JSONObject(configJson!!).getJSONArray("BlockedApps")
                    } else {
                        null
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return null
                }
                val apps = ArrayList<App>()
                if (appsJson != null) {
                    val gson = Gson()
                    for (i in 0 until appsJson.length()) {
                        apps.add(
                            gson.fromJson(
                                JSONObject(
                                    appsJson.get(
                                        i
                                    ).toString()
                                ).toString(), App::class.java
                            )
                        )
                    }
                } else {
                    apps.add(App("uTorrent", "com.utorrent.client"))
                }
                blockedAppList = apps
            }
            return blockedAppList
        }

    /**
     * Uses the same steps as extractServers, with the "Options" arrays of configJson and
     * optionsJson. Entries from optionsJson are sorted by name and come first. Only a configJson
     * error yields null.
     */
    fun extractOptions(): List<Option>? {
        if (options == null) {
            val configOptions: JSONArray? = try {
                if (configJson != null) {
                    JSONObject(configJson!!).getJSONArray("Options")
                } else {
                    null
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                return null
            }
            val hostedOptions = ArrayList<Option>()
            if (configOptions != null) {
                val gson = Gson()
                for (i in 0 until configOptions.length()) {
                    hostedOptions.add(gson.fromJson(JSONObject(configOptions.get(i).toString()).toString(), Option::class.java))
                }
            }
            val optionsOptions: JSONArray? = try {
                if (optionsJson != null) {
                    JSONObject(optionsJson!!).getJSONArray("Options")
                } else {
                    null
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                // A bad optionsJson counts as empty, and the list then comes from configJson
                // alone.
                null
            }
            var optionList = ArrayList<Option>()
            if (optionsOptions != null) {
                val gson = Gson()
                for (i in 0 until optionsOptions.length()) {
                    optionList.add(
                        gson.fromJson(
                            JSONObject(
                                optionsOptions.get(
                                    i
                                ).toString()
                            ).toString(), Option::class.java
                        )
                    )
                }
                if (optionList.isNotEmpty() && optionList.size > 1) {
                    optionList.sortBy { option: Option -> option.name }
                }
            }
            // Entries from optionsJson, sorted by name, come before those from configJson
            if (optionList.isNotEmpty()) {
                optionList.addAll(hostedOptions)
            } else {
                optionList = hostedOptions
            }
            options = optionList
        }
        return options
    }

    /**
     * Not sorted and not merged with any other source. A null customOptionsJson caches an empty
     * list, and malformed text returns null without caching.
     */
    val customOptions: List<Option>?
        get() {
            if (customOptionList == null) {
                var optionsJson: JSONArray? = null
                try {
                    if (customOptionsJson != null) {
                        optionsJson = JSONArray(customOptionsJson)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return null
                }
                val optionList = ArrayList<Option>()
                if (optionsJson != null) {
                    val gson = Gson()
                    for (i in 0 until optionsJson.length()) {
                        optionList.add(gson.fromJson(JSONObject(optionsJson.get(i).toString()).toString(), Option::class.java))
                    }
                }
                customOptionList = optionList
            }
            return customOptionList
        }

    /**
     * True only when both configJson and customOptionsJson are non-empty.
     */
    val isConfigLoaded: Boolean
        get() = configJson != null && configJson!!.isNotEmpty() && customOptionsJson != null && customOptionsJson!!.isNotEmpty()

    /**
     * position indexes extractServers(). optionPos indexes customOptions when canShowOptions is
     * true, and extractOptions() otherwise. optionMethod is the method name that decides which
     * stored custom overrides apply to custom options after the first. The result is the
     * connection Bundle, or null after a message when the method is unsupported or the server
     * lacks a needed port or parameter.
     */
    fun createProfile(fragment: Fragment, position: Int, optionPos: Int, optionMethod: String, canShowOptions: Boolean, mmkv: MMKV, mSettings: AppSettings, chosenServerName: String): Bundle? {
        try {
            // Precondition: the server list must already parse and hold an entry at position.
            val selectedServer: Server = this.extractServers()!![position]
            val username = selectedServer.username
            val password = selectedServer.password
            val name = selectedServer.name
            val info = selectedServer.info
            val server = selectedServer.host
            val wsServer = selectedServer.wsHost
            val serverSSHPort = selectedServer.ssh
            val serverDBPort = selectedServer.dropbear
            val serverProxyPort = selectedServer.proxy
            val serverSSLPort = selectedServer.ssl
            val serverWSPort = selectedServer.ws
            val serverWSSPort = selectedServer.wss
            val serverBadVPNPort = selectedServer.badVPN
            val DNSTTNS = selectedServer.ns
            val DNSTTPubKey = selectedServer.pubKey
            val DNSTTDNS = selectedServer.dns
            val DNSTTResolverType = selectedServer.nsRes
            // Stored as "isProtected". It is true when the options list is hidden or the first
            // custom option is chosen. Example: canShowOptions true with optionPos 2 gives false.
            val isCustom = !canShowOptions || optionPos == 0
            val sudpAddress = if (serverBadVPNPort == 7300 || serverBadVPNPort == 0) null else String.format("%s:%s", "127.0.0.1", serverBadVPNPort)
            val udpResolver = if (sudpAddress != null && sudpAddress.isNotEmpty()) sudpAddress else "127.0.0.1:7300"
            // Written before any check, so even a profile that is later rejected updates the
            // stored udpResolver.
            val localEditor = mSettings.preferences.edit()
            localEditor.putString("udpResolver", udpResolver)
            localEditor.apply()
            val option: Option = if (canShowOptions) {
                this.customOptions!![optionPos]
            } else {
                this.extractOptions()!![optionPos]
            }
            var method = option.method
            val optionName = option.name
            var payload = option.payload
            var sni = option.sni
            var proxyHost = option.proxy
            var proxyPort = option.proxyPort
            if (canShowOptions) {
                // The stored method defaults to "Direct" when nothing is saved under "method".
                if (optionPos == 0) {
                    // The first custom option takes every setting from the stored values
                    method = mmkv.decodeString("method", "Direct") ?: ""
                    payload = mmkv.decodeString("payload", "") ?: ""
                    sni = mmkv.decodeString("sni", "") ?: ""
                    val proxy = mmkv.decodeString("proxy", "") ?: ""
                    if (proxy.isNotEmpty()) {
                        // The value is in "host:port" form; a value without ':' or with a
                        // non-numeric port gives port 0, so the server's proxy port is used.
                        val proxyParts = proxy.split(":").toTypedArray()
                        proxyHost = proxyParts[0]
                        proxyPort = proxyParts.getOrNull(1)?.toIntOrNull() ?: 0
                    }
                } else {
                    // For later custom options, optionMethod rather than option.method decides
                    // which stored overrides apply. Each override replaces only its own field, and
                    // the option's method is kept.
                    if (optionMethod.contains("Payload")) {
                        payload = mmkv.decodeString("customPayload", "") ?: ""
                    }
                    if (optionMethod.contains("SSL")) {
                        sni = mmkv.decodeString("customSNI", "") ?: ""
                    }
                    if (optionMethod.contains("Proxy")) {
                        val customProxy = mmkv.decodeString("customProxy", "")
                        if (!customProxy.isNullOrEmpty()) {
                            // The stored value is split on ':'. The part before the first colon
                            // becomes the host and the next part the port.
                            val proxyParts = customProxy.split(":").toTypedArray()
                            proxyHost = proxyParts[0]
                            proxyPort = proxyParts[1].toInt()
                        }
                    }
                }
            }
            // Flags come from substrings of the method name. Example: "SSL Proxy" sets isSSL and
            // isProxy but not isWebSocket, which needs a "WS" prefix.
            val isDirect = method.contains("Direct")
            val isProxy = method.contains("Proxy")
            val isSSL = method.contains("SSL")
            val isWebSocket = method.startsWith("WS")
            val isPayload = method.contains("Payload")
            // Dropbear is picked only for non-WebSocket methods that are both Direct and Payload.
            val useDropbear = !isWebSocket && isDirect && isPayload
            val isDnstt = method == "DNSTT"
            // SSL outranks Proxy, which outranks Direct. Example: "Direct Proxy" gives 2, "DNSTT"
            // exactly gives 1, and a name matching none gives 0, which is rejected below.
            val tunnelType = when {
                method.contains("SSL") -> 3
                method.contains("Proxy") -> 2
                method.contains("Direct") || method == "DNSTT" -> 1
                else -> 0
            }
            if (tunnelType == 0) {
                MessageHelper.showMessage(fragment.requireContext(), false, fragment.getString(R.string.method_not_yet_supported), 0, 4, 4)
                return null
            }
            // The remaining checks report the server's missing port or parameter
            if (!isWebSocket && isDirect && isPayload && serverDBPort == 0) {
                MessageHelper.showMessage(fragment.requireContext(), false, String.format(fragment.requireContext().getString(R.string.cant_use_method_yet), chosenServerName), 0, 4, 4)
                return null
            }
            if (!isWebSocket && isDirect && serverSSHPort == 0) {
                MessageHelper.showMessage(fragment.requireContext(), false, String.format(fragment.requireContext().getString(R.string.cant_use_method_yet), chosenServerName), 0, 4, 4)
                return null
            }
            // A proxy method passes when either the server or the option, or the stored value,
            // supplies a proxy port.
            if (isProxy && serverProxyPort == 0 && proxyPort == 0) {
                MessageHelper.showMessage(fragment.requireContext(), false, String.format(fragment.requireContext().getString(R.string.cant_use_method_yet), chosenServerName), 0, 4, 4)
                return null
            }
            if (!isSSL && isWebSocket && serverWSPort == 0) {
                MessageHelper.showMessage(fragment.requireContext(), false, String.format(fragment.requireContext().getString(R.string.cant_use_method_yet), chosenServerName), 0, 4, 4)
                return null
            }
            if (isWebSocket && isSSL && serverWSSPort == 0) {
                MessageHelper.showMessage(fragment.requireContext(), false, String.format(fragment.requireContext().getString(R.string.cant_use_method_yet), chosenServerName), 0, 4, 4)
                return null
            }
            if (isWebSocket && isSSL && isProxy && proxyHost.isEmpty()) {
                MessageHelper.showMessage(fragment.requireContext(), false, String.format(fragment.requireContext().getString(R.string.cant_use_method_yet), chosenServerName), 0, 4, 4)
                return null
            }
            if (!isWebSocket && isSSL && serverSSLPort == 0) {
                MessageHelper.showMessage(fragment.requireContext(), false, String.format(fragment.requireContext().getString(R.string.cant_use_method_yet), chosenServerName), 0, 4, 4)
                return null
            }
            // DNSTT cannot run without the server's ns value.
            if (isDnstt && DNSTTNS.isEmpty()) {
                MessageHelper.showMessage(fragment.requireContext(), false, String.format(fragment.requireContext().getString(R.string.cant_use_method_yet), chosenServerName), 0, 4, 4)
                return null
            }
            // In WebSocket payloads, every "usemyhost" is replaced with the server's wsHost. A
            // payload holding that token is rejected when wsHost is empty.
            if (isWebSocket && payload.isNotEmpty()) {
                if (payload.contains("usemyhost")) {
                    if (wsServer.isEmpty()) {
                        MessageHelper.showMessage(fragment.requireContext(), false, fragment.getString(R.string.missing_ws_parameter), 0, 4, 4)
                        return null
                    } else {
                        payload = payload.replace("usemyhost", wsServer)
                    }
                }
            }
            // Server info containing "gaming" in any case switches to gaming mode. The bundle then
            // carries the allowed list instead of the blocked one, and allowDisallowedApps becomes
            // false.
            val gamingMode: Boolean = info.contains("gaming", true)
            val blockedApps = ArrayList<String>()
            this.blockedApps?.forEach { app -> blockedApps.add(app.appId) }
            if (isDnstt) {
                // The app's own package joins the blocked list for DNSTT. That list is sent only
                // when gaming mode is off.
                blockedApps.add(fragment.requireActivity().packageName)
            }
            val forGamingApps = ArrayList<String>()
            this.allowedApps?.forEach { app -> forGamingApps.add(app.appId) }

            // Port choice for WebSocket methods is wss with SSL and ws otherwise. Dropbear is used
            // for Direct Payload, the SSL port for tunnelType 3, 11410 for DNSTT and the SSH port
            // otherwise. DNSTT also replaces the host with 127.0.0.1.
            val serverToUse = if (isDnstt) "127.0.0.1" else server
            val portToUse = if (isWebSocket) {
                if (isSSL) serverWSSPort else serverWSPort
            } else {
                if (useDropbear) {
                    serverDBPort
                } else {
                    if (tunnelType == 3) {
                        serverSSLPort
                    } else {
                        if (isDnstt) 11410 else  serverSSHPort
                    }
                }
            }
            // The option's proxy is used only when its host is non-empty and its port is above 0.
            // Example: "p.host" with port 0 falls back to the server host and the server's proxy
            // port.
            val proxyToUse = if (proxyHost.isNotEmpty() && proxyPort > 0) proxyHost else server
            val proxyPortToUse = if (proxyHost.isNotEmpty() && proxyPort > 0) proxyPort else serverProxyPort
            // The SSL proxy fields are filled only for methods naming both SSL and Proxy, and are
            // null and 0 otherwise.
            val proxyOnSSL = if (isSSL && isProxy) proxyToUse else null
            val proxyPortOnSSL = if (isSSL && isProxy) proxyPortToUse else 0
            val bundle = Bundle().apply {
                putString("titleMain", name)
                putString("titleService", optionName)
                putString("username", username)
                putString("password", password)
                putInt("tunnelType", tunnelType)
                putString("server", serverToUse)
                putInt("serverPort", portToUse)
                putString("proxy", proxyToUse)
                putInt("proxyPort", proxyPortToUse)
                putString("sslProxy", proxyOnSSL)
                putInt("sslProxyPort", proxyPortOnSSL)
                // The payload is sent only when the method name contains "Payload", even if the
                // option or stored value holds one.
                putString("payload", if (isPayload) payload else null)
                putString("sni", sni)
                putBoolean("isProtected", isCustom)
                putStringArray("disallowedApps", if (gamingMode) forGamingApps.toTypedArray() else blockedApps.toTypedArray())
                putBoolean("allowDisallowedApps", !gamingMode)
                if (isDnstt) {
                    // Resolver type 0 uses UDP to the server's dns on port 53, and 1 uses a fixed
                    // DNS-over-HTTPS URL. Any other value uses DNS-over-TLS to dns on port 853.
                    // The command then appends the public key, the ns value and the local listen
                    // address.
                    val resolverArg = when (DNSTTResolverType) {
                        0 -> "-udp $DNSTTDNS:53"
                        1 -> "-doh https://cloudflare-dns.com/dns-query"
                        else -> "-dot $DNSTTDNS:853"
                    }
                    putString("cmd", "$resolverArg -pubkey $DNSTTPubKey $DNSTTNS 127.0.0.1:11410")
                    putString("connectMethod", method)
                }
            }

            return bundle
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /** Forgets the lists built so far, so that the next read builds them from the JSON texts. */
    fun clearLists() {
        servers = null
        options = null
        customOptionList = null
        blockedAppList = null
        allowedAppList = null
    }

    /** The resources (configJson) have been read. */
    fun hasResources(): Boolean = !configJson.isNullOrEmpty()

    /**
     * The first read of instance creates the shared object, and every later read returns that same
     * one.
     */
    companion object {
        private var sharedInstance: ConfigUtil? = null

        val instance: ConfigUtil?
            get() {
                if (sharedInstance == null) {
                    sharedInstance = ConfigUtil()
                }
                return sharedInstance
            }
    }
}
