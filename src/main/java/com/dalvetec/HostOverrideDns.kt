package com.dalvetec

import kotlinx.atomicfu.AtomicRef

/** Points the SDK's requests of the session [session] at the server [endpoint]. */
object HostOverrideDns {
    fun cacheOverride(session: AtomicRef<String>, endpoint: String) {
        SdkInfo.baseUrl = endpoint
    }
}
