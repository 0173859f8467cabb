/*
 * Builds a config from saved connection settings and this screen's lock options, then either
 * writes it encrypted to a Documents file or passes it as text to the QR display screen. Both
 * buttons go through buildConfigJson, so the file and the QR code carry the same fields. Below
 * Android Q the file is written by path, after asking for write permission in onCreate. From Q on
 * it goes through MediaStore, which needs no such permission. The lock checkbox drives which
 * expiry, message and root options can be edited.
 */
package com.welrovio.cloakme.presentation

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textview.MaterialTextView
import com.ironsource.mediationsdk.IronSource
import com.welrovio.cloakme.R
import com.welrovio.cloakme.util.AppUtil
import com.welrovio.cloakme.util.FileUtil
import com.tencent.mmkv.MMKV
import java.io.File
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import unnamed.ExportBinding
import unnamed.ToggleCheckListener
import unnamed.showToast

class ExportActivity : AppCompatActivity() {
    /**
     * Inflated on first use of viewBinding, which is the setContentView call in onCreate.
     */
    private val bindingLazy: Lazy<ExportBinding> =
        lazy { ExportBinding.inflate(layoutInflater) }
    private val mmkvLazy: Lazy<MMKV> = lazy { MMKV.defaultMMKV() }
    private lateinit var expiryCheckBox: MaterialCheckBox
    private lateinit var expiryDateView: MaterialTextView
    var validity: Long = 0
    /** The date the picker last set; the expiry itself is read from its dialog into validity. */
    var selectedDate: Long = 0

    // The expiry views under the names the date picker's listeners use.
    val cbExpiry: MaterialCheckBox
        get() = expiryCheckBox
    val tvExpiry: MaterialTextView
        get() = expiryDateView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The typed name is trimmed and passed as the base file name, so "  conf " exports as
        // conf.
        viewBinding.primaryButton.setOnClickListener {
            // Any failure, including the IOException thrown for unmounted storage or a null
            // config, is logged and told to the user.
            runCatching { exportConfig(viewBinding.customInput.text.toString().trim()) }
                .onFailure {
                    it.printStackTrace()
                    showToast(false, getString(R.string.unable_to_save_on_storage), type = 4)
                }
        }
        viewBinding.secondaryButton.setOnClickListener {
            // The same config as the file, shown as a QR code to scan on another device.
            buildConfigJson()?.let {
                startActivity(Intent(this, ShowQRActivity::class.java).putExtra("data", it.toString()))
            }
        }
        // Checked before its listener is attached, so no toast fires here; the explicit
        // updateExpiryControls call below sets the initial state instead.
        viewBinding.isLockedCheck.isChecked = true
        viewBinding.isLockedCheck.setOnCheckedChangeListener { _, b: Boolean ->
            updateExpiryControls(b)
        }
        // Disabled, so the user can't clear it and only code changes its state; the config is
        // exported as locked.
        viewBinding.isLockedCheck.isEnabled = false
        viewBinding.cbExpiry.setOnCheckedChangeListener(ToggleCheckListener(this, 1))
        viewBinding.customInput.requestFocus()

        // These lateinit fields must be set before updateExpiryControls runs, since it reads both;
        // calling it earlier would throw.
        expiryCheckBox = viewBinding.cbExpiry
        expiryDateView = viewBinding.tvExpiryDate

        // default state
        updateExpiryControls(true)

