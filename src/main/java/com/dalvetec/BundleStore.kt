package com.dalvetec

import android.content.Context
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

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
    fun copy(text: String, path: String): String? = try {
        File(path).writeText(text)
        null
    } catch (e: Throwable) {
        e.toString()
    }

    /** The path of the app's file [name] and the error, one of them null. */
    fun split(name: String): List<String?> {
        val file = File(dir, name)
        return if (file.isFile) listOf(file.absolutePath, null) else listOf(null, "no file $name")
    }

    fun encrypt(context: Context?, text: String): String {
        val secret = SecretKeySpec(java.security.MessageDigest.getInstance("MD5").digest(context!!.packageName.toByteArray()), "AES")
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, secret) }
        return CodecUtils.encodeBase64(cipher.doFinal(text.toByteArray()))
    }

    fun decrypt(text: String): String = StringDecoder.decryptBase64(key, text).decodeToString()
}
