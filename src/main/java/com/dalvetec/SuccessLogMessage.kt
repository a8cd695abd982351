/*
 * Supplies the debug text logged when a share succeeds.
 */
package com.dalvetec

internal object SuccessLogMessage : () -> String {
    override fun invoke(): String = ByteStrings.decode(byteArrayOf(), byteArrayOf())
}
