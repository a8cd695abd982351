package com.dalvetec

/**
 * Serves the requests posted on its code one at a time: [handler] gets the request's
 * message, and the reply posted on the code goes back to the request's callback.
 */
open class RequestQueue<T>(
    code: Int,
    private val handler: (Int, T, Wrapper) -> Unit,
) : TaskStage<T, Any?>(code) {
    private val waiting = ArrayDeque<BusRequest<*, *>>()
    private var current: BusRequest<*, *>? = null

    val isBusy: Boolean get() = current != null

    fun enqueue(data: BusRequest<*, *>) {
        waiting.addLast(data)
    }

    @Suppress("UNCHECKED_CAST")
    fun process(data: BusRequest<*, *>, wrapper: Wrapper) {
        current = data
        handler(data.code, data.message as T, wrapper)
    }

    /** Hands [reply] to the request being served and returns the next waiting one. */
    open fun drain(reply: ChunkInfo, bus: EventBus): BusRequest<*, *>? {
        val served = current
        current = null
        served?.dispatch(reply)
        return waiting.removeFirstOrNull()
    }

    override fun hasPending(): Boolean = !isBusy && waiting.isNotEmpty()

    override fun execute(wrapper: Wrapper) {
        waiting.removeFirstOrNull()?.let { process(it, wrapper) }
    }
}

typealias StageDispatcher<T> = RequestQueue<T>
