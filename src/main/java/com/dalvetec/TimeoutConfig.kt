package com.dalvetec

/** How the addresses [AppState] builds begin: with the server's address. */
object TimeoutConfig {
    val tag get() = SdkInfo.baseUrl
}
