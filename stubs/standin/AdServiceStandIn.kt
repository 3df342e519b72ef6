/*
 * Stand-in for the ad service, a server that is not rebuilt here: a loopback HTTP server on an
 * ephemeral port that records each request and answers with the status and body set for its
 * path, else 200 and an empty body. Point DraraTixProperties.baseUrl at [baseUrl].
 */
package standin

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class AdServiceStandIn : AutoCloseable {
    data class Request(val method: String, val path: String, val body: String)

    private class Answer(val status: Int, val body: String)

    private val answers = ConcurrentHashMap<String, Answer>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val requests: MutableList<Request> = CopyOnWriteArrayList()

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                val body = it.requestBody.readBytes().toString(Charsets.UTF_8)
                requests += Request(it.requestMethod, it.requestURI.path, body)
                val answer = answers[it.requestURI.path] ?: Answer(200, "")
                val bytes = answer.body.toByteArray()
                it.sendResponseHeaders(answer.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                it.responseBody.write(bytes)
            }
        }
        server.start()
    }

    fun answer(path: String, status: Int, body: String = "") {
        answers[path] = Answer(status, body)
    }

    override fun close() = server.stop(0)
}
