/*
 * Wraps text and raw bytes as ByteSequence values and formats doubles with a fixed-length
 * DecimalFormat pattern.
 */
package com.dalvetec

import java.text.DecimalFormat

object DataConverter {
    fun encodeText(value: String): ByteSequence {
        return wrapBytes(value.encodeToByteArray())
    }

    fun wrapBytes(data: ByteArray): ByteSequence {
        return ByteArrayWrapper(data)
    }

    fun formatDecimal(value: Double, precision: Int): String {
        // The pattern is a decoded prefix followed by one decoded piece repeated precision times;
        // precision 0 leaves only the prefix, and a negative precision makes repeat throw.
        val format = ByteStrings.decode(byteArrayOf(), byteArrayOf()) + ByteStrings.codec.decode(byteArrayOf(51), byteArrayOf(3)).repeat(precision)
        val decimalFormat = DecimalFormat(format)
        return decimalFormat.format(value)
    }
}
