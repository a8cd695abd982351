/*
 * Counts failures in an atomic counter held by one lazily made shared instance.
 */
package com.dalvetec

import kotlinx.atomicfu.atomic

/** Counts the events recorded through [recordFailure]. */
class EventCounters {
    val failures = atomic(0)

    fun recordFailure() {
        failures.incrementAndGet()
    }

    companion object {
        /**
         * Made once, on the first getLazyInstance call, even when threads race.
         */
        private val lazyInstance = lazy { EventCounters() }

        fun getLazyInstance(): EventCounters = lazyInstance.value
    }
}
