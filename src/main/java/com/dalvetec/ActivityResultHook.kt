package com.dalvetec

import java.util.Properties
import java.util.UUID
import kotlinx.atomicfu.atomic

/**
 * Hands activity results to the listeners that wait on their request codes, and makes the
 * app's settings, tracker and session id.
 */
object ActivityResultHook {
    private val waiting = HashMap<Int, Int>()
    private val showing = atomic(0)

    fun newSessionId(): String = UUID.randomUUID().toString()

    /** The settings in server.properties next to [ServerConfig]. */
    fun createServerConfig() = ServerConfig(Properties().apply {
        ServerConfig::class.java.getResourceAsStream("server.properties")?.use { load(it) }
    })

    fun createTracker() = Tracker(DeviceInfo.getDeviceId())

    /** The result that comes back with [requestCode] goes to the listener [listenerId]. */
    fun expect(requestCode: Int, listenerId: Int) {
        waiting[requestCode] = listenerId
    }

    fun register(requestCode: Int, listenerId: Int) = expect(requestCode, listenerId)

    /** Runs [launch]; if it fails, the listener [listenerId] gets the error. */
    fun register(listenerId: Int, launch: () -> Unit) {
        try {
            launch()
        } catch (e: Throwable) {
            ErrorReporter.report(e)
            PendingResultRegistry.postValue(listenerId, e)
        }
    }

    fun deliver(result: ActivityResultData?) {
        val listenerId = result?.let { waiting.remove(it.requestCode) } ?: return
        PendingResultRegistry.postValue(listenerId, result, true)
    }

    /** Posts the startup check (see [StartupHelper]) on [listenerId]: true when it passes. */
    fun attach(listenerId: Int) {
        PendingResultRegistry.postValue(listenerId, BundleStore.entryCount() > 0)
    }

    /** A full-screen request starts; [end] when it is answered. */
    fun begin() {
        showing.incrementAndGet()
    }

    fun end() {
        showing.decrementAndGet()
    }
}
