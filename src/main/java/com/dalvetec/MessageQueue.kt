package com.dalvetec

/** The session's stages for queued messages; this SDK serves no such message, so it adds none. */
class MessageQueue {
    fun register(stages: MutableList<TaskStage<*, *>>) {}
}
