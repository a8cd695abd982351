/*
 * Sends HTTP requests through NetworkClient and supports a two-stage async pattern. load resolves
 * the URL through requestKeys and executes it. If the JSON reply holds a nested object naming a
 * follow-up URL, load reissues the request there with the original query, body, params, priority
 * and timeout. parseResponse is the default parse step; it runs checkResponse's status check, then
 * inspects the JSON for an identifier. toQueryString and appendParams flatten nested maps and
 * lists into key=value pairs recursively.
 */
package com.dalvetec

import io.github.aakira.napier.Napier

fun load(
    url: String,
    requestKeys: RequestKeys,
    entry: CacheEntry,
    callback: (ApiError?, Payload?) -> Unit,
    parse: (ApiError?, Payload) -> ApiError? = ::parseResponse
) {
    // This wrapper only sees the first response; the follow-up request is given the caller's
    // callback directly, so each load follows at most one async hop.
    val loadCallback: (ApiError?, Payload) -> Unit =
        { ex: ApiError?, response: Payload ->
            if (ex != null) {
                callback(ex, null)
            } else {
                val asyncInfo = JsonUtils.getJsonObject(response.json, StringCodec.decode(byteArrayOf(), byteArrayOf()))
                if (asyncInfo == null) {
                    callback(null,response)
                } else {
                    val asyncUrl = JsonUtils.getString(asyncInfo, StringCodec.decode(byteArrayOf(), byteArrayOf(3)))
                    Napier.i(tag = StringCodec.decode(byteArrayOf(), byteArrayOf())) {
                        "${StringCodec.decode(byteArrayOf(), byteArrayOf())}$url${StringCodec.decode(byteArrayOf(), byteArrayOf(3))}$asyncUrl"
                    }
                    // A nested object without a usable URL string is treated as the final answer
                    // and passed through unchanged.
                    if (asyncUrl.isNullOrEmpty()) {
                        callback(null, response)
                    } else {
                        requestKeys.remove(asyncUrl)
                        // Repeat the request against the async endpoint with the original settings
                        val asyncEntry = CacheEntry(
                            url = StringCodec.decode(byteArrayOf(), byteArrayOf()),
                            request = requestKeys.get(asyncUrl),
                            priority = entry.priority,
                            timeoutMillis = entry.timeoutMillis
                        )
                        asyncEntry.query.value = entry.query.value
                        asyncEntry.body.value = entry.body.value
                        asyncEntry.params.putAll(entry.params)
                        NetworkClient.instance.execute(asyncEntry, callback, parse)
                    }
                }
            }
        }
    // The resolved URL is written into the caller's entry, so this call mutates entry before
    // executing it.
    entry.url.value = requestKeys.get(url)
    NetworkClient.instance.execute(entry, loadCallback, parse)
}

fun checkResponse(exception: ApiError?, response: Payload): ApiError? {
    if (exception != null) {
        return exception
    }
    val code = response.statusCode
    // Only 200, 301 and 302 pass; a 204 or 304, for example, becomes a RESPONSE error carrying
    // that code.
    if (code != 200 && code != 301 && code != 302) {
        return ApiError(code, StringCodec.decode(byteArrayOf(), byteArrayOf()), ErrorType.RESPONSE)
    }
    return null
}

fun toQueryString(params: Map<String, Any?>, encode: Boolean = true): String {
    val paramList = mutableListOf<String>()

    // Top-level keys are encoded only when encode is true, but nested map keys and all values are
    // always encoded in appendParams.
    params.forEach { (key, value) ->
        val k = if (encode) UrlEncoder.encode(key)
                else key
        appendParams(value, paramList, k)
    }
    return paramList.joinToString(StringCodec.decode(byteArrayOf(41), byteArrayOf(3)))
}

fun appendParams(value: Any?, paramList: MutableList<String>, key: String) {
    when (value) {
        // A null value drops the pair entirely, so a null entry adds nothing to the query.
        null -> return
        is Map<*, *> -> {
            value.entries.forEach { (k, v) ->
                val nk = k?.let { "$key[${UrlEncoder.encode(k.toString())}]" } ?: return@forEach
                appendParams(v, paramList, nk)
            }
        }
        is List<*> -> {
            value.forEach { item ->
                val nk = key + StringCodec.decode(byteArrayOf(), byteArrayOf())
                appendParams(item, paramList, nk)
            }
        }
        else -> {
            paramList.add("$key=${UrlEncoder.encode(value.toString())}")
        }
    }
}

fun parseResponse(exception: ApiError?, response: Payload): ApiError? {
    val error=checkResponse(exception, response)
    if(error!=null) return error
    val json = response.json
    // A response without JSON fails with code -1, and the raw body is appended to the message.
    if (json == null) {
        return ApiError(-1, StringCodec.decode(byteArrayOf(), byteArrayOf()) + response.body(), ErrorType.RESPONSE)
    }
    // A missing id defaults to -1 and passes; only an explicit zero is rejected.
    val id = JsonUtils.getLongOrDefault(json, StringCodec.decode(byteArrayOf(), byteArrayOf()), -1)
    if (id == 0L) {
        return ApiError(-1, StringCodec.decode(byteArrayOf(), byteArrayOf(3)) + response.body(), ErrorType.RESPONSE)
    }
    return null
}
