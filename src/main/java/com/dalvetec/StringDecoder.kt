package com.dalvetec

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Reveals the code's own hidden strings. The hidden bytes are not part of this
 * source, so every string decodes to the empty string.
 */
object StringDecoder {
    val codec get() = this
    val decoder get() = this
    val instance get() = this

    fun decode(data: ByteArray, key: ByteArray): String = ""
}

/** Decrypts Base64 [data] with AES under the MD5 digest of [key]. */
fun StringDecoder.decryptBase64(key: String, data: String): ByteArray {
    val secret = SecretKeySpec(java.security.MessageDigest.getInstance("MD5").digest(key.toByteArray()), "AES")
    return Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, secret) }
        .doFinal(CodecUtils.decodeBase64(data) ?: ByteArray(0))
}

typealias ByteStrings = StringDecoder
typealias StringCipher = StringDecoder
typealias StringCodec = StringDecoder

fun decode(data: ByteArray, key: ByteArray): String = StringDecoder.decode(data, key)

object BrandStrings { fun decode(data: String, key: String): String = StringDecoder.decode(data.toByteArray(), key.toByteArray()) }

@Suppress("ClassName")
object h6 { fun a(data: ByteArray, key: ByteArray): String = StringDecoder.decode(data, key) }
