package com.dalvetec

/** Helpers for the ad requests. */
object WrapperHelper {
    /** Reloads the expired entries of the ad queues before a request. */
    fun prepare() = JobScheduler.tasks.forEach { it.retryPending() }

    /** A short code for an ad unit id. */
    fun codeOf(id: String): String = CodecUtils.crc32(id).toString(16)
}
