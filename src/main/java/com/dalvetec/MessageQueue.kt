package com.dalvetec

/** The session's stages for queued messages; the first commit serves no such message, so it adds none. */
class MessageQueue {
    fun register(stages: MutableList<TaskStage<*, *>>) {}
}
