package com.dalvetec

/** An error to report, with an optional detail text and value. */
class LogEvent(
    message: String,
    val details: String? = null,
    val extra: Any? = null,
    cause: Throwable? = null,
) : Exception(if (details.isNullOrEmpty()) message else "$message $details", cause)
