package com.dalvetec

/** What a sign-in answers to the game. */
data class ClientInfo(
    val secretKey: String,
    val userInfo: String,
    val adConfigData: String,
    val photoUrl: String?,
) {
    var userId: String? = null
    var referrer: String? = null
}
