package com.dalvetec

/** A queue whose expired entries [JobScheduler] has reloaded from time to time. */
interface Queued {
    fun retryPending()
}
