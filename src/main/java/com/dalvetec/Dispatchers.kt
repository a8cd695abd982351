/*
 * Runs blocks on the Android main thread through a Handler on the main looper, or on one shared
 * background thread; the many other names forward to these few calls. Polling on either side
 * schedules the next run only after the current block finishes, so runs never overlap and each gap
 * is the interval plus the run time.
 */
package com.dalvetec

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** Runs work on the main looper or on one background thread. */
object Dispatchers {
    /**
     * Lazy, so the Handler is made on first use from any thread, but it is always bound to the
     * main looper.
     */
    private val main by lazy { Handler(Looper.getMainLooper()) }

    /**
     * A single thread, so background blocks run one at a time in submission order; as a daemon it
     * does not keep the process alive.
     */
    val backgroundExecutor: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor { Thread(it).apply { isDaemon = true } }

    fun runOnMain(block: () -> Unit) {
        // On the main thread the block runs at once and synchronously; elsewhere it is queued
        // behind pending main-thread work.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else postToMain(block)
    }

    fun postToMain(block: () -> Unit) {
        main.post(block)
    }

    fun postDelayedToMain(delay: Duration, block: () -> Unit) {
        main.postDelayed(block, delay.inWholeMilliseconds)
    }

    fun runAfter(delay: Duration, block: () -> Unit) = postDelayedToMain(delay, block)

    fun pollAndPostToMain(delay: Long, block: () -> Unit) = postDelayedToMain(delay.milliseconds, block)

    /** Runs [block] after each [interval] for as long as it returns true. */
    fun postPollingToMain(interval: Duration, block: () -> Boolean) {
        // Example: a 1 s interval and a block that returns true, true, false runs at about 1 s, 2
        // s and 3 s, plus run times, then stops.
        postDelayedToMain(interval) { if (block()) postPollingToMain(interval, block) }
    }

    fun postPollingToMain(interval: Long, block: () -> Boolean) = postPollingToMain(interval.milliseconds, block)

    fun schedulePolling(block: () -> Unit) = postToMain(block)

    fun runOnBackground(block: () -> Unit) {
        backgroundExecutor.execute(block)
    }

    fun postToBackground(block: () -> Unit) = runOnBackground(block)

    fun scheduleOnBackground(delay: Long, block: () -> Unit) {
        backgroundExecutor.schedule(block, delay, TimeUnit.MILLISECONDS)
    }

    /** Runs [block] on the background thread after each [interval] while it returns true. */
    fun schedulePolling(interval: Long, block: () -> Boolean) {
        // If block throws, no next run is scheduled, because rescheduling happens only after block
        // returns true.
        scheduleOnBackground(interval) { if (block()) schedulePolling(interval, block) }
    }
}

/**
 * Second names for the same object.
 */
typealias TaskRunner = Dispatchers
typealias MainHandler = Dispatchers
typealias NativeHandler = Dispatchers
typealias MainExecutor = Dispatchers
typealias DelayedExecutor = Dispatchers
