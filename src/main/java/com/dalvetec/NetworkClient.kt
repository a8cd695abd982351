/*
 * Builds an OkHttp request from a CacheEntry and runs it asynchronously: the query map becomes the
 * URL's query, a body makes it a POST, and params become headers. Every outcome, whether a bad
 * URL, a connection failure or a response, passes through parse and then reaches the callback on
 * the main thread. enqueue adds retries for connection errors only.
 */
package com.dalvetec

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/** Runs [CacheEntry] calls through OkHttp; [parse] judges each answer and the callback gets it on the main thread. */
object NetworkClient {
    val instance get() = this

    /**
     * One shared client; a call with a timeout gets a client derived from it through newBuilder.
     */
    private val client by lazy { OkHttpClient() }

    fun execute(
        entry: CacheEntry,
        callback: (ApiError?, Payload) -> Unit,
        parse: (ApiError?, Payload) -> ApiError? = ::parseResponse,
    ) {
        fun answer(error: ApiError?, payload: Payload) {
            // parse decides the error the callback sees; a received response arrives here with a
            // null error.
            val result = parse(error, payload)
            Dispatchers.postToMain { callback(result, payload) }
        }
        val request = try {
            // The result is set as the encoded query, so it must already be percent-encoded; a
            // null or empty one leaves the URL's own query.
            val query = entry.query.value?.let { toQueryString(it) }
            val url = entry.url.value.toHttpUrl().newBuilder().apply { if (!query.isNullOrEmpty()) encodedQuery(query) }.build()
            val builder = Request.Builder().url(url).headers(entry.params.toHeaders())
            entry.body.value?.let { builder.post(it.toRequestBody()) }
            builder.build()
        } catch (e: IllegalArgumentException) {
            answer(ApiError(-1, e.message ?: "", ErrorType.NETWORK), Payload())
            return
        }
        val caller = if (entry.timeoutMillis > 0) {
            client.newBuilder().callTimeout(entry.timeoutMillis, TimeUnit.MILLISECONDS).build()
        } else client
        caller.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                answer(ApiError(-1, e.message ?: "", ErrorType.NETWORK), Payload())
            }

            override fun onResponse(call: Call, response: Response) {
                val payload = HttpResponseWrapper(response)
                payload.body()
                answer(null, payload)
            }
        })
    }

    /** Runs [entry] with [query] as its query, again up to [retries] times while the connection fails. */
    fun enqueue(
        entry: CacheEntry,
        query: Map<String, Any>,
        retries: Int,
        callback: (ApiError?, Payload, Map<String, Any>?) -> Unit,
    ) {
        entry.query.value = query
        // Each retry reruns the same entry, so 2 retries means up to 3 attempts; success or a
        // RESPONSE error ends the calls at once.
        execute(entry, { error, payload ->
            if (error?.type == ErrorType.NETWORK && retries > 0) enqueue(entry, query, retries - 1, callback)
            else callback(error, payload, query)
        })
    }
}
