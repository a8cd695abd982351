/*
 * Runs submitted tasks one at a time, in submission order, on the shared background executor.
 * execute queues a task and hands this runnable to the executor only when it is not already
 * scheduled, and run drains the queue. The delayed and repeating variants wait on the background
 * executor, then pass through execute, so they keep the same serial order. execute takes the read
 * lock, which lets producers add concurrently, while run takes the write lock for each decision.
 */
package com.dalvetec

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlin.time.Duration

internal class SerialExecutor : Scheduler, Runnable {
    private val tasks = LinkedBlockingQueue<Runnable>()
    private val scheduled = AtomicBoolean(false)
    private val lock = ReentrantReadWriteLock()

    // Drains queued tasks, handing the rest back to the executor after a batch.
    override fun run() {
        var consecutiveTasks = 0
        while (true) {
            // The write lock keeps the empty check and the flag reset from interleaving with an
            // add; otherwise a task could be left queued with nothing scheduled.
            lock.write {
                val task = if (tasks.isEmpty()) {
                    scheduled.set(false)
                    null
                } else if (consecutiveTasks + 1 > MAX_DRAIN_BATCH) {
                    Dispatchers.backgroundExecutor.execute(this)
                    null
                } else {
                    ++consecutiveTasks
                    tasks.poll()
                }
                task
            }?.run() ?: return
        }
    }

    fun execute(command: Runnable) {
        lock.readLock().withLock {
            tasks.add(command)
            if (scheduled.compareAndSet(false, true)) {
                Dispatchers.backgroundExecutor.execute(this)
            }
        }
    }

    override fun runNow(block: () -> Unit) {
        execute { block() }
    }

    override fun runDelayed(delay: Duration, block: () -> Unit) {
        Dispatchers.backgroundExecutor.schedule({
            execute { block() }
        }, delay.inWholeMilliseconds, TimeUnit.MILLISECONDS)
    }

    /**
     * Repeats only while block returns true; each new delay starts after the previous run
     * finishes.
     */
    override fun runRepeatedly(delay: Duration, block: () -> Boolean) {
        Dispatchers.backgroundExecutor.schedule({
            execute {
                if (block()) {
                    runRepeatedly(delay, block)
                }
            }
        }, delay.inWholeMilliseconds, TimeUnit.MILLISECONDS)
    }

    companion object {
        const val MAX_DRAIN_BATCH = 5
    }
}
