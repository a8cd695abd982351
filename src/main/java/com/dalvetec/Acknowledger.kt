package com.dalvetec

/** Logs the reply a tracked stage handed back to its caller. */
object Acknowledger {
    private val logger = DebugLog(Acknowledger::class)

    fun acknowledge(code: Int, reply: ChunkInfo, bus: EventBus) {
        logger.logDebug { "$code,$reply" }
    }
}
