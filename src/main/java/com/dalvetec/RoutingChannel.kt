package com.dalvetec

/**
 * A slot that a [RetryQueue] preloads through one of its providers. Load results go to the
 * queue (on [eventOffset], as READY or FAILED); once the channel is handed to a task
 * ([delegate]) the show events go to that task, and the end of the show to the queue.
 */
class RoutingChannel(queueId: Int, ttl: Int, val sourceTag: String, val label: String) : AdSlot(queueId, ttl) {
    override val adInfo = AdUnitInfo("", label, sourceTag)

    /** The task that shows this channel's ad; it holds the channel as its loaded value. */
    var delegate: AdSlot? = null
        set(value) {
            field = value
            value?.store(this)
        }

    fun isAdRetrieveEnable(isHit: Boolean = false): Boolean = isValid(isHit)

    fun onResult(extra: Any?) {
        store(extra ?: true)
    }

    fun logError(e: Throwable, count: Int, key: String) {
        ErrorReporter.report(LogEvent(key, sourceTag, count, e))
    }

    override fun dispatchEvent(eventType: AdEventType, data: Any?) {
        when (eventType) {
            AdEventType.SUCCESS -> toQueue(AdEventType.READY, data)
            AdEventType.FAILED -> toQueue(AdEventType.FAILED, data)
            else -> {
                delegate?.dispatchEvent(eventType, data)
                if (eventType == AdEventType.COMPLETE || eventType == AdEventType.ERROR) toQueue(AdEventType.FINISHED, data)
            }
        }
    }

    private fun toQueue(type: AdEventType, data: Any?) {
        PendingResultRegistry.postValue(eventOffset, Triple(type, this, data), true)
    }
}
