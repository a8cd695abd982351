/*
 * Holds a chunk's id, status, kind and optional payload, and renders them as text built from
 * decoded labels.
 */
package com.dalvetec

data class ChunkInfo(
    val id: Int,
    val status: Int,
    val kind: Int,
    val payload: Any? = null
) {
    /**
     * Joins decoded labels with id and status as decimal text and kind via ErrorReporter.format;
     * payload is left out.
     */
    override fun toString(): String {
        val prefix = ByteStrings.decode(byteArrayOf(), byteArrayOf())
        val idText = id.toString()
        val statusLabel = ByteStrings.codec.decode(byteArrayOf(), byteArrayOf(3))
        val statusText = status.toString()
        val kindLabel = ByteStrings.codec.decode(byteArrayOf(), byteArrayOf())
        val kindText = ErrorReporter.format(kind)
        return prefix + idText + statusLabel + statusText + kindLabel + kindText
    }
}