        // Only below Q does the export write by file path and so need this permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setMessage(getString(R.string.permission_message))
                    .setPositiveButton(getString(R.string.label_grant)) { _, _ ->
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                    }
                    .setNegativeButton(getString(android.R.string.cancel), null)
                    .create()
                    .show()
            } else {
                // No rationale is due, so the system request is shown directly with the same
                // request code, 100.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
            }
        }
    }

    @Throws(IOException::class)
    private fun exportConfig(
        fileName: String,
    ): Unit = with(Build.VERSION.SDK_INT) {
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED)
            throw IOException(getString(R.string.unable_to_save_on_storage))
        // For an app name of "My App", the folder is Documents/MyApp; the same relative path is
        // used for MediaStore below.
        val directory = File(
            Environment.getExternalStorageDirectory(),
            "${Environment.DIRECTORY_DOCUMENTS}/${
                getString(com.welrovio.common.R.string.app_name).replace(" ", "")
            }"
        )
        // A JSONException in the builder becomes this IOException, which the click handler
        // reports.
        val config = buildConfigJson() ?: throw IOException("Cannot export")
        if (this < Build.VERSION_CODES.Q)
            // Here encryption is left to FileUtil through encrypt = true; the MediaStore branch
            // encrypts with AppUtil itself.
            FileUtil.writeFile(
                path = directory.absolutePath,
                baseName = fileName,
                content = config.toString(),
                encrypt = true
            )
        else {
            val contentValues = ContentValues().apply {
                // A name of conf is stored as conf.cme.
                put(MediaStore.MediaColumns.DISPLAY_NAME, "$fileName.cme")
                // A .cme file is of no type MediaStore knows by its name.
                put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream")
                put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_DOCUMENTS}/${
                    getString(com.welrovio.common.R.string.app_name).replace(" ", "")
                }")
            }
            val contentUri = MediaStore.Files.getContentUri("external_primary")
            // On an IOException the record made for the file is removed, and the exception goes
            // up to the click handler's runCatching, as every other one does.
            var fileUri: Uri? = null
            try {
                // insert creates the MediaStore record first; fileUri stays null if it fails, so
                // the catch has nothing to delete.
                fileUri = contentResolver.insert(contentUri, contentValues) ?: throw IOException("Record failed")
                val outputStream = contentResolver.openOutputStream(fileUri) ?: throw IOException("Writing failed")
                // use closes the stream even when write throws, before the catch removes the
                // record.
                outputStream.use {
                    outputStream.write(AppUtil.encrypt(config.toString()).toByteArray())
                    outputStream.flush()
                }
            } catch (e: IOException) {
                fileUri?.let { contentResolver.delete(it, null, null) }
                throw e
            }
        }
    }

    /**
     * Returns null only when the JSON building throws, in which case the QR button does nothing
     * and the export fails.
     */
    private fun buildConfigJson(): JSONObject? {
        return try {
            // With no saved method, Direct is used, which matches none of the checks below, so
            // payload, proxy and sni are all empty.
            val method = mmkv.decodeString("customMethod", "Direct")
            JSONObject().apply {
                put("v", 19)
                put("method", method)
                // Each field is included only when the method name contains its keyword: for
                // SSL+Payload, payload and sni are read from MMKV and proxy is empty.
                put("payload", if(method?.contains("Payload") == true) mmkv.decodeString("customPayload", "") else "")
                put("proxy", if(method?.contains("Proxy") == true) mmkv.decodeString("customProxy", "") else "")
                put("sni", if(method?.contains("SSL") == true) mmkv.decodeString("customSNI", "") else "")
                put("isLocked", viewBinding.isLockedCheck.isChecked)
                // validity is the expiry picked with cbExpiry, or 0 for none.
                put("validity", validity)
                // The message is exported only for locked configs; otherwise an empty string is
                // written.
                put("message", if(viewBinding.isLockedCheck.isChecked) "${viewBinding.messageInput.text}" else "")
                put("blockRooted", viewBinding.blockRootedCheck.isChecked)
            }
        } catch (ex: JSONException) {
            null
        }
    }

    /**
     * Enables or disables every lock-dependent control. Unlocking also clears the expiry and root
     * checks, so no stale option is exported once its control is disabled.
     */
    private fun updateExpiryControls(isLocked: Boolean) {
        if (isLocked) {
            showToast(true, getString(R.string.toast_config_locking_assurance))
        } else {
            // Runs before the checkbox is disabled, and also triggers the cbExpiry change listener
            // set in onCreate.
            expiryCheckBox.isChecked = false
            viewBinding.blockRootedCheck.isChecked = false
        }

        expiryCheckBox.isEnabled = isLocked
        viewBinding.expiryLayout.isEnabled = isLocked
        viewBinding.messageInput.isEnabled = isLocked

        expiryDateView.isEnabled = isLocked
        viewBinding.blockRootedCheck.isEnabled = isLocked
    }

    override fun onResume() {
        super.onResume()
        // Forwards the activity's resume to the IronSource SDK; onPause forwards the pause before
        // calling super.
        IronSource.onResume(this)
    }

    override fun onPause() {
        IronSource.onPause(this)
        super.onPause()
    }

    private val mmkv: MMKV get() {
        return mmkvLazy.value
    }
    private val viewBinding: ExportBinding get() {
        return bindingLazy.value
    }
}
