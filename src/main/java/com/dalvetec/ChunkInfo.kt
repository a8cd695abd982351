package com.dalvetec

data class ChunkInfo(
    val offset: Int,
    val length: Int,
    val kind: Int,
    val payload: Any? = null
) {
    override fun toString(): String {
        val prefix = ByteStrings.decode(byteArrayOf(), byteArrayOf())
        val offsetText = offset.toString()
        val lengthLabel = ByteStrings.codec.decode(byteArrayOf(), byteArrayOf(3))
        val lengthText = length.toString()
        val kindLabel = ByteStrings.codec.decode(byteArrayOf(), byteArrayOf())
        val kindText = ErrorReporter.format(kind)
        return prefix + offsetText + lengthLabel + lengthText + kindLabel + kindText
    }
}
