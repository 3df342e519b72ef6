/*
 * Runs HTTP requests over HttpURLConnection on the IO dispatcher and wraps the outcome in a
 * NetworkResponse. The GET, PUT and POST helpers all go through the generic request and read the
 * body as text, while direct callers of request supply their own stream reader. Each call opens a
 * new connection, applies the config and default headers, writes any body, then reads the status,
 * body, headers and length. It disconnects in a finally block, and any exception becomes a failure
 * carrying the last known status code.
 */
package com.draratix.android.sdk.network

import android.content.Context
import android.os.Build
import android.webkit.WebSettings
import com.draratix.android.sdk.extensions.readText
import com.safedk.android.internal.partials.HyprMXNetworkBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/**
 * Controls network communications
 */
internal class HttpNetworkController(private val context: Context) : NetworkController {

    override suspend fun getRequest(
        url: String,
        requestConfig: RequestConfig
    ): NetworkResponse<String> =
        request(url, null, "GET", requestConfig) { it.readText() }

    override suspend fun putRequest(
        url: String,
        body: String?,
        requestConfig: RequestConfig
    ): NetworkResponse<String> =
        request(url, body, "PUT", requestConfig) { it.readText() }

    override suspend fun postRequest(
        url: String,
        body: String?,
        requestConfig: RequestConfig
    ): NetworkResponse<String> =
        request(url, body, "POST", requestConfig) { it.readText() }

    override suspend fun <T> request(
        url: String,
        body: String?,
        method: String,
        requestConfig: RequestConfig,
        readInputStream: suspend (stream: InputStream) -> T
    ): NetworkResponse<T> {

        return withContext(Dispatchers.IO) {
            // Stays 0 if the failure comes before any status is read, for example when the URL is
            // malformed.
            var statusCode = 0
            try {
                val connection: HttpURLConnection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.instanceFollowRedirects = requestConfig.followRedirects
                    connection.readTimeout = requestConfig.readTimeout
                    connection.connectTimeout = requestConfig.connectTimeout
                    connection.requestMethod = method
                    // HttpURLConnection doesn't support PATCH out of the box so overriding to POST
                    if (method == "PATCH") {
                        connection.requestMethod = "POST"
                        connection.setRequestProperty("X-HTTP-Method-Override", "PATCH")
                    }
                    // Android UA
                    connection.setRequestProperty(
                        "User-Agent",
                        WebSettings.getDefaultUserAgent(context)
                    )
                    // These defaults are set before the config headers below, so a config header
                    // with the same name replaces them.
                    connection.setRequestProperty("Accept", "*/*")
                    connection.setRequestProperty("Accept-Language", "en-us")

                    // Add custom headers
                    requestConfig.headers.forEach { connection.setRequestProperty(it.key, it.value) }

                    // A body is written only for these methods; a body passed with GET is dropped,
                    // and a null body sends nothing.
                    if ((method == "POST" || method == "PUT" || method == "PATCH") && body != null) {
                        val bodyBytes = body.toByteArray()
                        // The length is counted in bytes, not characters: "héllo" has 5 characters
                        // but 6 UTF-8 bytes. The writer below also encodes as UTF-8, so the two
                        // counts match.
                        connection.setFixedLengthStreamingMode(bodyBytes.size)
                        connection.doOutput = true
                        OutputStreamWriter(
                            HyprMXNetworkBridge.urlConnectionGetOutputStream(connection),
                            Charsets.UTF_8
                        ).use {
                            it.write(body)
                        }
                    }
                    // Before API 24 only the int getter exists; a value of -1 means the server
                    // sent no length.
                    val contentLength =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            connection.contentLengthLong
                        } else {
                            connection.contentLength.toLong()
                        }

                    statusCode = HyprMXNetworkBridge.httpUrlConnectionGetResponseCode(connection)
                    val inputStream = HyprMXNetworkBridge.urlConnectionGetInputStream(connection)
                    // The caller's reader consumes the stream inside the try, so the connection is
                    // still open while it reads.
                    val returnBody = readInputStream(inputStream)
                    val headers = connection.headerFields

                    return@withContext NetworkResponse.NetworkSuccess(
                        statusCode,
                        returnBody,
                        headers,
                        contentLength
                    )
                } finally {
                    // Runs before the outer catch, so a failure after the request still reports
                    // the server's status code. If this read itself throws, that exception is the
                    // one reported.
                    statusCode = HyprMXNetworkBridge.httpUrlConnectionGetResponseCode(connection)
                    HyprMXNetworkBridge.httpUrlConnectionDisconnect(connection)
                }
            } catch (e: Exception) {
                return@withContext NetworkResponse.NetworkFailure(
                    statusCode,
                    e.toString()
                )
            }
        }
    }
}
