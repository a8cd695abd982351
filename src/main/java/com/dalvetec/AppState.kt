/*
 * Holds process-wide shared state as one singleton: a tracker, host config and metrics object,
 * each built by its factory object on first access, plus atomic flags, a session id and a
 * replaceable retry-count provider. Several accessors (current, hostConfig, account, identity,
 * session) return the same objects under other names. The buildId functions join the base URL, a
 * decoded segment, an optional token, the session id and a path. Setting the retry-count provider
 * calls it once and posts or clears a pending RETRY_COUNT entry based on the result.
 */
package com.dalvetec

import kotlinx.atomicfu.atomic

object AppState {
    val startTime: Long = System.currentTimeMillis()
    private val trackerLazy = lazy(TrackerFactory)
    private val hostLazy = lazy(HostFactory)
    private val metricsLazy = lazy(MetricsFactory)
    val initializedFlag = atomic(false)
    val host get() = hostLazy.value
    val loggedInFlag = atomic(false)
    val tracker get() = trackerLazy.value
    val sessionId = atomic(ActivityResultHook.newSessionId())
    val enabledFlag = atomic(false)
    val metrics get() = metricsLazy.value
    val errorHandler = atomic<((Int, String, Endpoint) -> Unit)?>(null)
    /**
     * Calls the current provider on every read, so a replaced provider takes effect immediately.
     */
    val retryCount get() = retryCountProvider.value()
    val eventBus = SessionStore()
    private val retryCountProvider = atomic<() -> Int>(RetryCountDefault)
    val current get() = this
    val hostConfig get() = host

    fun session() = eventBus
    fun account() = host
    fun identity() = tracker
    fun updateBillingStatus(provider: () -> Int) = setRetryCountProvider(provider)

    /**
     * substring(0, 2) throws if value is shorter than two characters, and the catch then falls
     * back to the form without prefix and dash; for value "abcd" the id contains "ab-" before the
     * session id.
     */
    fun buildId(value: String, path: String): String = try {
        SdkInfo.baseUrl + ByteStrings.decode(byteArrayOf(), byteArrayOf()) + value.substring(
            0, 2
        ) + "-" + sessionId.value + path
    } catch (e: Throwable) {
        buildPlainId(path)
    }

    fun buildPlainId(path: String): String = SdkInfo.baseUrl + ByteStrings.decode(byteArrayOf(), byteArrayOf()) + sessionId.value + path

    fun buildIdWithSuffix(suffix: String): String {
        val token = eventBus.sessionToken
        return if (token != null) {
            "${SdkInfo.baseUrl}${ByteStrings.decode(byteArrayOf(), byteArrayOf())}$token-${sessionId.value}$suffix"
        } else {
            buildPlainId(suffix)
        }
    }

    /**
     * A null token and an empty token both produce the form without the dash.
     */
    fun buildIdWithSession(sessionToken: String?, suffix: String): String = if (sessionToken.isNullOrEmpty()) {
        "${SdkInfo.baseUrl}${ByteStrings.decode(byteArrayOf(), byteArrayOf())}${sessionId.value}${suffix}"
    } else {
        "${SdkInfo.baseUrl}${ByteStrings.decode(byteArrayOf(), byteArrayOf())}$sessionToken-${sessionId.value}$suffix"
    }

    fun setRetryCountProvider(provider: () -> Int) {
        retryCountProvider.value = provider
        // The provider is called once here; only a result of exactly 1 posts a value, while
        // anything else, including the default 0, goes to postIds.
        if (provider() == 1) {
            PendingResultRegistry.postValue(ActionType.RETRY_COUNT.ordinal, 1)
        } else {
            PendingResultRegistry.postIds(ActionType.RETRY_COUNT.ordinal)
        }
    }
}

typealias AppContainer = AppState
