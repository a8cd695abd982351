/*
 * Supplies the error text logged when a share fails.
 */
package com.dalvetec

internal object ErrorLogMessage : () -> String {
    override fun invoke(): String = ByteStrings.decode(byteArrayOf(), byteArrayOf())
}
