package com.dalvetec

/** A subscription to the values emitted on the ids it reads. */
interface ActionDispatcher<T> {
    fun readIds(): IntArray

    fun dispatch(targetId: Int, data: Any?, wrapper: Wrapper)
}
