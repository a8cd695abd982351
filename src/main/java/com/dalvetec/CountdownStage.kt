package com.dalvetec

/**
 * Calls [listener] for the first [countdown] values emitted on [id]. Each call but the
 * last gets [id]; the last gets [EventBus.ID_NONE], once the listener is removed.
 */
class CountdownStage<T>(
    private val id: Int,
    private val listener: (Int, T, Wrapper) -> Unit,
    private var countdown: Int,
) : ActionDispatcher<T> {
    override fun readIds(): IntArray = intArrayOf(id)

    @Suppress("UNCHECKED_CAST")
    override fun dispatch(targetId: Int, data: Any?, wrapper: Wrapper) {
        if (countdown <= 0) return
        countdown--
        if (countdown == 0) {
            wrapper.inner.removeListener(id)
            listener(EventBus.ID_NONE, data as T, wrapper)
        } else {
            listener(id, data as T, wrapper)
        }
    }
}
