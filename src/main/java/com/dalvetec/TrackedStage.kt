package com.dalvetec

/** A [RequestQueue] that hands each reply to [acknowledge] once the caller has it. */
class TrackedStage<T, R>(
    code: Int,
    handler: (Int, T, Wrapper) -> Unit,
    private val acknowledge: (Int, ChunkInfo, EventBus) -> Unit,
) : RequestQueue<T>(code, handler) {
    override fun drain(reply: ChunkInfo, bus: EventBus): BusRequest<*, *>? {
        val next = super.drain(reply, bus)
        acknowledge(priority, reply, bus)
        return next
    }
}
