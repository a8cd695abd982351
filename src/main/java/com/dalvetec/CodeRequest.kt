package com.dalvetec

/** A sign-in with a code ([com.l.SdkApi.requestThreePartLogin]). */
data class CodeRequest(val name: String, val params: String?, val accessToken: String?)
