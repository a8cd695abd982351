/*
 * Wraps Napier's four log levels for one class, tagging each message with that class's simple name
 * unless a tag is passed.
 */
package com.dalvetec

import io.github.aakira.napier.Napier
import kotlin.reflect.KClass

/** Logs through Napier under the name of [owner]. */
class DebugLog(owner: KClass<*>) {
    /**
     * Null for a class with no simple name, such as an anonymous one; then Napier gets a null tag
     * when none is passed.
     */
    private val name = owner.simpleName

    /**
     * The message lambda is passed on unevaluated, so this wrapper never builds the text itself.
     */
    fun logDebug(error: Throwable? = null, tag: String? = null, message: () -> String) =
        Napier.d(error, tag ?: name, message)

    fun logInfo(error: Throwable? = null, tag: String? = null, message: () -> String) =
        Napier.i(error, tag ?: name, message)

    fun logWarning(error: Throwable? = null, tag: String? = null, message: () -> String) =
        Napier.w(error, tag ?: name, message)

    fun logError(error: Throwable? = null, tag: String? = null, message: () -> String) =
        Napier.e(error, tag ?: name, message)
}

/**
 * A second name for the same class.
 */
typealias Logger = DebugLog
