/*
 * Static helpers for CRC32 checksums, NO_WRAP Base64, hex digests and BundleStore encryption, plus
 * two lazily cached app facts kept in StateHolder. Most failures become null, an empty string or
 * false rather than an exception, and digest and encryption errors are also passed to
 * ErrorReporter. getAppSignature and isDebuggable need an activity from AppContext. Without one,
 * they return "" or false without caching, so a later call tries again.
 */
package com.dalvetec

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Base64
import io.github.aakira.napier.Napier
import java.security.MessageDigest
import java.util.zip.CRC32

object CodecUtils {

    /**
     * Checksums only buffer.bytes[offset, offset + length); a range outside the array makes
     * CRC32.update throw. The result is unsigned, from 0 to 2^32 - 1, held in a Long.
     */
    fun crc32Buffer(buffer: ByteSequence, offset: Int, length: Int): Long {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val crc32 = CRC32()
        crc32.update(
            buffer.bytes, offset,
            length
        )
        return crc32.value
    }

    fun crc32Range(bytes: ByteArray, offset: Int, length: Int): Long {
        StringDecoder.decode(byteArrayOf(),byteArrayOf())
        val crc32 = CRC32()
        crc32.update(bytes, offset, length)
        return crc32.value
    }

    /**
     * The text is encoded as UTF-8 before hashing; an empty string gives 0.
     */
    fun crc32(text: String): Long {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val crc32 = CRC32()
        crc32.update(text.toByteArray())
        return crc32.value
    }

    /**
     * Returns null both for empty text and for malformed input, since Base64.decode throws
     * IllegalArgumentException on bad characters, which is caught here.
     */
    fun decodeBufferBase64(text: String): ByteSequence? {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        if (text.isEmpty()) {
            return null
        }
        try {
            val bytes = Base64.decode(text.toByteArray(), Base64.NO_WRAP);
            return ByteArrayWrapper(bytes);
        } catch (e: Throwable) {
            return null
        }
    }

    /**
     * Same rules as decodeBufferBase64, but returns the raw array without a wrapper.
     */
    fun decodeBase64(text: String): ByteArray? {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        if (text.isEmpty()) {
            return null
        }
        try {
            return Base64.decode(text.toByteArray(), Base64.NO_WRAP);
        } catch (e: Throwable) {
            return null
        }
    }

    /**
     * Empty input returns "" without calling Base64. NO_WRAP keeps the output on one line, for
     * example the single byte 0 becomes "AA==".
     */
    fun encodeBufferBase64(buffer: ByteSequence): String {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        if (buffer.size == 0) return ""
        return Base64.encodeToString(buffer.bytes, Base64.NO_WRAP);
    }

    fun encodeBase64(bytes: ByteArray): String {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        if (bytes.isEmpty()) return ""
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    fun currentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Each byte is masked with 255 to give 0..255, then padded to two hex digits. For example,
     * byte 0x0A gives "a", which is written as "0a", so the result is twice the digest length. Any
     * failure, such as an unknown algorithm, is reported and gives "".
     */
    fun digestHex(bytes: ByteArray): String {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        try {
            val instance = MessageDigest.getInstance(StringDecoder.decode(byteArrayOf(), byteArrayOf(3)))
            val digest = instance.digest(bytes)
            val stringBuffer = StringBuffer()
            val length = digest.size
            for (i in 0 until length) {
                val intToHex = Integer.toHexString(digest[i].toInt() and 255)
                if (intToHex.length < 2) {
                    stringBuffer.append(0)
                }
                stringBuffer.append(intToHex)
            }
            return stringBuffer.toString()
        } catch (e: Throwable) {
            ErrorReporter.report(e)
            return ""
        }
    }

    /**
     * encodeToByteArray uses UTF-8, so equal strings always give equal digests.
     */
    fun digestString(text: String): String {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        return digestHex(text.encodeToByteArray())
    }

    /**
     * Ends the process at once with status 1, without returning to the caller.
     */
    fun exitApp() {
        System.exit(1)
    }

    /**
     * Null means BundleStore threw; the error has already been reported.
     */
    fun decrypt(text: String): String? {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        var decrypt: String? = null
        try {
            decrypt = BundleStore.decrypt(text)
        } catch (e: Throwable) {
            ErrorReporter.report(e)
        }
        return decrypt
    }

    /**
     * Encryption uses the current activity, as fetched from AppContext; failures are reported and
     * give null.
     */
    fun encrypt(text: String): String? {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        var encrypt: String? = null
        try {
            encrypt = BundleStore.encrypt(AppContext.getActivity(), text)
        } catch (e: Throwable) {
            ErrorReporter.report(e)
        }
        return encrypt
    }

    /**
     * StateHolder.status works as a cache, with "" meaning not yet computed; once set, it holds
     * "packageName^hex digest of the first signing certificate". If an exception occurs, it stays
     * "", so the next call retries.
     */
    fun getAppSignature(): String {
        if (StateHolder.status == "") {
            val context = AppContext.getActivity()
            if (context == null) {
                return ""
            }
            val packageName = context.getPackageName()
            if (packageName == null) {
                return ""
            }
            try {
                val packageInfo =
                    context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                StateHolder.status = packageName + "^" + digestHex(packageInfo.signatures!![0].toByteArray())
            } catch (e: Throwable) {
                Napier.e(e) {
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                }
            }
            return StateHolder.status

        }
        return StateHolder.status
    }

    fun isDebuggable(): Boolean {
        // A null flag means not yet checked. A missing activity returns false without caching,
        // while an error reading the flags caches false.
        if (StateHolder.enabled == null) {
            val activity = AppContext.getActivity()
            if (activity == null) {
                return false
            }
            var enabled = false
            try {
                val flags = activity.getApplicationInfo().flags
                enabled = (flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            } catch (e: Throwable) { }
            StateHolder.enabled = enabled
        }
        // Never null at this point: it is either set just above or by an earlier call.
        return StateHolder.enabled!!
    }
}
