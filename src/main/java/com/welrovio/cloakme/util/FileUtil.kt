package com.welrovio.cloakme.util

import android.content.Context
import android.net.Uri
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

object FileUtil {
    fun readFile(context: Context, fileName: String?): String? {
        try {
            val file = File(context.filesDir.absolutePath, fileName)
            if (!file.exists()) {
                return null
            }
            // Lines are joined without separators before decrypting, so line breaks in the file
            // are lost.
            val fis = FileInputStream(file)
            val bf = BufferedReader(InputStreamReader(fis))
            val data = StringBuilder()
            var line: String? = null
            while (bf.readLine().also { line = it } != null) {
                data.append(line)
            }
            // The stream is not closed if reading throws.
            fis.close()
            return AppUtil.decryptString(data.toString())
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The text of a file the user picked (an exported config), read like readFile's files: lines
     * joined without separators. Null when it can't be opened or read.
     */
    fun readFileContents(context: Context, uri: Uri): String? {
        try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            return input.bufferedReader().use { it.readLines().joinToString("") }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    fun writeFile(path: String?, baseName: String?, content: String, encrypt: Boolean) {
        try {
            // The ".cme" suffix is added only when encrypt is true; an existing file is
            // deleted and then replaced.
            val file = File(path, if (encrypt) "${baseName}.cme" else baseName)
            if (file.exists()) {
                file.delete()
            }
            val encryptedData = AppUtil.encryptText(content)
            val fos = FileOutputStream(file)
            fos.write(encryptedData.toByteArray())
            fos.flush()
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
