package com.dalvetec

/**
 * Listens to the values emitted on [code]. A value that arrives while a required id is
 * not active waits and is handed on once it is.
 */
class PairDispatcher<T>(
    code: Int,
    private val handler: (Int, T, Wrapper) -> Unit,
) : TaskStage<T, Unit>(code) {
    private val pending = ArrayDeque<Pair<Int, Any?>>()

    @Suppress("UNCHECKED_CAST")
    fun dispatchPending(payload: Pair<Int, Any?>, wrapper: Wrapper) {
        handler(payload.first, payload.second as T, wrapper)
    }

    fun dispatchPending(requiredId: Int): TaskStage<T, Unit> = require(requiredId)

    fun dispatch(payload: Pair<Int, Any?>) {
        pending.addLast(payload)
    }

    override fun hasPending(): Boolean = pending.isNotEmpty()

    override fun execute(wrapper: Wrapper) {
        while (pending.isNotEmpty()) dispatchPending(pending.removeFirst(), wrapper)
    }
}
