/*
 * Runs HttpNetworkController against a local server. It checks that POST, PUT and GET send their
 * method, path and body, and that responses come back as NetworkSuccess or NetworkFailure with the
 * status code.
 */
package com.draratix.android.sdk.network

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.AdServiceStandIn

@RunWith(RobolectricTestRunner::class)
class HttpNetworkControllerTest {
    private val network = HttpNetworkController(RuntimeEnvironment.getApplication())

    @Test
    fun requestsCarryTheirMethodAndBody() = runBlocking {
        AdServiceStandIn().use { server ->
            server.answer("/offers", 201, "créé")
            val post = network.postRequest("${server.baseUrl}/offers", "{\"a\":\"é\"}", RequestConfig(headers = mapOf("X-Test" to "1")))
                as NetworkResponse.NetworkSuccess
            assertEquals(201, post.statusCode)
            assertEquals("créé", post.body)
            // The response body has four characters but six UTF-8 bytes, because each é takes two,
            // and the length header counts bytes.
            assertEquals(listOf("6"), post.headers["Content-length"])
            network.putRequest("${server.baseUrl}/offers/1", "{}", RequestConfig())
            network.getRequest("${server.baseUrl}/offers", RequestConfig())

            // The GET sends no body, which leaves only the trailing space of the template.
            assertEquals(
                listOf("POST /offers {\"a\":\"é\"}", "PUT /offers/1 {}", "GET /offers "),
                server.requests.map { "${it.method} ${it.path} ${it.body}" }
            )
        }
    }

    @Test
    fun failuresCarryTheStatusKnown() = runBlocking {
        val closedUrl = AdServiceStandIn().use { server ->
            server.answer("/gone", 404)
            assertEquals(404, (network.sendRequest("${server.baseUrl}/gone") as NetworkResponse.NetworkFailure).statusCode)
            server.baseUrl
        }
        // Once the server is closed, no response arrives and the failure carries status 0.
        assertEquals(0, (network.sendRequest("$closedUrl/gone") as NetworkResponse.NetworkFailure).statusCode)
    }
}
