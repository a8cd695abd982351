package com.dalvetec

/** The app's own settings, as the start hands them in ([SdkContext.config]). */
data class AppConfig(
    val appId: String? = null,
    val appKey: String? = null,
    val platform: String? = null,
    val version: String = "",
    val packageName: String = "",
) {
    companion object {
        /** The name a platform is reported under; empty when none is set. */
        fun nameOf(platform: String?): String = platform ?: ""
    }
}
