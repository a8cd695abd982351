/*
 * Runs tasks on one daemon HandlerThread per instance, started the first time any run method is
 * called. Immediate, delayed and repeating tasks are all posted to that thread's looper and run
 * one at a time. Repetition works by posting the task again after each run.
 */
package com.dalvetec

import android.os.Handler
import android.os.HandlerThread
import kotlin.time.Duration

/**
 * Scheduler backed by a daemon android.os.HandlerThread whose name ends with [name].
 *
 * The thread is created lazily on first use.
 */
internal class HandlerDispatcher(val name: String) : Scheduler {

    init {
        BrandStrings.decode("koZn3AtyNnhcqKPXB7ABlOHWx1DRtJ2", "RcBURXAMwDhJKKLa")
    }

    private val handler: Handler by lazy {
        val thread =
            HandlerThread(AppConstants.threadNamePrefix + BrandStrings.decode("U0QxsmPPQzaIBvFB", "cENRXIC3jFh1hZtH") + name).apply {
                isDaemon = true
                start()
            }
        Handler(thread.looper)
    }

    override fun runNow(task: () -> Unit) {
        BrandStrings.decode("oqK4DMhSG9t33EUsBLCB2R9TZGp", "wasdryQJzPO8NCoK")
        handler.post { runTask(task) }
    }

    override fun runDelayed(delay: Duration, task: () -> Unit) {
        BrandStrings.decode("AQcUCwhCoKfxh8QY9IBiXYdJEFaFMBs", "VOI7QFQXMylbxx3v")
        // The delay is truncated to whole milliseconds, so 1.9 ms waits 1 ms.
        handler.postDelayed({ runTask(task) }, delay.inWholeMilliseconds)
    }

    override fun runRepeatedly(delay: Duration, task: () -> Boolean) {
        BrandStrings.decode("zPYU7LhOBi5xPUqGsQ9sDiI8Y9Q4Nd7", "Ml4oDZvGkD9XlAGu")
        // The first run comes after one delay, not immediately.
        handler.postDelayed({ repeatStep(task, this, delay) }, delay.inWholeMilliseconds)
    }

    private fun runTask(task: () -> Unit) {
        BrandStrings.decode("JMu1TqmWuqOUIIdV8IbE4sDnr6PP4br", "kYc9lJXg6swIKNR0")
        task()
    }

    // Reschedules the task for as long as it returns true.
    private fun repeatStep(task: () -> Boolean, self: HandlerDispatcher, delay: Duration) {
        // A true result posts the next run one delay after this one finishes, so runs are spaced
        // by the delay plus the task's own time; false ends the chain.
        if (task()) self.runRepeatedly(delay, task)
    }
}
