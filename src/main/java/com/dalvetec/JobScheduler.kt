package com.dalvetec

import kotlin.time.Duration.Companion.minutes

/** Hands out the bus ids of the ad queues and reloads their expired entries every minute. */
object JobScheduler {
    val tasks = mutableListOf<Queued>()

    // Above the runners' codes (1000 and 1100 up) and the ActionType ordinals.
    private var nextId = 2000

    private val poller = Poller(1.minutes, MainThreadScheduler.instance) {
        tasks.forEach { it.retryPending() }
        FlushResult.CONTINUE
    }

    fun allocateId(): Int = nextId++

    fun scheduleFlush() = poller.start(poller.interval)
}
