/*
 * Immutable holder of six values, where productId, price and rawDetails return token, userId and
 * extra under other names. toString interleaves decoded segments with each field in declaration
 * order and ends with ")".
 */
package com.dalvetec

data class ShareRequest(
    val token: String,
    val appId: String,
    val nonce: String,
    val userId: String,
    val region: String,
    val extra: Any
) {
    fun productId() = token
    fun price() = userId
    fun rawDetails() = extra

    override fun toString(): String {
        return "${ByteStrings.decode(byteArrayOf(), byteArrayOf())}$token${ByteStrings.decode(byteArrayOf(), byteArrayOf())}$appId${
            ByteStrings.decode(
                byteArrayOf(), byteArrayOf()
            )
        }$nonce${ByteStrings.decode(byteArrayOf(), byteArrayOf())}$userId${ByteStrings.decode(byteArrayOf(), byteArrayOf())}$region${
            ByteStrings.decode(
                byteArrayOf(), byteArrayOf()
            )
        }$extra)"
    }
}
