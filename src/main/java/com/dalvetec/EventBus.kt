/*
 * Routes requests and events between staged tasks keyed by integer ids. Modules install
 * RequestQueue handlers, one per priority, plus PairDispatcher listeners and observers into per-id
 * Buckets. dispatch sends a request to its queue, the queue's reply comes back through
 * dispatch(ChunkInfo), and emit broadcasts that status to the id's bucket. Emitting an id in
 * 0..9999 adds it to activeIds, which decides whether work runs now or waits. Until installModules
 * runs, requests and events are buffered and then replayed in arrival order, requests first.
 */
package com.dalvetec

class EventBus {
    /**
     * One RequestQueue per priority id; binding a second queue with the same priority replaces the
     * first.
     */
    private val handlers = LinkedHashMap<Int, RequestQueue<*>>()
    private val buckets = LinkedHashMap<Int, Bucket>()
    /**
     * Ids emitted so far within ID_MIN..ID_MAX; tasks run only once all their required ids are
     * here, and removeIds takes ids back out.
     */
    private val activeIds = LinkedHashSet<Int>()

    /**
     * Listener ids start at 10000, past ID_MAX, so they never collide with stage ids and emitting
     * them never marks anything active.
     */
    private var nextId = ID_MIN + 10000
    private var started = false

    /**
     * Both buffers are nulled once installModules replays them, after which started is true and
     * nothing more is buffered.
     */
    private var pendingModules: MutableList<BusRequest<*, *>>? = ArrayList()
    private var pendingEvents: MutableList<Pair<Int, Any?>>? = ArrayList()


    fun installModules(vararg modules: StageContainer) {
        for (module in modules) {
            installModule(module)
        }
        // started is set before the replay so the replayed calls run instead of being buffered
        // again.
        started = true
        pendingModules?.forEach { dispatch(it) }
        pendingModules = null
        pendingEvents?.forEach { emit(it.first, it.second) }
        pendingEvents = null
    }

    /**
     * Removes every listener registered under [id].
     */
    fun removeListener(id: Int) {
        // Drops the whole bucket, so subscriptions, listeners and observers keyed by this id all
        // go at once.
        buckets.remove(id)
    }

    fun installModule(module: StageContainer) {
        for (stage in module.stages) {
            bindHandler(module::class.simpleName, stage)
        }
        if (module.tasks.isNotEmpty()) {
            subscribeAll(*module.tasks.toTypedArray())
        }
    }

    fun bindHandler(
        moduleName: String?,
        task: TaskStage<*, *>
    ) {
        // Reports and throws if the priority is outside 0..9999, before anything is stored.
        checkId(task.priority)
        task.setLabel(moduleName)
        when (task) {
            is RequestQueue<*> -> {
                handlers[task.priority] = task
            }

            is PairDispatcher<*> -> {
                buckets.getOrPut(task.priority) { Bucket() }.listeners.add(task)
            }
        }

        // The task also becomes an observer of each id it requires, so emit can run it once the
        // last of those ids arrives.
        task.requiredIdsView?.forEach { id ->
            checkId(id)
            buckets.getOrPut(id) { Bucket() }.observers.add(task)
        }
    }

    /**
     * Adds multiple subscriptions to the bus.
     */
    fun subscribeAll(vararg subscriptions: ActionDispatcher<*>) {
        for (task in subscriptions) {
            task.readIds().forEach { id ->
                checkId(id)
                buckets.getOrPut(id) { Bucket() }.subscriptions.add(task)
            }
        }
    }

    fun unsubscribe(subscription: ActionDispatcher<*>) {
        subscription.readIds().forEach { id ->
            val bucket = buckets[id]
            if (bucket != null) {
                // Matches by identity, so an equal but distinct subscription stays registered.
                val toRemove = mutableListOf<ActionDispatcher<*>>()
                bucket.subscriptions.forEach { candidate ->
                    if (candidate === subscription) {
                        toRemove.add(candidate)
                    }
                }
                if (toRemove.isNotEmpty()) {
                    bucket.subscriptions.removeAll(toRemove)
                }
            }
        }
    }

    /**
     * Adds a lambda-based listener with a countdown of 1.
     */
    fun <T : Any> addListener(listener: (id: Int, data: T, bus: Wrapper) -> Unit): Int {
        return addListenerWithId(1, listener)
    }

    /**
     * Adds a lambda-based listener with a countdown.
     *
     * @return listener id
     */
    fun <T : Any> addListenerWithId(
        countdown: Int,
        listener: (id: Int, data: T, bus: Wrapper) -> Unit
    ): Int {
        if (nextId == ID_RESET) nextId = ID_MIN + 10000
        val id = nextId++
        val subscription = CountdownStage(id, listener, countdown)
        // The countdown subscription lives in a bucket keyed by its own id, so it is called when
        // that id is emitted and complete(id) removes it.
        val bucket = buckets.getOrPut(id) { Bucket() }
        bucket.subscriptions.add(subscription)
        return id
    }

    fun isActive(requiredId: Int): Boolean = activeIds.contains(requiredId)

