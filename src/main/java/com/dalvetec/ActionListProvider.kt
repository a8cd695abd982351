/*
 * Runs a SyncTaskRunner, built with a new SettingsProvider and the caller's baseCode, that routes
 * each ad event code to a handler through a fixed stage table. Its transport comes from the shared
 * SettingsProvider.config and it declares no tasks. Each stage pairs a code from codeFor with its
 * handler, whether enqueue, start, response, success, failure, error or completion.
 */
package com.dalvetec

class ActionListProvider(baseCode: Int) : SyncTaskRunner(
    adProvider = SettingsProvider(),
    tag = ByteStrings.decode(byteArrayOf(54), byteArrayOf(3)),
    baseCode = baseCode
), StageContainer {
    /**
     * This is a getter, so each read returns whatever SettingsProvider.config holds at that moment
     * rather than a value captured at construction.
     */
    override val transport: RetryQueue
        get() = SettingsProvider.config

    override val tasks: List<ActionDispatcher<*>>
        get() = emptyList()

    /**
     * This getter builds a new list and new stage objects on every read. Only the ENQUEUE and
     * START stages carry a require on ActionType.READY.ordinal.
     */
    override val stages: List<TaskStage<*, *>>
        get() = listOf(
            RequestQueue<Outcome>(codeFor(AdEventType.ENQUEUE)) { code, action, params ->
                enqueue(code, action, params)
            }.require(ActionType.READY.ordinal),
            PairDispatcher<Pair<TimedCache, Throwable>>(codeFor(AdEventType.FAILURE)) { code, pair, params ->
                onFailure(code, pair, params)
            },
            PairDispatcher<Pair<TimedCache, Any?>>(codeFor(AdEventType.SUCCESS)) { code, pair, params ->
                onSuccess(code, pair, params)
            },
            PairDispatcher<PendingRequest>(codeFor(AdEventType.START)) { code, request, params ->
                start(code, request, params)
            }.require(ActionType.READY.ordinal),
            PairDispatcher<Pair<TimedCache, Throwable>>(codeFor(AdEventType.ERROR)) { code, pair, params ->
                finishWithError(code, pair, params)
            },
            PairDispatcher<Pair<TimedCache, ReportEntry>>(codeFor(AdEventType.RESPONSE)) { code, pair, params ->
                onResponse(code, pair, params)
            },
            PairDispatcher<TimedCache>(codeFor(AdEventType.COMPLETE)) { code, item, params ->
                completeTask(code, item, params)
            }
        )
}
