package com.dalvetec

import java.net.URLEncoder

/** URL-encodes text as UTF-8 (form encoding: a space becomes '+'). */
object UrlEncoder {
    fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8.name())
}
