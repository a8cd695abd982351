package com.dalvetec

/** A sign-in by id ([com.l.SdkApi.requestCustomLogin]). */
data class StringPair(val first: String, val second: String? = null)
