/*
 * Supplies the debug text logged when a share is cancelled.
 */
package com.dalvetec

internal object CancelLogMessage : () -> String {
    override fun invoke(): String = ByteStrings.decode(byteArrayOf(), byteArrayOf())
}
