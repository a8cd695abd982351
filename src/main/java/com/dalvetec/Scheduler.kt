package com.dalvetec

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** Runs work now, after a delay, or again and again while it returns true. */
interface Scheduler {
    fun runNow(block: () -> Unit)

    fun runDelayed(delay: Duration, block: () -> Unit): Unit = runDelayed(delay.inWholeMilliseconds, block)
    fun runDelayed(delay: Long, block: () -> Unit): Unit = runDelayed(delay.milliseconds, block)

    fun runRepeatedly(delay: Duration, block: () -> Boolean): Unit = runRepeatedly(delay.inWholeMilliseconds, block)
    fun runRepeatedly(delay: Long, block: () -> Boolean): Unit = runRepeatedly(delay.milliseconds, block)
}
