/*
 * Adapts an OkHttp Response to ConnectionInfo, caching the body bytes on first read.
 */
package com.dalvetec

import okhttp3.Response

internal class HttpResponseWrapper(private val response: Response) : ConnectionInfo() {
    @Volatile
    private var cachedBody: ByteArray? = null

    override fun body(): ByteSequence {
        // An OkHttp body can be read only once, so later body() calls reuse the cached bytes; a
        // missing body becomes an empty array.
        if (cachedBody == null){
            cachedBody = response.body?.bytes()?: ByteArray(0)
        }
        return ByteArrayWrapper(cachedBody!!)
    }

    override fun statusCode(): Int {
        return response.code
    }

    override fun header(key: String): String? {
        return response.header(key)
    }
}
