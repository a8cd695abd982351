/*
 * Polls a state function through a scheduler until it returns STOP; start triggers the first poll
 * immediately or after the given delay, and each CONTINUE schedules the next one an interval
 * later.
 */
package com.dalvetec

import kotlin.time.Duration
import kotlinx.atomicfu.atomic

open class Poller(
    val interval: Duration,
    private val scheduler: Scheduler,
    private val stateSource: () -> FlushResult
) {
    private val running = atomic(false)

    fun start(initialDelay: Duration? = null) {
        // Only one caller can begin the poll chain; running stays true until STOP clears it.
        if (running.compareAndSet(false, true)) {
            schedule(initialDelay)
        }
    }

    private fun schedule(delay: Duration? = null) {
        if (delay == null) {
            scheduler.runNow { poll() }
        } else {
            scheduler.runDelayed(delay) { poll() }
        }
    }

    // STOP ends polling, CONTINUE polls again after the interval; other results leave it pending.
    private fun poll() {
        when (stateSource()) {
            FlushResult.STOP -> running.value = false
            FlushResult.CONTINUE -> scheduler.runDelayed(interval) { poll() }
            else -> Unit
        }
    }
}
