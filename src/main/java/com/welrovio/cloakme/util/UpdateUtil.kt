package com.welrovio.cloakme.util

import android.content.Context
import com.tencent.mmkv.MMKV
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * Stores the decrypted resources the launch screen downloads, in the "resources" folder of
 * filesDir whose presence StartingActivity checks: the whole JSON (Servers, Options, AllowedGames,
 * BlockedApps) for ConfigUtil.configJson, its CustomOptions array for ConfigUtil.customOptionsJson,
 * and LowestSupportedBuild for the build gate.
 */
object UpdateUtil {

    const val RESOURCES_FOLDER = "resources"
    const val CONFIG_FILE = "config.json"
    const val CUSTOM_OPTIONS_FILE = "custom_options.json"
    const val CUSTOM_OPTIONS_KEY = "CustomOptions"
    const val LOWEST_SUPPORTED_BUILD = "LowestSupportedBuild"

    @JvmStatic
    @Throws(JSONException::class)
    fun applyUpdate(context: Context, resources: JSONObject) {
        // Read first, so that a malformed response leaves nothing behind.
        val customOptions = if (resources.has(CUSTOM_OPTIONS_KEY)) resources.getJSONArray(CUSTOM_OPTIONS_KEY) else null
        // getInt throws JSONException for a value that is not a number, before any file is
        // written.
        val lowestSupportedBuild = if (resources.has(LOWEST_SUPPORTED_BUILD)) resources.getInt(LOWEST_SUPPORTED_BUILD) else null

        val folder = File(context.filesDir, RESOURCES_FOLDER)
        folder.mkdirs()
        // The whole object is written, including CustomOptions and LowestSupportedBuild.
        File(folder, CONFIG_FILE).writeText(resources.toString())
        val customOptionsFile = File(folder, CUSTOM_OPTIONS_FILE)
        if (customOptions != null) {
            customOptionsFile.writeText(customOptions.toString())
        } else {
            // With no CustomOptions, the old file is removed, so loadConfig reads null instead of
            // a stale list.
            customOptionsFile.delete()
        }
        if (lowestSupportedBuild != null) {
            // Without the key, the value stored earlier stays.
            MMKV.defaultMMKV().encode(LOWEST_SUPPORTED_BUILD, lowestSupportedBuild)
        }
    }
}
