package com.dalvetec

/**
 * A stage registered on the [EventBus] under the code [priority]. It runs only while
 * every id it requires is active on the bus.
 */
abstract class TaskStage<T, R>(val priority: Int) {
    var label: String? = null
        private set
    private var requiredIds = IntArray(0)

    val requiredIdsView: List<Int>? get() = if (requiredIds.isEmpty()) null else requiredIds.toList()

    fun setLabel(name: String?) {
        label = name
    }

    fun require(ids: IntArray): TaskStage<T, R> {
        requiredIds += ids
        return this
    }

    fun require(id: Int): TaskStage<T, R> = require(intArrayOf(id))

    fun addIds(id: Int): TaskStage<T, R> = require(id)

    fun containsAllRequired(activeIds: Set<Int>): Boolean = requiredIds.all { it in activeIds }

    /** True when work waits for the required ids. */
    abstract fun hasPending(): Boolean

    /** Runs the work that waited for the required ids. */
    abstract fun execute(wrapper: Wrapper)
}
