package com.dalvetec

object KeyEncoder {
    /** The storage key of [key] under the job named [name]. */
    fun encode(key: String, name: String): String = "$key^$name"
}
