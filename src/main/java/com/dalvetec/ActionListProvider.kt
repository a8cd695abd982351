package com.dalvetec

class ActionListProvider(baseCode: Int) : SyncTaskRunner(
    storage = SettingsProvider(),
    prefixTag = ByteStrings.decode(byteArrayOf(54), byteArrayOf(3)),
    startTaskCode = baseCode
), StageContainer {
    override val transport: RetryQueue
        get() = SettingsProvider.config

    override val tasks: List<ActionDispatcher<*>>
        get() = emptyList()

    override val stages: List<TaskStage<*, *>>
        get() = listOf(
            RequestQueue(codeFor(AdEventType.ENQUEUE)) { code, action, params ->
                enqueue(code, action, params)
            }.require(ActionType.READY.ordinal),
            PairDispatcher(codeFor(AdEventType.FAILURE)) { code, pair, params ->
                onFailure(code, pair, params)
            },
            PairDispatcher(codeFor(AdEventType.SUCCESS)) { code, pair, params ->
                onSuccess(code, pair, params)
            },
            PairDispatcher(codeFor(AdEventType.START)) { code, request, params ->
                start(code, request, params)
            }.require(ActionType.READY.ordinal),
            PairDispatcher(codeFor(AdEventType.ERROR)) { code, pair, params ->
                finishWithError(code, pair, params)
            },
            PairDispatcher(codeFor(AdEventType.RESPONSE)) { code, pair, params ->
                onResponse(code, pair, params)
            },
            PairDispatcher(codeFor(AdEventType.COMPLETE)) { code, item, params ->
                completeTask(code, item, params)
            }
        )
}
