/*
 * Fetches a table of string keys to integer counts over the network and hands it to a callback
 * through the event bus. fetchCounts registers a FetchResultAdapter that wraps the callback, then
 * enqueues a request whose FetchCallback holds the listener id. FetchCallback turns the JSON
 * response into a map and posts it, or null, to that id, and the adapter passes it on. The
 * callback receives null on a transport error, on a missing array and on an empty result.
 */
package com.dalvetec

import io.github.aakira.napier.Napier
import kotlinx.serialization.json.JsonObject

class StatsFetcher(private val client: PurchaseRepository) {
    init {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    fun fetchCounts(id: Int, callback: (Map<String, Int>?) -> Unit) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val listenerId = EventDispatcher2.eventBus.addListener(FetchResultAdapter(callback))
        val codec = StringDecoder.codec
        val entry = CacheEntry(
            codec.decode(byteArrayOf(), byteArrayOf(3)),
            AppContainer.buildPlainId(codec.decode(byteArrayOf(), byteArrayOf())),
            id)
        // The listener id, not the caller's id, is what FetchCallback later posts to.
        NetworkClient.enqueue(entry, emptyMap(), 0, FetchCallback(listenerId))
    }

    private class FetchResultAdapter(private val callback: (Map<String, Int>?) -> Unit) : (Int, Map<String, Int>?, Wrapper) -> Unit {
        override fun invoke(p1: Int, p2: Map<String, Int>?, p3: Wrapper) {
            deliver(p1, p2, p3)
        }

        fun deliver(listenerId: Int, counts: Map<String, Int>?, wrapper: Wrapper) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            callback.invoke(counts)
        }
    }

    private class FetchCallback(private val id: Int) : (TaggedMessage?, Payload, Map<String, Any>?) -> Unit {

        override fun invoke(p1: TaggedMessage?, p2: Payload, p3: Map<String, Any>?) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            // Any non-null message is treated as a failure, and the callback gets null.
            if (p1 != null) {
                EventDispatcher2.postValue(id, null, false)
                return
            }
            val codec = StringDecoder.codec
            val array = p2.json?.getJsonArray(codec.decode(byteArrayOf(), byteArrayOf(3)))
            if (array == null) {
                ErrorReporter.report(
                    LogEvent(
                        codec.decode(byteArrayOf(), byteArrayOf()),
                        codec.decode(byteArrayOf(), byteArrayOf())))
                EventDispatcher2.postValue(id, null, false)
                return
            }
            val counts = mutableMapOf<String, Int>()
            // Elements that are not objects, and objects missing either field, are skipped. If the
            // same key appears twice, the later count wins: two entries with counts 3 then 5 leave
            // 5. Long.toInt keeps only the low 32 bits, so counts beyond Int range wrap.
            for (element in array) {
                if (element !is JsonObject) continue
                val str = element.getString(codec.decode(byteArrayOf(108, 103), byteArrayOf(3)))
                val l = element.getLong(codec.decode(byteArrayOf(), byteArrayOf()))
                if (str != null && l != null) {
                    counts[str] = l.toInt()
                }
            }
            Napier.i(tag = StatsFetcher::class.simpleName, message = FetchLogMessage(counts))
            // An empty map is sent as null, so the callback sees "nothing counted" the same way as
            // a failure.
            EventDispatcher2.postValue(
                id, if (counts.isEmpty()) null else counts, false)
        }

        /**
         * Passed to Napier as a function, so the text is built only when Napier calls it.
         */
        private class FetchLogMessage(private val map: Map<String, Int>) : () -> String {
            override fun invoke(): String {
                return StringDecoder.decode(byteArrayOf(), byteArrayOf()) + map
            }
        }
    }
}
