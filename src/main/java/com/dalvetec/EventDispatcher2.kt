/*
 * Moves every bus operation onto the main thread before it touches a single shared EventBus.
 * Requests, callbacks, status events and plain values each use their own wrapper type. request,
 * reply, resolve and the three bus getters only forward to the methods above them, and the
 * typealias gives a second name for the same object.
 */
package com.dalvetec

object EventDispatcher2 {
    /**
     * StatsFetcher and RequestHandler register their listeners directly on this bus, and the
     * results posted here are delivered to those listeners.
     */
    val eventBus = EventBus()

    fun <T, R> post(event: BusRequest<T, R>) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        TaskRunner.runOnMain {
            eventBus.dispatch(event)
        }
    }

    fun <T, R> postRequest(eventId: Int, message: T, callback: (Int, String, R) -> Unit) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        post(BusRequest(eventId, message, callback))
    }

    fun <R> postCallback(eventId: Int, callback: (Int, String, R) -> Unit) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        post(CallbackEvent(eventId, callback))
    }

    /**
     * Callers in this code pass status 1 with ErrorCode.OK's ordinal for success, and 0 with an
     * error ordinal for failure.
     */
    fun postEvent(eventId: Int, status: Int, code: Int, payload: Any? = null) {
        TaskRunner.runOnMain {
            eventBus.dispatchEvent(ChunkInfo(eventId, status, code, payload))
        }
    }

    /**
     * completed picks runOnMain when true and postToMain when false. Every caller shown here
     * passes false.
     */
    fun postValue(eventId: Int, obj: Any? = null, completed: Boolean = false) {
        if (completed) {
            TaskRunner.runOnMain {
                eventBus.emit(eventId, obj)
            }
        } else {
            TaskRunner.postToMain {
                eventBus.emit(eventId, obj)
            }
        }
    }

    /**
     * These only forward. pending, getInstance and getEventBus all return the same bus, and Java
     * sees the last one as eventBusOf.
     */
    fun <T, R> request(eventId: Int, message: T, callback: (Int, String, R) -> Unit) = postRequest(eventId, message, callback)
    fun reply(eventId: Int, status: Int, code: Int, payload: Any? = null) = postEvent(eventId, status, code, payload)
    fun resolve(eventId: Int, obj: Any?, completed: Boolean) = postValue(eventId, obj, completed)
    fun pending() = eventBus
    fun getInstance() = eventBus
    @JvmName("eventBusOf") fun getEventBus() = eventBus

    /**
     * Runs on the main thread like every other bus change, so it is ordered with the dispatches
     * above.
     */
    fun postIds(itemId: Int) {
        TaskRunner.runOnMain {
            eventBus.removeIds(itemId)
        }
    }

}
typealias PendingResultRegistry = EventDispatcher2
