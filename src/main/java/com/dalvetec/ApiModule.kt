/*
 * Serves two kinds of tracked request, a string request and a snapshot request, each through a
 * small forwarding class that calls a private handler of this module. On the string path,
 * handleString registers a SaveCallback and then runs ReplyRunnable in the background.
 * ReplyRunnable posts its result to that callback, which either stores the string in the shared
 * registry or posts the final status to the caller's event id. On the snapshot path, handleObject
 * registers a PairResultHandler and asks the registry to load a snapshot for that listener. The
 * handler then posts success with the string or failure with an error code. Each final outcome is
 * also written to a Crashlytics custom key through recordStatus.
 */
package com.dalvetec

import com.google.firebase.crashlytics.FirebaseCrashlytics

class ApiModule : StageContainer {
    override val tasks: List<ActionDispatcher<*>>
        get() = emptyList()

    /**
     * Shared by both paths: SaveCallback writes to it with saveSnapshot, and handleObject reads
     * from it with loadSnapshot.
     */
    private val registry = SnapshotManager()

    /**
     * A new list is built on each read, and the stage ids come from ActionType ordinals, so
     * reordering that enum changes which stage answers which request.
     */
    override val stages: List<TaskStage<*, *>>
        get() = listOf(
            TrackedStage<String, Any?>(ActionType.STRING_REQUEST.ordinal, StringRouteRef(this), Acknowledger::acknowledge),
            TrackedStage<Any?, Any?>(ActionType.SNAPSHOT_REQUEST.ordinal, ObjectRouteRef(this), Acknowledger::acknowledge))

