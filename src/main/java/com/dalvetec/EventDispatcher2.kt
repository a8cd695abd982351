package com.dalvetec

object EventDispatcher2 {
    val eventBus = EventBus()

    fun <T, R> post(event: EventDispatcher3<T, R>) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        TaskRunner.runOnMain {
            eventBus.dispatch(event)
        }
    }

    fun <T, R> postRequest(eventId: Int, message: T, callback: (Int, String, R) -> Unit) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        post(EventDispatcher3(eventId, message, callback))
    }

    fun <R> postCallback(eventId: Int, f: (Int, String, R) -> Unit) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        post(CallbackEvent(eventId, f))
    }

    fun postEvent(eventId: Int, status: Int, code: Int, payload: Any? = null) {
        TaskRunner.runOnMain {
            eventBus.dispatchEvent(ChunkInfo(eventId, status, code, payload))
        }
    }

    fun postValue(eventId: Int, obj: Any? = null, immediate: Boolean = false) {
        if (immediate) {
            TaskRunner.runOnMain {
                eventBus.emit(eventId, obj)
            }
        } else {
            TaskRunner.postToMain {
                eventBus.emit(eventId, obj)
            }
        }
    }

    fun postIds(itemId: Int) {
        TaskRunner.runOnMain {
            eventBus.removeIds(itemId)
        }
    }

}
