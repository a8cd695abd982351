/*
 * String helpers: random strings from a decoded alphabet, Base64 decryption with the SDK text key,
 * and first-letter capitalization.
 */
package com.dalvetec

import kotlin.random.Random

private val alphabet = ByteStrings.decode(byteArrayOf(), byteArrayOf())

internal fun makeRandomString(n: Int): String {
    val sb = StringBuilder(n)
    val rnd = Random.Default
    repeat(n) {
        // Indices run from 0 to 61, so the alphabet needs at least 62 characters.
        val idx = rnd.nextInt(62)
        sb.append(alphabet[idx])
    }
    return sb.toString()
}

fun decodeString(encoded: String): String {
    return StringCipher.decryptBase64(SdkInfo.textKey, encoded).decodeToString()
}

fun capitalize(data: String): String {
    // "abc" becomes "Abc", and an empty string is returned unchanged.
    return if (data.isNotEmpty()) (if (data[0].isLowerCase()) data[0].titlecase() else data[0].toString()) + data.substring(1) else data
}