    private class StringRouteRef(private val receiver: ApiModule) : (Int, String, Wrapper) -> Unit {
        override fun invoke(p1: Int, p2: String, p3: Wrapper) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            StringDecoder.codec.decode(byteArrayOf(115, 53), byteArrayOf(3))
            receiver.handleString(p1, p2, p3)
        }
    }

    /**
     * The listener is registered before the background work starts, so its id already exists when
     * ReplyRunnable posts to it. ReplyRunnable's eventId parameter receives this listener id, not
     * the caller's eventId, so its reply goes to SaveCallback, and SaveCallback reports to the
     * caller.
     */
    private fun handleString(eventId: Int, value: String, wrapper: Wrapper) {
        val listenerId = wrapper.inner.addListenerWithId(2, SaveCallback(wrapper, eventId, this))
        TaskRunner.runOnBackground(ReplyRunnable(value, listenerId))
    }

    private class ReplyRunnable(private val value: String, private val eventId: Int) : () -> Unit {
        override fun invoke() {
            sendReply()
        }

        fun sendReply() {
            // When installFile returns false, null is posted to the listener, and SaveCallback
            // treats that as a failure or a success depending on the id it is called with.
            if (!value.installFile(StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
                EventDispatcher2.postValue(eventId, null, false)
                return
            }
            // When the install succeeds, the relocated result becomes the value that SaveCallback
            // receives as p2.
            val result = relocateFile(StringDecoder.codec.decode(byteArrayOf(), byteArrayOf(3)))
            EventDispatcher2.postValue(eventId, result, false)
        }
    }

    private class ObjectRouteRef(private val receiver: ApiModule) : (Int, Any?, Wrapper) -> Unit {
        override fun invoke(p1: Int, p2: Any?, p3: Wrapper) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            receiver.handleObject(p1, p2, p3)
        }
    }

    /**
     * value is not used here. The listener id is given to loadSnapshot so that the loaded pair
     * comes back to PairResultHandler, which answers the caller's eventId.
     */
    private fun handleObject(eventId: Int, value: Any?, wrapper: Wrapper) {
        val listenerId = wrapper.inner.addListener(PairResultHandler(eventId))
        registry.loadSnapshot(listenerId)
    }

    private class PairResultHandler(private val id: Int) : (Int, Pair<String, Throwable?>, Wrapper) -> Unit {
        override fun invoke(p1: Int, p2: Pair<String, Throwable?>, p3: Wrapper) {
            handleResult(p1, p2, p3)
        }

        /**
         * An error is reported and mapped to its ResultException code, or to UNKNOWN for any other
         * throwable, and then posted with status 0 and no payload. A null error posts status 1
         * with ErrorCode.OK's ordinal and the loaded string, and records a metrics event.
         */
        fun handleResult(listenerId: Int, result: Pair<String, Throwable?>, wrapper: Wrapper) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            val codec = StringDecoder.codec
            codec.decode(byteArrayOf(), byteArrayOf(3))
            val error = result.second
            if (error != null) {
                ErrorReporter.report(error.wrapError(codec.decode(byteArrayOf(), byteArrayOf())))
                val errorCode =
                    when (error) {
                        is ResultException -> error.errorCode
                        else -> ErrorCode.UNKNOWN
                    }
                recordStatus(statusOf(errorCode))
                EventDispatcher2.postEvent(id, 0, errorCode.ordinal, null)
                return
            }
            val errorCode = ErrorCode.OK
            recordStatus(statusOf(errorCode))
            EventDispatcher2.postEvent(id, 1, errorCode.ordinal, result.first)
            AppContainer.metrics.recordEvent(
                codec.decode(byteArrayOf(), byteArrayOf()),
                mapOf(codec.decode(byteArrayOf(), byteArrayOf()) to codec.decode(byteArrayOf(), byteArrayOf())))
        }
    }

    /**
     * Works in two modes chosen by p1. A real bucket id with a value saves the string and posts
     * nothing yet. With EventBus.ID_NONE, p2 is the final outcome: null means success and a
     * Throwable means failure.
     */
    private class SaveCallback(private val wrapper: Wrapper, private val id: Int, private val module: ApiModule) : (Int, Any?, Wrapper) -> Unit {
        override fun invoke(p1: Int, p2: Any?, p3: Wrapper) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            // When there is a bucket and no value, the bucket is removed and the caller gets
            // status 0 with UNKNOWN. When there is a value, it is saved under p1 as a String, and
            // the caller's event stays open.
            if (p1 != EventBus.ID_NONE) {
                if (p2 == null) {
                    wrapper.inner.removeBucket(p1)
                    EventDispatcher2.postEvent(id, 0, ErrorCode.UNKNOWN.ordinal, null)
                    return
                }
                module.registry.saveSnapshot(p2 as String, p1)
                return
            }
            // With no bucket, a null p2 is success: status 1 with the OK ordinal, the status is
            // recorded, and a metrics event is logged.
            if (p2 == null) {
                val errorCode = ErrorCode.OK
                recordStatus(statusOf(errorCode))
                EventDispatcher2.postEvent(id, 1, errorCode.ordinal, null)
                AppContainer.metrics.let {
                    val codec = StringDecoder.codec
                    it.recordEvent(
                        codec.decode(byteArrayOf(), byteArrayOf(3)),
                        mapOf(codec.decode(byteArrayOf(), byteArrayOf()) to codec.decode(byteArrayOf(), byteArrayOf())))
                }
            } else {
                val error = p2 as Throwable
                ErrorReporter.report(error.wrapError(StringDecoder.codec.decode(byteArrayOf(), byteArrayOf(3))))
                // Same mapping as in PairResultHandler: a ResultException keeps its own code and
                // any other throwable becomes UNKNOWN.
                val errorCode = when (error) {
                    is ResultException -> error.errorCode
                    else -> ErrorCode.UNKNOWN
                }
                recordStatus(statusOf(errorCode))
                EventDispatcher2.postEvent(id, 0, errorCode.ordinal, null)
            }
        }
    }
}

/** The text a cloud-save result is recorded under. */
fun statusOf(code: ErrorCode) = ErrorNameFormatter.format(code)

/** Keeps the last cloud-save result with the crash reports. */
fun recordStatus(status: String) = FirebaseCrashlytics.getInstance().setCustomKey("cloud_save", status)
