package com.dalvetec

/** A module that installs its stages and subscriptions on the [EventBus]. */
interface StageContainer {
    val stages: List<TaskStage<*, *>>
    val tasks: List<ActionDispatcher<*>>
}
