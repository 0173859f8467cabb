package com.welrovio.cloakme.presentation

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.tencent.mmkv.MMKV
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.home.HomeActivity
import com.welrovio.cloakme.testing.*
import com.welrovio.cloakme.util.AppUtil
import com.welrovio.vpn_status.VpnStatus2
import java.io.ByteArrayOutputStream
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigTransferTest {

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Import refuses while a tunnel is up: none is left from an earlier test. */
    @Before
    fun keys() {
        VpnStatus2.reset()
        TestConfig.setKeys()
    }

    @After
    fun noKeys() = dropTestKeys()

    /**
     * Writes the JSON encrypted with AppUtil.encrypt, the form of a .cme file.
     */
    private fun cme(name: String, json: String) = File(app.cacheDir, name).apply { writeText(AppUtil.encrypt(json)) }

    /** Home's import menu picking [file]; the storage permission is granted when asked for, or before. */
    private fun HomeActivity.importFile(file: File, ask: Boolean = false) {
        // Without ask, the permission is granted up front, so the menu goes straight to the
        // picker.
        if (!ask) shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        shadowOf(this).clickMenuItem(R.id.menuImportFile)
        idle()
        if (ask) shadowOf(this).lastRequestedPermission.let {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            // 0 is PERMISSION_GRANTED for the one permission asked for.
            onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(0))
            idle()
        }
        val picker = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    /** Custom mode's typed proxy payload option, exported through Home's menu: the export screen. */
    private fun exportScreen(home: HomeActivity): ExportActivity {
        home.home.run {
            swCustom.isChecked = true
            // Position 1 of spOption must be the option whose payload and proxy fields are filled
            // below.
            spOption.setSelection(1)
            idle()
            viewBinding.etCustomPayload.setText("CONNECT [host_port] [protocol][crlf][crlf]")
            viewBinding.etCustomProxy.setText("127.0.0.1:3128")
        }
        shadowOf(home).clickMenuItem(R.id.menuExport)
        val intent = shadowOf(home).nextStartedActivity
        return Robolectric.buildActivity(ExportActivity::class.java, intent).setup().get().apply {
            findViewById<android.widget.EditText>(R.id.customInput).setText("mine")
            findViewById<android.widget.EditText>(R.id.messageInput).setText("From me")
        }
    }

    private fun assertImported(home: HomeActivity) {
        assertTrue(toasted(home.getString(R.string.message_import_successful)))
        // The creator note appears under its heading; "From me" is the message typed on the export
        // screen.
        assertEquals("Creator's Note:\n\nFrom me", home.home.viewBinding.tvCreatorMessage.text.toString())
        home.connect()!!.run {
            assertEquals("CONNECT [host_port] [protocol][crlf][crlf]", getString("payload"))
            assertEquals("127.0.0.1", getString("proxy"))
            assertEquals(3128, getInt("proxyPort"))
            assertEquals("Imported", getString("titleService"))
        }
    }

    @Test
    fun exportThenImportGivesBackTheSameOptions() {
        val home = startHome().get()
        val export = exportScreen(home)
        export.cbExpiry.isChecked = true
        (dialog() as DatePickerDialog).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        assertTrue(export.validity > System.currentTimeMillis() + 23 * 3600_000L)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val written = ByteArrayOutputStream()
        // The file is expected to get id 1 under this collection; the bytes written to that Uri
        // land in written.
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("content://media/external_primary/file/1"), written)
        export.findViewById<android.view.View>(R.id.primaryButton).performClick()
        // single(): the export must insert exactly one record.
        val record = shadowOf(app.contentResolver).insertStatements.single().contentValues
        assertEquals("mine.cme", record.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("Documents/SSHVPN", record.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        val file = File(app.cacheDir, "mine.cme").apply { writeBytes(written.toByteArray()) }
        JSONObject(AppUtil.decryptString(file.readText())).run {
            assertEquals(19, getInt("v"))
            assertEquals("HTTP Proxy Payload", getString("method"))
            assertTrue(getBoolean("isLocked"))
            assertEquals(export.validity, getLong("validity"))
        }
        // Clearing storage means the options can only come back through the import.
        MMKV.defaultMMKV().clearAll()
        val next = startHome().get()
        next.importFile(file, ask = true)
        assertImported(next)
    }

    @Test
    fun anExpiredOrOldFileIsRefused() {
        val home = startHome().get()
        home.importFile(cme("expired.cme", """{"v":19,"method":"Direct","payload":"","sni":"","proxy":"","isLocked":true,
            "validity":1,"message":"","blockRooted":false}"""))
        assertEquals(home.getString(R.string.message_config_is_expired), toast())
        // A file without "v" is the old format.
        home.importFile(cme("old.cme", """{"method":"Direct","payload":"","sni":"","proxy":""}"""))
        assertEquals(home.getString(R.string.message_old_file_not_supported), toast())
        // Text that is not encrypted cannot be decrypted, so it counts as invalid content.
        home.importFile(File(app.cacheDir, "plain.cme").apply { writeText("{}") })
        assertEquals(home.getString(R.string.message_invalid_file_content), toast())
        // None of the refused files stored its options.
        assertEquals(null, MMKV.defaultMMKV().decodeString("method"))
        // On a rooted device the import closes the app
        rooted {
            val rootedHome = startHome().get()
            // The list holds each exit status seen: exactly one exit, with status 0, is expected.
            assertEquals(listOf(0), ExitTrap.run { runCatching { rootedHome.importFile(File(app.cacheDir, "old.cme")) } })
        }
    }

    @Test
    fun anImportedConfigThatHasSinceExpiredRefusesTheConnect() {
        val home = startHome().get()
        // 1.5 s is enough for the import to pass; the wait below then outlasts it.
        val validity = System.currentTimeMillis() + 1500
        home.importFile(cme("soon.cme", """{"v":19,"method":"Direct","payload":"GET / HTTP/1.1","sni":"","proxy":"",
            "isLocked":true,"validity":$validity,"message":"","blockRooted":false}"""))
        assertTrue(toasted(home.getString(R.string.message_import_successful)))
        // Real time is waited out because the check uses the wall clock, not the looper's clock.
        while (System.currentTimeMillis() <= validity) Thread.sleep(20)
        assertEquals(null, home.connect())
        assertEquals(home.getString(R.string.message_config_is_expired), toast())
        // A refused connect leaves the server choice open.
        assertTrue(home.home.spServer.isEnabled)
    }

    @Test
    fun anImportedProxyWithoutAPortConnectsThroughTheServersProxy() {
        val home = startHome().get()
        // No port at all, then port 0: the server's host and proxy port (8080) are used
        for (proxy in listOf("proxy.example", "proxy.example:0")) {
            home.importFile(cme("proxy.cme", """{"v":19,"method":"HTTP Proxy","payload":"","sni":"","proxy":"$proxy",
                "isLocked":true,"validity":0,"message":"","blockRooted":false}"""))
            home.connect()!!.run {
                assertEquals("127.0.0.1", getString("proxy"))
                assertEquals(8080, getInt("proxyPort"))
            }
        }
    }

    @Test
    fun aConfigShownAsQrIsCopiedAndOfferedForImport() {
        val home = startHome().get()
        val export = exportScreen(home)
        export.findViewById<android.view.View>(R.id.secondaryButton).performClick()
        val qr = Robolectric.buildActivity(ShowQRActivity::class.java, shadowOf(export).nextStartedActivity).setup().get()
        val bitmap = (qr.viewBinding.ivQr.drawable as BitmapDrawable).bitmap
        // getPixels fills ARGB values row by row, the form RGBLuminanceSource takes.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val link = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertEquals(qr.qrText, link)
        qr.viewBinding.btnCopy.performClick()
        val saved = ByteArrayOutputStream()
        // The saved image is expected to get id 1 under this collection.
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved)
        qr.viewBinding.btnSave.performClick()
        assertEquals(qr.getString(R.string.message_saved), toast())
        assertTrue(saved.size() > 0)

        MMKV.defaultMMKV().clearAll()
        val controller = startHome()
        // btnCopy put the link on the clipboard; the new Home reads it when its window gains
        // focus.
        assertEquals(link, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        controller.get().onWindowFocusChanged(true)
        idle()
        assertEquals(controller.get().getString(R.string.auto_import_title), dialog().findViewById<android.widget.TextView>(R.id.title).text)
        dialog().click(R.id.cancelBtn)
        assertImported(controller.get())
    }

    @Test
    fun aQrImagePickedFromTheGalleryImportsItsConfig() {
        val json = """{"v":19,"method":"HTTP Proxy Payload","payload":"CONNECT [host_port] [protocol][crlf][crlf]",
            "sni":"","proxy":"127.0.0.1:3128","isLocked":true,"validity":0,"message":"From me","blockRooted":false}"""
        val link = "cme://" + Base64.encodeToString(AppUtil.encrypt(json).toByteArray(), Base64.DEFAULT)
        val matrix = QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 400, 400)
        val image = java.awt.image.BufferedImage(400, 400, java.awt.image.BufferedImage.TYPE_INT_RGB)
        // The matrix is indexed [x, y]; set bits are drawn black (0), others white.
        for (x in 0 until 400) for (y in 0 until 400) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val png = File(app.cacheDir, "qr.png").also { javax.imageio.ImageIO.write(image, "png", it) }

        val home = startHome().get()
        shadowOf(home).clickMenuItem(R.id.menuScanQr)
        idle()
        // The camera permission is refused first: the app explains and asks again
        shadowOf(home).lastRequestedPermission.let { home.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(-1)) }
        idle()
        assertEquals(home.getString(R.string.message_camera_permission_required), dialog().message)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        dialog().click(R.id.confirmBtn)
        val scanIntent = shadowOf(home).nextStartedActivityForResult.intent
        val scan = Robolectric.buildActivity(ScanQRActivity::class.java, scanIntent).setup().get()
        idle()
        // Without a camera the torch can't be switched
        scan.viewBinding.flashButton.performClick()
        assertEquals(scan.getString(R.string.message_no_flash_unit), toast())
        // A picked file that is gone before it is read can't be opened
        scan.viewBinding.galleryButton.performClick()
        // removed.png is never written, so the picked file cannot be read.
        shadowOf(scan).receiveResult(shadowOf(scan).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(File(app.cacheDir, "removed.png"))))
        idle()
        assertTrue(toasted(scan.getString(R.string.message_error_reading_qr_image)))
        scan.viewBinding.galleryButton.performClick()
        val gallery = shadowOf(scan).nextStartedActivityForResult.intent
        shadowOf(scan).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        idle()
        assertTrue(scan.isFinishing)
        // The scanner's result is handed to Home by hand, since it is started on its own here.
        shadowOf(home).receiveResult(scanIntent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        idle()
        assertImported(home)

        // A scanned link whose text after cme:// is not Base64 is refused
        shadowOf(home).clickMenuItem(R.id.menuScanQr)
        idle()
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("data", "cme://not*base64"))
        idle()
        assertEquals(home.getString(R.string.message_invalid_file_content), toast())
    }
}
