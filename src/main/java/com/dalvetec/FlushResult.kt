package com.dalvetec

/** What a [Poller] does after a poll. */
enum class FlushResult {
    STOP, CONTINUE
}
