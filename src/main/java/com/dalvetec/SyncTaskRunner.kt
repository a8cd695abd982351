/*
 * Loads and shows tasks for one ad provider, talking to callers through EventDispatcher2 messages
 * on requestCode. runRequest builds a TimedCache, hands it to the provider and gives it 60 seconds
 * to load. onSuccess, onFailure and the load timeout then either reply with the loaded task or
 * send it through the retry queue in finish. start asks for a loaded task on the same code, stores
 * the caller's callback under the task key and routes the task by its channel type. onResponse,
 * onClosed, finishWithError and a 180-second timer then settle that callback; activeTasks,
 * callbacks and currentTask are the state these paths share.
 */
package com.dalvetec

import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Subclasses supply transport and may override start, shouldRetry, onClosed and completeTask; the
 * entry points at the end all delegate to the methods above them.
 */
abstract class SyncTaskRunner(
    val adProvider: AdProvider,
    private val tag: String,
    private val baseCode: Int,
) : TaskHandler {

    val logger = DebugLog(this::class)
    /**
     * start posts its request on this code and runRequest, onSuccess and finish reply on it, so
     * the asking and answering sides meet here.
     */
    private val requestCode = codeFor(AdEventType.REQUEST)
    val fallbackCode = codeFor(AdEventType.FALLBACK)

    /**
     * A loaded task kept for later: set when a load finishes with enabled false, and handed out
     * and cleared by runRequest when asked with flag true.
     */
    private var currentTask: TimedCache? = null
    /**
     * Keys of tasks still loading, used as a one-shot guard: onSuccess, the load timeout and
     * onFailure (through finish) act only if their remove call still finds the key.
     */
    private val activeTasks = mutableSetOf<String>()
    /**
     * Caller callbacks by task key; an entry leaves the map when onClosed, finishWithError or the
     * show timeout removes it.
     */
    val callbacks = mutableMapOf<String, CallbackEntry>()

    /**
     * flag is passed into the new TimedCache and decides whether runRequest hands back a valid
     * cached task or only confirms it.
     */
    open class Outcome(val flag: Boolean)

    /**
     * Always carries flag true; retryable requests skip the ActivityResultHook begin/end pair in
     * start.
     */
    open class PendingRequest(
        val name: String,
        var callback: (Int, String, String) -> Unit,
        val retryable: Boolean = false,
    ) : Outcome(true)

    /**
     * active starts false and is set by onResponse, which stops scheduleTimeout from failing the
     * callback.
     */
    data class CallbackEntry(
        val callback: (Int, String, String) -> Unit,
        var active: Boolean,
    )

    /**
     * Only when a cached task exists but fails isValid(true) does this post a request on
     * requestCode with flag false.
     */
    override fun cancel() {
        val task = currentTask
        if (task != null && !task.isValid(true)) {
            EventDispatcher2.post(BusRequest<Outcome, Any?>(requestCode, Outcome(false), null))
        }
    }

    open fun start(resultCode: Int, request: PendingRequest, result: ActivityResult) {
        logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + adProvider.label() }
        // When the app-wide flag is set, the caller gets success code 1 at once and nothing is
        // requested or shown.
        if (AppState.initializedFlag.value) {
            logger.logDebug {
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + adProvider.label() +
                    StringDecoder.instance.decode(byteArrayOf(), byteArrayOf(3))
            }
            request.callback.invoke(1, ResourceLookup.messageFor(ErrorCode.SUCCESS), "")
            return
        }

        // Paired with the end call at the top of the reply handler, so the hook closes whether the
        // reply succeeds or fails.
        if (!request.retryable) ActivityResultHook.begin()

        EventDispatcher2.request(requestCode, request) { status: Int, _: String, data: Any? ->
            if (!request.retryable) ActivityResultHook.end()
            // Any status other than 1, such as the 0 sent by finish when no channel arrives, fails
            // the caller with code 0.
            if (status != 1) {
                request.callback.invoke(0, ResourceLookup.messageFor(ErrorCode.FAILURE), "")
                return@request
            }
            // A successful reply carries the task as its data.
            val task = data as TimedCache
            // The base shouldRetry returns false; if an override returns true, no callback is
            // stored and no timeout is armed.
            if (shouldRetry(task, request)) return@request
            task.stateRef.value = task.ShowRequest(request.name)
            // Registered inactive, so the 180-second timer fails it unless onResponse marks it
            // active first.
            callbacks[task.key()] = CallbackEntry(request.callback, false)
            // A RoutingChannel goes through the retry queue, a Token is attached by the provider,
            // and any other channel detaches the task.
            when (val channel = task.channel()) {
                is RoutingChannel -> retryQueue()!!.dispatch(task, channel)
                is Token -> adProvider.attach(task, channel)
                else -> adProvider.detach(task)
            }
            scheduleTimeout(task.key())
        }
    }

    /**
     * When this is null, finish resolves its pending handler immediately instead of scheduling a
     * retry.
     */
    abstract val transport: RetryQueue?
    fun retryQueue(): RetryQueue? = transport

    /**
     * Codes are offset by baseCode; for example, with baseCode 500 an event type of ordinal 2 maps
     * to 502.
     */
    fun codeFor(type: AdEventType): Int = type.ordinal + baseCode

    fun onSuccess(resultCode: Int, payload: Pair<TimedCache, Any?>, result: ActivityResult) {
        val task = payload.first
        logger.logDebug {
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + adProvider.label() +
                StringDecoder.instance.decode(byteArrayOf(), byteArrayOf(3)) + task.enabled
        }
        // Only the first of onSuccess, the load timeout or finish to remove the key replies; later
        // arrivals just send the result code.
        if (activeTasks.remove(task.key())) {
            val debugInfo: MutableMap<String, String?> = mutableMapOf()
            AdReporter.report(StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()), task.config, debugInfo)
            task.setActive(payload.second)
            // A task with enabled false is parked in currentTask and the reply carries an empty
            // string; otherwise the reply carries the task itself.
            if (!task.enabled) {
                currentTask = task
                EventDispatcher2.reply(requestCode, 1, ErrorCode.SUCCESS.ordinal, "")
            } else {
                EventDispatcher2.reply(requestCode, 1, ErrorCode.SUCCESS.ordinal, task)
            }
        }
        // Sent whether or not the guard matched, so every call answers its result code.
        result.inner.send(intArrayOf(resultCode))
    }

    /**
     * Reports placement, the last report's source and tag and the task details, then settles the
     * caller's callback with success.
     */
    open fun onClosed(resultCode: Int, task: TimedCache, result: ActivityResult) {
        logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + adProvider.label() }
        val report = task.lastReport()
        AdReporter.report(StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()), task.config, mutableMapOf(
            StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) to task.entry().placement,
            StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) to (report?.source ?: ""),
            StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) to (report?.tag ?: ""),
            StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) to task.details(),
        ))
        // Removing the entry first means a later show timeout finds nothing and does not fail this
        // callback too.
        val callbackEntry = callbacks.remove(task.key())
        callbackEntry?.callback?.invoke(1, ResourceLookup.messageFor(ErrorCode.SUCCESS), "")
        result.inner.send(intArrayOf(resultCode))
    }

    fun runRequest(resultCode: Int, request: Outcome, result: ActivityResult) {
        WrapperHelper.prepare()
        logger.logDebug {
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + adProvider.label() + "," + request.flag
        }
        // Replies on the caller's resultCode, not requestCode, with an empty payload.
        if (AppState.initializedFlag.value) {
            logger.logDebug {
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + adProvider.label() +
                    StringDecoder.instance.decode(byteArrayOf(), byteArrayOf(3))
            }
            EventDispatcher2.reply(resultCode, 1, ErrorCode.SUCCESS.ordinal, "")
            return
        }

        // A valid cached task is reused: flag true hands it over and clears currentTask so it is
        // not given out twice, flag false only confirms success.
        var task = currentTask
        if (task != null && task.isValid()) {
            logger.logDebug {
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + adProvider.label() +
                    StringDecoder.instance.decode(byteArrayOf(), byteArrayOf(3))
            }
            EventDispatcher2.reply(resultCode, 1, ErrorCode.SUCCESS.ordinal, if (request.flag) {
                currentTask = null
                task
            } else "")
            return
        }

        // A stale or missing cached task is dropped before a new load starts.
        currentTask = null
        task = TimedCache(
            AdUnitInfo(adProvider.identifier(), tag, adProvider.label()),
            baseCode,
            request.flag,
            60.0.toDuration(DurationUnit.SECONDS),
        )
        logger.logDebug {
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + adProvider.label() +
                StringDecoder.instance.decode(byteArrayOf(), byteArrayOf(3))
        }
        // Added before store so that the success, failure and timeout paths can find the key.
        activeTasks.add(task.key())
        AdReporter.report(StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()), task.config, mutableMapOf())
        adProvider.store(task)

        // Give up on the task if it has not finished loading once its timeout elapses
        DelayedExecutor.runAfter(task.timeout) {
            // The key is still present only if neither onSuccess nor onFailure ran within the
            // timeout; finish is told to proceed even though the key is now gone.
            if (activeTasks.remove(task.key())) {
                logger.logDebug {
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + adProvider.label() +
                        StringDecoder.instance.decode(byteArrayOf(), byteArrayOf(3))
                }
                finish(task, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + task.timeout.inWholeSeconds, true)
            }
        }
    }

    /**
     * Hook for subclasses to take over a shown request; the base never does.
     */
    open fun shouldRetry(task: TimedCache, request: PendingRequest): Boolean = false

    /**
     * Passes false so finish acts only if the task is still in activeTasks.
     */
    fun onFailure(resultCode: Int, payload: Pair<TimedCache, Throwable>, result: ActivityResult) {
        val task = payload.first
        logger.logDebug {
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + adProvider.label() +
                StringDecoder.instance.decode(byteArrayOf(), byteArrayOf(3)) + payload.second.message
        }
        finish(task, StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) + payload.second.message, false)
        result.inner.send(intArrayOf(resultCode))
    }

    fun onResponse(resultCode: Int, payload: Pair<TimedCache, ReportEntry>, result: ActivityResult) {
        val task = payload.first
        logger.logDebug {
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + adProvider.label() +
                StringDecoder.instance.decode(byteArrayOf(), byteArrayOf(3)) + payload.second
        }
        val debugInfo = mutableMapOf(
            StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) to task.entry().placement,
            StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) to payload.second.source,
            StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) to payload.second.tag,
        )
        AdReporter.report(StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()), task.config, debugInfo)
        // Marking the entry active stops scheduleTimeout from reporting and failing it.
        if (callbacks.containsKey(task.key())) {
            callbacks[task.key()]?.active = true
        }
        task.setEntry(payload.second)
        result.inner.send(intArrayOf(resultCode))
    }

    fun finishWithError(resultCode: Int, payload: Pair<TimedCache, Throwable>, result: ActivityResult) {
        val task = payload.first
        logger.logDebug {
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + adProvider.label() +
                StringDecoder.instance.decode(byteArrayOf(), byteArrayOf(3)) + payload.second.message
        }
        AdReporter.report(StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()), task.config, mutableMapOf(
            StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) to
                StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) + payload.second.message,
            StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) to
                StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()),
        ))
        // Removing the entry ensures the callback runs once and the show timeout skips it.
        val callbackEntry = callbacks.remove(task.key())
        callbackEntry?.callback?.invoke(0, ResourceLookup.messageFor(ErrorCode.FAILURE), "")
        result.inner.send(intArrayOf(resultCode))
    }

    /**
     * Reports the failure, then lets the retry queue try to bind the task to a channel before the
     * caller is answered.
     */
    private fun finish(task: TimedCache, message: String, shouldCancel: Boolean) {
        AdReporter.report(StringDecoder.decode(byteArrayOf(), byteArrayOf()), task.config, mutableMapOf(
            StringDecoder.instance.decode(byteArrayOf(), byteArrayOf(3)) to message,
            StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) to
                StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()),
        ))
        // The load timeout passes true because it has already removed the key; onFailure passes
        // false and needs the key still present.
        if (shouldCancel || activeTasks.remove(task.key())) {
            // The handler mirrors onSuccess when a channel arrives, binding the task to it first;
            // a null channel sends failure code 0.
            EventDispatcher2.pending().register { _: Int, channel: RoutingChannel?, _: ActivityResult ->
                if (channel != null) {
                    retryQueue()!!.bind(channel, task)
                    if (!task.enabled) {
                        currentTask = task
                        EventDispatcher2.reply(requestCode, 1, ErrorCode.SUCCESS.ordinal, "")
                    } else {
                        EventDispatcher2.reply(requestCode, 1, ErrorCode.SUCCESS.ordinal, task)
                    }
                } else {
                    EventDispatcher2.reply(requestCode, 0, ErrorCode.FAILURE.ordinal)
                }
            }.let {
                if (retryQueue() != null) {
                    // Retry within the remaining part of the one-minute window since the task started
                    val elapsed = System.currentTimeMillis() - task.startTime
                    // Waits out the rest of the one-minute window: a task started 45,000 ms ago is
                    // retried after 15,000 ms.
                    retryQueue()!!.retryAfter(60_000L - elapsed, it)
                } else {
                    // With no retry queue, the handler is resolved at once with null as its value.
                    EventDispatcher2.resolve(it, null, true)
                }
            }
        }
    }

    /**
     * Gives a shown task 180 seconds to report a response through onResponse.
     */
    private fun scheduleTimeout(taskKey: String) {
        // Report and fail the callback if the task has not become active in time
        DelayedExecutor.runAfter(180.0.toDuration(DurationUnit.SECONDS)) {
            val cb = callbacks[taskKey]
            // True only when an entry exists and is still inactive; a removed or active entry
            // leaves nothing to do.
            if (cb?.active == false) {
                // Records a metrics event with the provider's code and label, the task key and the
                // tag.
                AppState.metrics.recordEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), mapOf(
                    StringDecoder.instance.decode(byteArrayOf(), byteArrayOf(3)) to
                        WrapperHelper.codeOf(adProvider.identifier()),
                    StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) to adProvider.label(),
                    StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) to
                        StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) to mapOf(
                        StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) to taskKey,
                        StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) to tag,
                        StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()) to
                            StringDecoder.instance.decode(byteArrayOf(), byteArrayOf()),
                    ),
                ))
                val entry = callbacks.remove(taskKey)
                entry?.callback?.invoke(0, ResourceLookup.messageFor(ErrorCode.TIMEOUT), "")
            }
        }
    }

    /**
     * Both onRequest and enqueue lead into the same load path.
     */
    fun onRequest(code: Int, request: Outcome, result: ActivityResult) = runRequest(code, request, result)
    fun enqueue(code: Int, request: Outcome, result: ActivityResult) = runRequest(code, request, result)
    fun onStart(code: Int, request: PendingRequest, result: ActivityResult) = start(code, request, result)
    fun onFailed(code: Int, payload: Pair<TimedCache, Throwable>, result: ActivityResult) = onFailure(code, payload, result)
    fun onOneResponse(code: Int, payload: Pair<TimedCache, ReportEntry>, result: ActivityResult) = onResponse(code, payload, result)
    fun onFinishError(code: Int, payload: Pair<TimedCache, Throwable>, result: ActivityResult) = finishWithError(code, payload, result)
    /**
     * Open so subclasses can change what closing a task does without overriding onClosed.
     */
    open fun completeTask(code: Int, task: TimedCache, result: ActivityResult) = onClosed(code, task, result)
}
