package com.dalvetec

/** A request posted on [code] with its [message]; the reply goes to [callback]. */
open class BusRequest<T, R>(
    val code: Int,
    val message: T,
    private val callback: ((Int, String, R) -> Unit)?,
) {
    @Suppress("UNCHECKED_CAST")
    fun dispatch(reply: ChunkInfo) {
        callback?.invoke(reply.status, ErrorReporter.format(reply.kind), reply.payload as R)
    }

    override fun toString(): String = "$code,$message"
}
