/*
 * Checks that DataRequester keeps fetched data in a cache file and reads it from there on a later
 * start. The first requester fetches from a loopback server. The server is then stopped, and a
 * second requester with the same address must still deliver the same payload.
 */
package com.M.M.appcache

import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataRequesterTest {
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        server?.stop(0)
    }

    /** A requester given an address and no file name, so its cache file is named after the address. */
    private class Requester(url: String) : DataRequester() {
        @Volatile
        var data: String? = null

        init {
            configure("test", 0, url, "")
        }

        override fun onDataReceived(data: String) {
            this.data = data
        }

        override fun needsRefresh() = false
    }

    @Test
    fun dataFetchedOnceIsReadFromTheCacheOnTheNextStart() {
        val payload = """{"1":{"star":2}}"""
        server = servePayload(payload)
        // The query mark falls last in a three-byte group, which Base64 encodes with a '/'
        val base = "http://127.0.0.1:${server!!.address.port}/ids"
        // The 's' padding puts '?' at an index that leaves remainder 2 when divided by 3. For
        // example, a 30-character base gets two extra characters, so '?' lands at index 32.
        val url = base + "s".repeat((5 - base.length % 3) % 3) + "?v=1"

        assertEquals(payload, awaitData(Requester(url)))
        server!!.stop(0)
        assertEquals(payload, awaitData(Requester(url)))
    }

    private fun awaitData(requester: Requester): String? {
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 20 ms for up to 5 s and then returns whatever is set, so a missing delivery
        // fails the assertion with null instead of hanging.
        while (requester.data == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return requester.data
    }
}
