/*
 * A serializable record of a label and two flags, with a JSON parser that returns null instead of
 * throwing.
 */
package com.dalvetec

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

@Serializable
public data class UserSettings public constructor(
    public val label: String,
    public val enabled: Boolean,
    public val visible: Boolean,
) {
    /**
     * Both flags default to false in this form.
     */
    public constructor(label: String) : this(label, false, false)

    /**
     * Joins the label and both flags between decoded text pieces, ending with a closing
     * parenthesis.
     */
    public override fun toString(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf()) +
        label + StringDecoder.decode(byteArrayOf(), byteArrayOf(3)) + enabled + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + visible + ")"

    public companion object {
        // Yields null when the input cannot be decoded.
        @JvmStatic
        public fun parse(json: String): UserSettings? = runCatching {
            // The nullable serializer turns a JSON null into null; malformed text or a missing
            // field throws, which runCatching also turns into null.
            Json.decodeFromString(serializer().nullable, json)
        }.getOrNull()
    }
}
