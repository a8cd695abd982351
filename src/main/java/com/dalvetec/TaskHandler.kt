package com.dalvetec

/** Work that can be called off. */
interface TaskHandler {
    fun cancel()
}
