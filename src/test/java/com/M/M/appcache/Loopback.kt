/*
 * Starts a JDK HttpServer on the loopback address at port 0, so the OS picks a free port that the
 * caller reads from address.port. Every path gets a 200 response with the payload's UTF-8 bytes,
 * and the body stream is closed after writing.
 */
package com.M.M.appcache

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

/** A started server on this machine's loopback that answers every request with payload. */
fun servePayload(payload: String): HttpServer =
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            val body = payload.toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }
