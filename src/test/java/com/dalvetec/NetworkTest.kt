/*
 * Robolectric tests for the HTTP layer against a MockWebServer, whose /api/ URL is put in
 * SdkInfo.baseUrl before each test. They cover a load that follows an async URL, failing
 * responses, a count fetch, and CachedResponse. Responses arrive on OkHttp's threads, so await
 * keeps settling the app until a callback has filled its value. Each test enqueues its responses
 * in the order the requests will be made.
 */
package com.dalvetec

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        TestApp.start()
        server.start()
        SdkInfo.baseUrl = server.url("/api/").toString()
    }

    @After
    fun tearDown() = server.shutdown()

    /** Lets the app run until [get] has an answer (OkHttp answers on its own threads). */
    private fun <T : Any> await(get: () -> T?): T {
        // Polls about every 10 ms for up to 5000 ms. If the value is still null after that,
        // get()!! throws and the test fails.
        val end = System.currentTimeMillis() + 5000
        while (get() == null && System.currentTimeMillis() < end) TestApp.settle().also { Thread.sleep(10) }
        return get()!!
    }

    @Test
    fun loadFollowsTheAsyncUrl() {
        // The first response names a second URL on the same server. The load requests it with the
        // same query and answers with the second response.
        server.enqueue(MockResponse().setBody("""{"": {"": "${server.url("/async")}"}}"""))
        server.enqueue(MockResponse().setBody("""{"n": 7}""").addHeader("X-A", "b"))
        val entry = CacheEntry("first")
        // In the expected path, the list repeats its key, the map nests as c[d], the space becomes
        // +, and the null entry z is left out.
        entry.query.value = mapOf("a" to 1, "b" to listOf(2, 3), "c" to mapOf("d" to "e f"), "z" to null)
        var got: Pair<ApiError?, Payload?>? = null
        load("first", RequestKeys(), entry, { e, p -> got = e to p })
        val (error, payload) = await { got }
        // The query's separator is a hidden string, so the pairs run together.
        assertEquals("/api/first?a=1b=2b=3c[d]=e+f", server.takeRequest().path)
        assertEquals("/async?a=1b=2b=3c[d]=e+f", server.takeRequest().path)
        assertNull(error)
        assertEquals(listOf(200, "b", "7"), listOf(payload!!.statusCode, payload.header("X-A"), payload.json!!["n"].toString()))
    }

    @Test
    fun aFailingCodeAndANonJsonBodyFail() {
        server.enqueue(MockResponse().setResponseCode(500).setBody("{}"))
        server.enqueue(MockResponse().setBody("not json"))
        val errors = mutableListOf<ApiError?>()
        for (n in 0..1) {
            NetworkClient.execute(CacheEntry(RequestKeys().get("x$n")), { e, _ -> errors += e })
            await { errors.getOrNull(n) }
        }
        // The 500 keeps its status code, while the 200 whose body is not JSON reports -1. Both are
        // RESPONSE errors.
        assertEquals(listOf(500 to ErrorType.RESPONSE, -1 to ErrorType.RESPONSE), errors.map { it!!.code to it.type })
    }

    @Test
    fun fetchCountsPostsTheServersCounts() {
        server.enqueue(MockResponse().setBody("""{"": [{"": 3}, 5]}"""))
        var counts: Map<String, Int>? = null
        StatsFetcher(PurchaseRepository(SettingsStore(emptyMap()))).fetchCounts(7) { counts = it }
        // Only the object in the array is counted, under its value as a string key, and the bare 5
        // is skipped. The request goes to /api/ followed by the session id.
        assertEquals(mapOf("3" to 3), await { counts })
        assertEquals("/api/${AppState.sessionId.value}", server.takeRequest().path)
    }

    @Test
    fun cachedResponseKeepsCodeAndHeaders() {
        server.enqueue(MockResponse().setResponseCode(201).setBody("hello").addHeader("K", "v"))
        val response = OkHttpClient().newCall(Request.Builder().url(server.url("/f")).build()).execute()
        val cached = CachedResponse(response)
        // The temp file's prefix is a hidden string (too short for a file name), so no body is kept.
        assertEquals(listOf(201, "v", 0), listOf(cached.statusCode, cached.header("K"), cached.body().size))
    }
}
