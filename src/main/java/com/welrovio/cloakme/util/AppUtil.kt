package com.welrovio.cloakme.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.tozny.crypto.android.AesCbcWithIntegrity

import java.io.ByteArrayInputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import unnamed.StringMatcher

/**
 * Holds the keys used to derive the AES key, plus device checks that rely on a native library.
 */
object AppUtil {

    /**
     * Current app's signature key.
     * It will be used in decryptString method.
     */
    var signatureKey: String? = null

    /**
     * Current app's secret key.
     * It will be used in decryptString method.
     */
    // Its JVM getter is renamed: getSecretKey() is the function that derives the key.
    @get:JvmName("getStoredSecretKey")
    var secretKey: String? = null

    var isGamingServer = false
    var refreshServers = false
    var refreshOptions = false

    init {
        // Loading happens when the object is first accessed, so acn and suc resolve before any
        // call to them.
        System.loadLibrary("j")
    }

    /**
     * Base64 encoded secret key provided by the native library.
     *
     * @see getSecretKey
     */
    private external fun acn(): String

    /**
     * Format for the signature key, provided by the native library.
     *
     * @param input SHA-1 digest of the app's signing certificate
     *
     * @return ByteArray - encoded format
     */
    private external fun suc(input: ByteArray?): ByteArray?

    /**
     * Encryption with AesCbcWithIntegrity
     * @param plainText text to encrypt
     *
     * @return encrypted string
     */
    fun encryptText(plainText: String): String {
        // Both caught failure types return an empty string rather than throwing.
        var result: String

        try {
            result = AesCbcWithIntegrity.encrypt(plainText,
                                                 AesCbcWithIntegrity.generateKeyFromPassword(
                                                     signatureKey,
                                                     secretKey
                                                 )
            ).toString()
        } catch (e: GeneralSecurityException) {
            result = ""
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            result = ""
            e.printStackTrace()
        }

        return result
    }

    /**
     * Decryption with AesCbcWithIntegrity
     * @param encryptedString base64 encoded encrypted string
     *
     * @return decrypted string
     */
    fun decryptString(encryptedString: String): String {
        var result = ""

        // Without both keys the derived key cannot be built, so an empty string is returned
        // without trying.
        if (hasMissingKeys()) {
            return result
        }

        try {
            // The key is derived again from the two values on every call. A malformed input or a
            // wrong key ends in the empty result.
            result = AesCbcWithIntegrity.decryptString(
                AesCbcWithIntegrity.CipherTextIvMac(encryptedString),
                AesCbcWithIntegrity.generateKeyFromPassword(
                    signatureKey, secretKey)
            )
        } catch (e: GeneralSecurityException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            // Text that is not in the iv:mac:cipher form
            e.printStackTrace()
        }

        return result
    }

    /**
     * Check app's signatures.
     *
     * @param appName app package name
     * @param context application context
     *
     * @return app name formatted with the format built from the signature
     */
    fun computeSignatureKey(appName: String, context: Context): String {
        // The digest stays null if any lookup fails, and suc is then given null. The !! below
        // throws if suc returns null.
        var sha1: ByteArray? = null

        try {
            val signature = context.packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_SIGNATURES).signatures?.firstOrNull() ?: throw CertificateException("No signing certificate")
            val cf = CertificateFactory.getInstance("X.509")
            val c = cf.generateCertificate(ByteArrayInputStream(signature.toByteArray())) as X509Certificate

            val md = MessageDigest.getInstance("SHA-1")
            md.update(c.encoded)
            sha1 = md.digest()
        } catch (e1: PackageManager.NameNotFoundException) {
        } catch (e: CertificateException) {
        } catch (e: NoSuchAlgorithmException) {
        }

        // The native bytes are read as UTF-8 and used as a format pattern, with appName as its
        // argument.
        return String.format(String(suc(sha1)!!,
                                    StandardCharsets.UTF_8), appName)
    }

    /**
     * Check signature key or secret key is missing
     *
     * @return boolean
     */
    fun hasMissingKeys() = signatureKey.isNullOrEmpty() || secretKey.isNullOrEmpty()

    /**
     * Check device is Huawei without Google Play services and Play Store
     *
     * @return boolean
     */
    fun isHuaweiWithoutPlayStore(context: Context): Boolean {
        val isHuawei = StringMatcher.matches(Build.MANUFACTURER, "huawei")
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        var resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context)
        var isPlayStoreExists: Boolean

        try {
            // Presence of the Play Store package decides isPlayStoreExists. An exception here
            // means it is absent.
            context.packageManager.getPackageInfo("com.android.vending", 0)
            isPlayStoreExists = true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            isPlayStoreExists = false
        }

        // All three conditions must hold: the maker matches, Play services are not usable, and
        // there is no Play Store.
        return isHuawei && resultCode != ConnectionResult.SUCCESS && !isPlayStoreExists
    }

    /**
     * Check device rooted
     *
     * @return boolean
     */
    fun isDeviceRooted(): Boolean {
        var result = false

        try {
            // A successful exec means an su binary could be started. The process is destroyed at
            // once, and any exception leaves the result false.
            val su: Process? = Runtime.getRuntime().exec("su")
            su?.destroy()
            result = true
        } catch (e: Exception) {
        }

        return result
    }

    /**
     * Returns secretKey for AES decryption, decoded from the base64 text
     * of the native library.
     *
     * @return String - the decoded secret key
     */
    fun getSecretKey(): String {
        // acn returns base64 text. The decoded bytes are turned into a String with the platform
        // default charset.
        val bytes = Base64.decode(acn(), Base64.DEFAULT)

        return String(bytes)
    }

    /**
     * Getting today's date
     *
     * @return today's date formatted as yyyyMMdd
     */
    fun getTodayDate(): String {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        val locale = Locale.ENGLISH

        return SimpleDateFormat("yyyyMMdd", locale).format(Date())
    }

    /**
     * Encryption with AesCbcWithIntegrity, for files that only this app reads back.
     * @param plainText text to encrypt
     *
     * @return encrypted string (iv:mac:cipher in base64)
     * @throws GeneralSecurityException when the keys are missing or encryption fails
     */
    @Throws(GeneralSecurityException::class, UnsupportedEncodingException::class)
    fun encrypt(plainText: String): String {
        if (hasMissingKeys()) {
            throw GeneralSecurityException("No key to encrypt with")
        }
        return AesCbcWithIntegrity.encrypt(plainText,
            AesCbcWithIntegrity.generateKeyFromPassword(signatureKey, secretKey)).toString()
    }

    /**
     * Decryption with AesCbcWithIntegrity, as decryptString.
     * @param encryptedString base64 encoded encrypted string
     *
     * @return decrypted string, or "" without keys or when the text is not in the encrypted form
     * or does not decrypt with the keys (a test's own keys leave the app's hidden texts hidden)
     */
    @Throws(UnsupportedEncodingException::class)
    fun decrypt(encryptedString: String): String {
        if (hasMissingKeys()) {
            return ""
        }
        return try {
            AesCbcWithIntegrity.decryptString(AesCbcWithIntegrity.CipherTextIvMac(encryptedString),
                AesCbcWithIntegrity.generateKeyFromPassword(signatureKey, secretKey))
        } catch (e: GeneralSecurityException) {
            ""
        } catch (e: IllegalArgumentException) {
            ""
        }
    }

    /** Whether this install counts as an AppGallery one: a Huawei device without Google Play. */
    fun isAppGalleryBuild(context: Context): Boolean = isHuaweiWithoutPlayStore(context)
}
