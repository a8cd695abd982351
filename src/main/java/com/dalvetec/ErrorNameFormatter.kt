package com.dalvetec

/** The text of a reply code (see [ResourceLookup]). */
object ErrorNameFormatter {
    fun format(code: ErrorCode) = ResourceLookup.messageFor(code)
}
