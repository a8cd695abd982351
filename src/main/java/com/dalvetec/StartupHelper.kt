/*
 * Runs startup checks: it reports a failure when BundleStore has no entries, and it starts the
 * session timer.
 */
package com.dalvetec

import io.github.aakira.napier.Napier

object StartupHelper {
    fun runStartupCheck() {
        try {
            val itemCount = BundleStore.entryCount()
            Napier.i { "${ByteStrings.decode(byteArrayOf(), byteArrayOf())}${itemCount}" }
            // The empty case is thrown so the catch below reports it; no exception leaves
            // runStartupCheck.
            if (itemCount == 0) throw Exception(ByteStrings.decode(byteArrayOf(), byteArrayOf()))
        } catch (e: Throwable) {
            ErrorReporter.report(e)
        }
    }

    fun startSessionTimer() {
        SessionTracker.instanceLazy.startTimer()
    }
}
