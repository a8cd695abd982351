package com.dalvetec

/** A run of bytes, such as a response body. */
class ByteArrayWrapper(val bytes: ByteArray) {
    val size: Int get() = bytes.size
}

typealias ByteSequence = ByteArrayWrapper
