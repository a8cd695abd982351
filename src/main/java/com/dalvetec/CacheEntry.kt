package com.dalvetec

import kotlinx.atomicfu.atomic

/**
 * One HTTP call. It goes to [url]: the [request] address when one is given, else [url] itself.
 * [query] is added to the address, [body] is posted (no body: GET), [params] are its headers;
 * [timeoutMillis] (0: none) bounds the whole call.
 */
class CacheEntry(url: String, request: String? = null, val priority: Int = 0, val timeoutMillis: Long = 0) {
    val url = atomic(request ?: url)
    val query = atomic<Map<String, Any?>?>(null)
    val body = atomic<String?>(null)
    val params = HashMap<String, String>()
}
