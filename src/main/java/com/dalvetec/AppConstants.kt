package com.dalvetec

/** Fixed values of the SDK. */
object AppConstants {
    /** The start of the SDK's thread names. */
    const val threadNamePrefix = "dalvetec"

    /** The device tags debugging is on for (see [AppContext.isEnabledForTag]): none. */
    val debugTags: Set<String> = emptySet()
}
