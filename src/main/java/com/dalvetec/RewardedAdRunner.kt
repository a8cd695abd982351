/*
 * Runs rewarded ads as a SyncTaskRunner over a LazyAdProvider, with LazyAdProvider.getInstance()
 * as its transport. Its stages install one bus stage per ad event code: a RequestQueue for REQUEST
 * and a PairDispatcher for each of FAILED, SUCCESS, START, FINISH_ERROR, ONE_RESPONSE, FINISH and
 * COMPLETE. REQUEST and START wait until the PRIMARY id is active. FINISH only marks the cache
 * consumed, and COMPLETE reads that mark to answer the caller.
 */
package com.dalvetec

internal class RewardedAdRunner(
    code: Int
) : SyncTaskRunner(
    LazyAdProvider(),
    ByteStrings.decode(byteArrayOf(), byteArrayOf()),
    code
), StageContainer {

    /**
     * Empty, so the runner installs only its stages and no subscriptions.
     */
    override val tasks: List<ActionDispatcher<*>> get() = listOf()

    override val transport: RetryQueue? get() {
        return LazyAdProvider.getInstance()
    }

    private fun finishWith(code: Int, cache: TimedCache, result: ActivityResult) {
        cache.markConsumed()
    }

    /**
     * Logs the provider name, reports the show with the unit name, the entry's source and tag
     * (empty when there is no entry) and the time since the cache was created, answers the waiting
     * caller, and finally calls require(code) on result.inner.
     */
    override fun completeTask(code: Int, cache: TimedCache, result: ActivityResult) {
        logger.logDebug {
            ByteStrings.decode(byteArrayOf(), byteArrayOf()) + adProvider.name
        }
        val entry = cache.entry
        AdReporter.report(
            ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()),
            cache.config,
            mutableMapOf(
                ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()) to cache.adInfo.getUnitName(),
                ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()) to (entry?.source ?: ""),
                ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()) to (entry?.tag ?: ""),
                ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()) to cache.elapsedSinceCreated()
            )
        )
        // remove takes the callback out of callbacks, so a second COMPLETE for the same cache id
        // finds none and answers nobody.
        val callback = callbacks.remove(cache.id())?.callback
        if (callback != null) {
            // A consumed cache gives status 1 with the Extensions.cancelled text and counts a
            // failure; an unconsumed one gives status 0 with the Extensions.failed text.
            val status = if (cache.isConsumed) 1 else 0
            callback.invoke(
                status,
                ResourceLookup.lookup(if (status != 0) Extensions.cancelled else Extensions.failed),
                ""
            )
            if (status != 0) {
                EventCounters.getLazyInstance().recordFailure()
            }
        }
        result.inner.require(code)
    }

    /**
     * A getter, so each read builds new stage objects.
     */
    override val stages: List<TaskStage<*, *>> get() {
        val requestStage = StageDispatcher(
            codeFor(AdEventType.REQUEST),
            this::onRequest
        ).addIds(ActionType.PRIMARY.ordinal)
        val failedStage = PairDispatcher(
            codeFor(AdEventType.FAILED),
            this::onFailed
        )
        val successStage = PairDispatcher(
            codeFor(AdEventType.SUCCESS),
            this::onSuccess
        )
        val startStage = PairDispatcher(
            codeFor(AdEventType.START),
            this::onStart
        ).addIds(ActionType.PRIMARY.ordinal)

        val finishErrorStage = PairDispatcher(
            codeFor(AdEventType.FINISH_ERROR),
            this::onFinishError
        )
        val responseStage = PairDispatcher(
            codeFor(AdEventType.ONE_RESPONSE),
            this::onOneResponse
        )
        val finishStage = PairDispatcher(
            codeFor(AdEventType.FINISH),
            this::finishWith
        )
        val completeStage = PairDispatcher(
            codeFor(AdEventType.COMPLETE),
            this::completeTask
        )
        return listOf(
            requestStage,
            failedStage,
            successStage,
            startStage,
            finishErrorStage,
            responseStage,
            finishStage,
            completeStage
        )
    }
}
