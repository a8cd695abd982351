package com.dalvetec

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Resolves request keys to addresses: a key's own address from [urls], else the key under [SdkInfo.baseUrl]. */
class RequestKeys(private val urls: MutableMap<String, String> = HashMap()) {
    fun get(key: String): String = urls[key] ?: SdkInfo.baseUrl.toHttpUrlOrNull()?.resolve(key)?.toString() ?: key

    fun remove(key: String) {
        urls.remove(key)
    }
}