    /**
     * Reports the exception before throwing it, so the failure is recorded even if a caller
     * catches it.
     */
    fun checkId(id: Int) {
        if (id !in ID_MIN..ID_MAX) {
            val exception = RuntimeException(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + id +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf(3))
            )
            ErrorReporter.report(exception)
            throw exception
        }
    }

    /**
     * Withdrawing an id makes queues and listeners that require it wait again until it is emitted
     * anew.
     */
    fun removeIds(vararg ids: Int) {
        for (item in ids) {
            activeIds.remove(item)
        }
    }

    fun runDeferred(handler: () -> Unit) {
        Dispatchers.postToMain(handler)
    }

    fun dispatch(data: BusRequest<*, *>) {
        if (!started) {
            pendingModules?.add(data)
            return
        }
        // A request picks its queue by code, which matches the priority the queue was bound under.
        val queue = handlers[data.code]
        if (queue == null) {
            LOG.logError(null, StringDecoder.decode(byteArrayOf(), byteArrayOf(3))) {
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + data
            }
            ErrorReporter.report(LogEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), data.toString()), false)
            // With no queue, the request is answered at once with a ChunkInfo for its own code
            // rather than being left unanswered.
            data.dispatch(ChunkInfo(data.code, 0, -1))
        } else if (queue.isBusy) {
            LOG.logInfo(null, StringDecoder.decode(byteArrayOf(), byteArrayOf(3))){ StringDecoder.decode(byteArrayOf(), byteArrayOf()) + queue.label + "," + data}
            // A busy queue keeps the request and can hand it back later through drain.
            queue.enqueue(data)
        } else if (queue.containsAllRequired(activeIds).not()) {
            LOG.logDebug(null, StringDecoder.decode(byteArrayOf(), byteArrayOf(3))){ StringDecoder.decode(byteArrayOf(), byteArrayOf()) + queue.label + "," + data }
            // The request waits in the queue rather than running while a required id is missing.
            queue.enqueue(data)
        } else {
            queue.process(data, Wrapper(this))
        }
    }

    /**
     * Emits the result carried by [data] and processes the next queued task, if any.
     */
    fun dispatch(data: ChunkInfo) {
        val queue = handlers[data.id]
        if (queue == null) {
            LOG.logError(null, StringDecoder.decode(byteArrayOf(), byteArrayOf(3))) {
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + data
            }
            ErrorReporter.report(LogEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), data.toString()), false)
        } else {
            // The result is broadcast before the next request is drained, so listeners see it
            // first.
            emit(data.id, data.status)
            val next = queue.drain(data, this)
            if (next != null) {
                // The drained request runs only if requirements still hold; otherwise it goes back
                // into the queue.
                if (queue.containsAllRequired(activeIds)) {
                    queue.process(next, Wrapper(this))
                } else {
                    queue.enqueue(next)
                }
            }
        }
    }

    /**
     * Broadcasts an event payload.
     */
    fun emit(targetId: Int, data: Any?) {
        if (!started) {
            pendingEvents?.add(Pair(targetId, data))
            return
        }

        // Ids outside 0..9999, such as listener ids from 10000 up, are delivered but never marked
        // active.
        if (targetId in ID_MIN..ID_MAX) {
            activeIds.add(targetId)
        }
        val bucket = buckets[targetId] ?: return
        val payload = Pair(targetId, data)
        // Satisfied listeners get dispatchPending; those still missing a required id receive the
        // payload through dispatch instead.
        for (task in bucket.listeners) {
            if (task.containsAllRequired(activeIds)) {
                task.dispatchPending(payload, Wrapper(this))
            } else {
                LOG.logDebug(null, StringDecoder.decode(byteArrayOf(), byteArrayOf())){ StringDecoder.decode(byteArrayOf(), byteArrayOf()) + task.label + "," + payload }
                task.dispatch(payload)
            }
        }
        // Run observers whose requirements are now met
        for (task in bucket.observers) {
            // Only observers holding pending work, with every required id now active, are
            // executed.
            if (task.hasPending() && task.containsAllRequired(activeIds)) {
                task.execute(Wrapper(this))
            }
        }
        // Subscriptions receive every emit of their id, with no requirement check.
        for (sub in bucket.subscriptions) {
            sub.dispatch(targetId, data, Wrapper(this))
        }
    }

    /**
     * Aliases forwarding to the methods above; complete and removeBucket both drop a whole bucket,
     * while send, require and postIds all withdraw active ids.
     */
    fun register(module: StageContainer) = installModules(module)
    fun <T : Any> register(listener: (id: Int, data: T, bus: Wrapper) -> Unit): Int = addListener(listener)
    fun <T : Any> post(listener: (id: Int, data: T, bus: Wrapper) -> Unit): Int = addListener(listener)
    fun <T : Any> postCallback(countdown: Int, listener: (id: Int, data: T, bus: Wrapper) -> Unit): Int = addListenerWithId(countdown, listener)
    fun complete(id: Int) = removeListener(id)
    fun removeBucket(id: Int) = removeListener(id)
    fun send(ids: IntArray) = removeIds(*ids)
    fun require(id: Int) = removeIds(id)
    fun postIds(ids: IntArray) = removeIds(*ids)
    fun isPending(id: Int): Boolean = isActive(id)
    fun postPairs(moduleName: String?, task: TaskStage<*, *>) = bindHandler(moduleName, task)
    fun dispatchEvent(data: ChunkInfo) = dispatch(data)

    /**
     * Lists are created on first access, so buckets made by getOrPut cost little until used.
     */
    class Bucket {

        val subscriptions by lazy {
            mutableListOf<ActionDispatcher<*>>()
        }

        val listeners by lazy {
            mutableListOf<PairDispatcher<*>>()
        }

        val observers by lazy {
            mutableListOf<TaskStage<*, *>>()
        }

        companion object {
            fun create(): Bucket {
                return Bucket()
            }
        }
    }


    companion object {
        const val ID_MIN = 0
        const val ID_MAX = 9999

        val LOG = DebugLog(EventBus::class)
        /**
         * Evaluates to -9999; addListenerWithId restarts the counter at 10000 when nextId equals
         * it.
         */
        const val ID_RESET = ID_MIN - ID_MAX
        const val ID_NONE = -1
    }
}
