package com.dalvetec

/** The message text that goes with a reply code. */
object ResourceLookup {
    fun messageFor(code: ErrorCode): String = ErrorReporter.format(code.ordinal)

    fun lookup(code: ErrorCode): String = messageFor(code)
}
