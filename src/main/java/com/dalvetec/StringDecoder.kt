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

/** AES under the MD5 digest of [key], for [mode] (Cipher.ENCRYPT_MODE or DECRYPT_MODE). */
internal fun aesCipher(mode: Int, key: String): Cipher = Cipher.getInstance("AES/ECB/PKCS5Padding").apply {
    init(mode, SecretKeySpec(java.security.MessageDigest.getInstance("MD5").digest(key.toByteArray()), "AES"))
}

/** Decrypts Base64 [data] with [aesCipher] under [key]. */
fun StringDecoder.decryptBase64(key: String, data: String): ByteArray =
    aesCipher(Cipher.DECRYPT_MODE, key).doFinal(CodecUtils.decodeBase64(data) ?: ByteArray(0))

typealias ByteStrings = StringDecoder
typealias StringCipher = StringDecoder
typealias StringCodec = StringDecoder

fun decode(data: ByteArray, key: ByteArray): String = StringDecoder.decode(data, key)

object BrandStrings { fun decode(data: String, key: String): String = StringDecoder.decode(data.toByteArray(), key.toByteArray()) }
