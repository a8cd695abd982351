/*
 * Gives the text of a reply code through ResourceLookup.lookup.
 */
package com.dalvetec

object ErrorCodeNames {
    fun describe(code: ErrorCode): String = ResourceLookup.lookup(code)
}
