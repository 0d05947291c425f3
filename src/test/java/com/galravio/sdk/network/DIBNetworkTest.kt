/*
 * Runs DIBNetwork against a throwaway JDK HttpServer on a free port. A 200 text answer comes back
 * as one string, and a 500 answer resolves to null instead of throwing.
 */
package com.galravio.sdk.network

import com.galravio.sdk.DIBSdkParams
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DIBNetworkTest {
    @Test
    fun non2xxGivesNullAndStringAnswerLinesAreJoined() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handlers sit under /1.0, the prefix the request path gains on top of the DIBApiPath
        // value.
        server.createContext("/1.0/lines") { it.use { exchange ->
            val body = "first\nsecond".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.write(body)
        } }
        server.createContext("/1.0/fail") { it.use { exchange ->
            val body = "{\"error\": 1}".toByteArray()
            exchange.sendResponseHeaders(500, body.size.toLong())
            exchange.responseBody.write(body)
        } }
        server.start()
        try {
            val network = DIBNetwork(DIBSdkParams("http://127.0.0.1:${server.address.port}", "p", "k", "Android"))
            runBlocking {
                // Line breaks are dropped when the answer is read, so "first\nsecond" comes back
                // as "firstsecond".
                assertEquals("firstsecond", network.requestAsync(DIBApiPath("/lines"), "{}", String::class).await())
                // A non-2xx status gives null even though the body is valid JSON.
                assertNull(network.requestAsync(DIBApiPath("/fail"), "{}", String::class).await())
            }
        } finally {
            server.stop(0)
        }
    }
}
