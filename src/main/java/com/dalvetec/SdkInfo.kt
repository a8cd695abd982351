package com.dalvetec

/** The app's facts as the SDK reports them (see [com.l.SdkApi.getSdkInfo]). */
data class SdkInfo(
    val appId: String,
    val appKey: String,
    val platform: String,
    val version: String,
    val packageName: String,
) {
    companion object {
        /** The server the requests go to; empty until the app sets it. */
        var baseUrl = ""

        /** The key of the texts [decodeString] decrypts. */
        var textKey = ""

        fun isDebugEnabled(): Boolean = CodecUtils.isDebuggable()
    }
}
