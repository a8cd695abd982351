/*
 * Runs one request loop per AdProvider slot and hands loaded results to callers of scheduleSend.
 * drainQueue submits each slot's request. Events come back through the PairDispatcher stage to
 * onEvent, which retries failures after five seconds and re-requests after FINISHED. On READY,
 * onEvent answers the oldest waiting request id or stores the channel in pending. scheduleSend
 * takes a retrievable channel from pending or waits for one. The constructor registers the queue
 * with PendingResultRegistry.eventBus and JobScheduler.tasks.
 */
package com.dalvetec

import io.github.aakira.napier.Napier
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class RetryQueue(private val name: String, slots: List<Slot>) : StageContainer, Queued {

    /**
     * This id is shared by the PairDispatcher stage and every RoutingChannel built in sendEntry,
     * so events from this queue's requests are routed back to onEvent.
     */
    private val sessionId = JobScheduler.allocateId()

    data class Slot(val adProvider: AdProvider, val ttl: Int) {
        val key: AdProvider get() = adProvider

        override fun toString(): String =
            StringCipher.decode(byteArrayOf(), byteArrayOf()) + key +
                StringCipher.codec.decode(byteArrayOf(), byteArrayOf(3)) + ttl + ")"

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Slot) {
                return false
            }
            return if (key != other.key) false else ttl == other.ttl
        }

        // Uses the same fields as equals; for example, a key hash of 2 and a ttl of 10 gives 72.
        override fun hashCode(): Int = (0 + key.hashCode()) * 31 + ttl
    }

    override val tasks: List<com.dalvetec.ActionDispatcher<*>> get() = emptyList()

    override val stages: List<com.dalvetec.TaskStage<*, *>> get() =
        listOf(PairDispatcher(sessionId, ::onEvent))

    /**
     * Keyed by provider name in slot order. If a name repeats, it keeps its first position but
     * takes the later slot's value.
     */
    private val entries: LinkedHashMap<String, Slot> = LinkedHashMap<String, Slot>(slots.size)

    init {
        PendingResultRegistry.eventBus.register(this)
        JobScheduler.tasks.add(this)
        for (slot in slots) {
            entries.put(slot.key.name, slot)
        }
    }

    private val firstKey: String? = slots.getOrNull(0)?.key?.name
    private val pending: LinkedHashMap<String, RoutingChannel> =
        LinkedHashMap<String, RoutingChannel>()
    private val failureCounts: MutableMap<String, Int> = mutableMapOf()
    private val delayedIds: LinkedHashSet<Int> = LinkedHashSet<Int>()

    /**
     * Always false while AdConfig.enabledFlag is set. Otherwise it is true when any slot's
     * provider is ready, and false for an empty queue.
     */
    fun canRetry(): Boolean {
        if (AdConfig.enabledFlag.value) {
            return false
        }
        return entries.any { retrieval ->
            retrieval.value.key.isReady
        }
    }

    /**
     * A stored channel that can no longer be retrieved triggers a fresh request for its source.
     * The stale entry stays in pending until that source's next READY replaces it.
     */
    override fun retryPending() {
        for ((k, value) in pending.entries) {
            if (!value.isAdRetrieveEnable(true)) {
                retryKey(k)
            }
        }
    }

    fun drainQueue() {
        for (i in entries.entries.withIndex()) {
            val index: Int = i.index
            val entry: MutableMap.MutableEntry<String, Slot> = i.value
            // The first slot is requested at once. Slot i after it waits (i + 1) * 3 seconds, so
            // the second slot waits 6 seconds and the third waits 9.
            if (index == 0) {
                Napier.d(tag = RetryQueue::class.simpleName) {
                    StringCipher.decode(byteArrayOf(), byteArrayOf()) + entry.key
                }
                sendEntry(entry.key, entry.value)
            } else {
                Dispatchers.postDelayedToMain(((index + 1) * 3).toDuration(DurationUnit.SECONDS)) {
                    Napier.d(tag = RetryQueue::class.simpleName) {
                        StringCipher.decode(byteArrayOf(), byteArrayOf()) + entry.key
                    }
                    sendEntry(entry.key, entry.value)
                }
            }
        }
        JobScheduler.scheduleFlush()
    }

    fun dispatchTo(target: AdSlot, channel: RoutingChannel) {
        val sourceTag: String = channel.sourceTag
        // A channel whose source tag matches no slot is answered with UNAVAILABLE on the target
        // instead of being resubmitted.
        val retrieval: Slot = entries[sourceTag] ?: run {
            target.dispatchEvent(
                AdEventType.UNAVAILABLE,
                Exception(StringCipher.codec.decode(byteArrayOf(), byteArrayOf()) + sourceTag)
            )
            return
        }
        retrieval.key.resubmit(channel)
    }

    fun dispatch(target: AdSlot, channel: RoutingChannel) = dispatchTo(target, channel)

    fun bind(channel: RoutingChannel, target: AdSlot) = enqueue(channel, target)

    fun retryAfter(waitMillis: Long, requestId: Int) = scheduleSend(waitMillis, requestId)

    private fun retryKey(sourceTag: String) {
        entries[sourceTag]?.let { sendEntry(sourceTag, it) }
    }

    fun enqueue(channel: RoutingChannel, target: AdSlot) {
        // Setting the delegate is what lets a later FINISHED event for this channel reach the
        // target.
        channel.delegate = target
        RetryReporter.report(
            StringCipher.codec.decode(byteArrayOf(), byteArrayOf()),
            target.getRetrieval(),
            mutableMapOf(StringCipher.codec.decode(byteArrayOf(), byteArrayOf()) to channel.sourceTag)
        )
        Napier.i(tag = RetryQueue::class.simpleName) {
            StringCipher.decode(byteArrayOf(), byteArrayOf()) + channel.sourceTag +
                StringCipher.codec.decode(byteArrayOf(), byteArrayOf(3)) + channel.label
        }
    }

    private fun sendEntry(sourceTag: String, slot: Slot) {
        slot.key.submit(RoutingChannel(sessionId, slot.ttl, sourceTag, name))
    }

    private fun onEvent(
        id: Int,
        event: Triple<AdEventType, RoutingChannel, Any?>,
        token: com.dalvetec.PermissionToken
    ) {
        val type: AdEventType = event.first
        val channel: RoutingChannel = event.second
        val extra: Any? = event.third
        val sourceTag: String = channel.sourceTag
        when (type) {
            AdEventType.FAILED -> {
                val retrieval: Slot? = entries[sourceTag]
                // Counts are kept per source and cleared by READY, so logging happens on the 1st,
                // 51st and 101st failure in a row.
                val count: Int = (failureCounts[sourceTag] ?: 0) + 1
                failureCounts[sourceTag] = count
                // Only every 50th consecutive failure of a source is logged and reported.
                if (count % 50 == 1) {
                    val e: Throwable = extra as Throwable
                    Napier.e(e, StringCipher.codec.decode(byteArrayOf(), byteArrayOf(3))) {
                        StringCipher.decode(byteArrayOf(), byteArrayOf()) + sourceTag +
                            StringCipher.codec.decode(byteArrayOf(), byteArrayOf(3)) + channel.label
                    }
                    channel.logError(e, count, retrieval!!.key.key())
                }
                // Every failure, whether logged or not, re-requests the same slot five seconds
                // later.
                Dispatchers.postDelayedToMain(5.0.toDuration(DurationUnit.SECONDS)) {
                    sendEntry(sourceTag, retrieval!!)
                }
            }

            AdEventType.READY -> {
                failureCounts.remove(sourceTag)
                channel.onResult(extra)
                // delayedIds keeps insertion order, so this is the oldest request id from
                // scheduleSend that is still waiting.
                val nextSessionId: Int? = delayedIds.iterator().let {
                    if (it.hasNext()) it.next() else null
                }
                Napier.i(tag = RetryQueue::class.simpleName) {
                    StringCipher.decode(byteArrayOf(), byteArrayOf()) + sourceTag +
                        StringCipher.codec.decode(byteArrayOf(), byteArrayOf(3)) + channel.label +
                        StringCipher.codec.decode(byteArrayOf(), byteArrayOf()) + nextSessionId
                }
                // Hand the result to a waiting request if there is one, otherwise keep it for later.
                if (nextSessionId == null) {
                    pending[sourceTag] = channel
                } else {
                    // Removing the id first means the timeout posted by scheduleSend finds it gone
                    // and does not also post null.
                    delayedIds.remove(nextSessionId)
                    PendingResultRegistry.postValue(nextSessionId, channel, true)
                }
            }

            AdEventType.FINISHED -> {
                channel.delegate?.dispatchEvent(type, extra)
                Dispatchers.postToMain {
                    retryKey(sourceTag)
                }
            }

            else -> {}
        }
    }

    /**
     * Answers request i through PendingResultRegistry.postValue. It answers with a stored channel
     * at once if one is available, or with null at once when no channel is available and l is zero
     * or less. Otherwise it waits l milliseconds for a READY. For example, l = 2000 adds i to
     * delayedIds and posts null two seconds later only if i is still there.
     */
    fun scheduleSend(l: Long, i: Int) {
        if (!canRetry()) {
            PendingResultRegistry.postValue(i, null, true)
            return
        }

        // Prefers the first slot's stored channel, then the first retrievable channel in pending's
        // insertion order.
        val h: RoutingChannel =
            firstKey?.let { pending[it]?.takeIf { channel -> channel.isAdRetrieveEnable() } } ?: run {
                pending.entries.firstNotNullOfOrNull { entry ->
                    entry.value.takeIf { channel ->
                        channel.isAdRetrieveEnable()
                    }
                }
            }
            ?: run {
                if (l <= 0L) {
                    PendingResultRegistry.postValue(i, null, true)
                } else {
                    delayedIds.add(i)
                    Dispatchers.postDelayedToMain(l.toDuration(DurationUnit.MILLISECONDS)) {
                        if (delayedIds.remove(i)) {
                            PendingResultRegistry.postValue(i, null, true)
                        }
                    }
                }
                return
            }

        // Taking the channel out of pending gives each stored result to only one request.
        pending.remove(h.sourceTag)
        PendingResultRegistry.postValue(i, h, true)
    }
}
