package com.dalvetec

import android.content.Context
import java.io.File
import javax.crypto.Cipher

/** The app's files, and the encryption of its texts under the app's package name. */
object BundleStore {
    private lateinit var dir: File
    private lateinit var key: String

    fun init() {
        dir = AppContext.activity.filesDir
        key = AppContext.activity.packageName
    }

    /** How many files the app keeps. */
    fun entryCount(): Int = dir.list()?.size ?: 0

    /** Writes [text] to the file [path]: null once written, else the error. */
    fun writeFile(text: String, path: String): String? = try {
        File(path).writeText(text)
        null
    } catch (e: Throwable) {
        e.toString()
    }

    /** The path of the app's file [name] and the error, one of them null. */
    fun findFile(name: String): List<String?> {
        val file = File(dir, name)
        return if (file.isFile) listOf(file.absolutePath, null) else listOf(null, "no file $name")
    }

    fun encrypt(context: Context?, text: String): String {
        return CodecUtils.encodeBase64(aesCipher(Cipher.ENCRYPT_MODE, context!!.packageName).doFinal(text.toByteArray()))
    }

    fun decrypt(text: String): String = StringDecoder.decryptBase64(key, text).decodeToString()
}
