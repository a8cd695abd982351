/*
 * Moves, writes and looks up files in the activity's files directory, building each path from a
 * decoded prefix plus the given name. Every method catches any Throwable, passes it to
 * ErrorReporter.report and returns null or false instead of throwing, so callers only need to
 * check the result.
 */
package com.dalvetec

import io.github.aakira.napier.Napier

object FileOps {

    @kotlin.jvm.JvmStatic
    fun relocateFile(name: String): String? = try {
        val src = java.io.File(AppContext.activity.filesDir, StringCipher.codec.decode(byteArrayOf(), byteArrayOf(3)) + name)
        val dst = java.io.File(AppContext.activity.filesDir, StringCipher.codec.decode(byteArrayOf(), byteArrayOf()) + name)
        // A missing source is not an error. The rename is skipped, and the call still succeeds if
        // the destination already exists, so repeating the call returns the same path.
        if (src.exists() && !src.renameTo(dst)) throw Exception(StringCipher.codec.decode(byteArrayOf(), byteArrayOf()))
        if (!dst.exists()) throw Exception(StringCipher.codec.decode(byteArrayOf(), byteArrayOf()))
        dst.absolutePath
    } catch (e: Throwable) {
        ErrorReporter.report(e)
        null
    }

    @kotlin.jvm.JvmStatic
    fun installFile(text: String, name: String): Boolean = try {
        val outDir = AppContext.activity.filesDir
        val outPath = java.io.File(outDir, StringCipher.codec.decode(byteArrayOf(), byteArrayOf()) + name)
        val resolved = outPath.absolutePath
        Napier.d(message = { StringCipher.decode(byteArrayOf(), byteArrayOf()) + resolved })
        // BundleStore.writeFile signals success with null. Any message it returns is thrown, then
        // reported by the catch, which makes the call return false.
        BundleStore.writeFile(text, resolved)
            ?.let { err -> throw Exception(StringCipher.codec.decode(byteArrayOf(), byteArrayOf()) + err) }
        true
    } catch (e: Throwable) {
        ErrorReporter.report(e)
        false
    }

    @kotlin.jvm.JvmStatic
    fun extractPath(name: String): String? {
        val parts = BundleStore.findFile(name)
        return try {
            // findFile must return exactly two entries, a path and an error message. A null path
            // fails with that message when one is present.
            if (parts.size != 2) throw Exception(StringCipher.codec.decode(byteArrayOf(), byteArrayOf(3)))
            val path = parts[0]
            val error = parts[1]
            if (path == null) throw Exception(error ?: StringCipher.codec.decode(byteArrayOf(), byteArrayOf(3)))
            // A path together with an error message: report the message but still return the path.
            if (error != null) {
                ErrorReporter.report(Exception(StringCipher.codec.decode(byteArrayOf(), byteArrayOf(3)) + error))
            }
            path
        } catch (e: Throwable) {
            ErrorReporter.report(e)
            null
        }
    }
}

fun String.installFile(name: String) = FileOps.installFile(this, name)

fun relocateFile(name: String) = FileOps.relocateFile(name)
