/*
 * Runs an anonymous sign-in that keeps retrying until an Account arrives. setActive registers a
 * callback on the event bus, then starts the first anonymous sign-in with the returned callback
 * id. Each failure either notifies the session manager or schedules another attempt three seconds
 * later on the main thread, and a received Account goes to handleSignIn.
 */
package com.dalvetec

import kotlin.time.DurationUnit
import kotlin.time.toDuration

class RetrySession(
    store: SessionManager,
) : SignInFlow(store) {

    companion object {
        private val logger = DebugLog(RetrySession::class)
    }

    override fun setActive(active: Boolean) {
        logger.logDebug { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        var tries = 0
        val countdown = if (active) 1 else Int.MAX_VALUE
        val callbackId = EventDispatcher2.eventBus.postCallback(countdown) { i, any: Any, p ->
            tries++
            if (any is Throwable) {
                // Only every fifth failure is reported, starting with the first: tries 1, 6 and 11
                // report, while tries 2 through 5 do not.
                if (tries % 5 == 1) {
                    val name = this::class.simpleName + ByteStrings.codec.decode(byteArrayOf(), byteArrayOf(3))
                    val text = ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()) + tries + "," + any.message
                    ErrorReporter.report(LogEvent(name, text, any))
                }
                // When i is EventBus.ID_NONE, store.notifyProgress is called and no retry is
                // scheduled; otherwise the delayed retry reuses the same id.
                if (i == EventBus.ID_NONE) store.notifyProgress()
                else TaskRunner.postDelayedToMain(3.0.toDuration(DurationUnit.SECONDS)) {
                    store.state.signInAnonymously2(i)
                }
            } else if (any is Account) {
                // The pending callback for i is completed before the account is handed to
                // handleSignIn.
                if (i != EventBus.ID_NONE) p.inner.complete(i)
                handleSignIn(any, ByteStrings.codec.decode(byteArrayOf(), byteArrayOf(3)))
            }
        }

        store.state.signInAnonymously2(callbackId)
    }
}

