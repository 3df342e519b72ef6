/*
 * Declares the HTTP operations: a generic request that hands the response body stream to a reader,
 * get, put and post calls that return text, and short forms built on those calls.
 */
package com.draratix.android.sdk.network

import java.io.InputStream

/**
 * Makes HTTP requests. The send* calls are the short forms the SDK's callers use: JSON bodies
 * with the default [RequestConfig].
 */
interface NetworkController {

    suspend fun getRequest(url: String, requestConfig: RequestConfig): NetworkResponse<String>

    suspend fun putRequest(url: String, body: String?, requestConfig: RequestConfig): NetworkResponse<String>

    suspend fun postRequest(url: String, body: String?, requestConfig: RequestConfig): NetworkResponse<String>

    /**
     * The general form: readInputStream converts the response body stream into the T carried by a
     * success.
     */
    suspend fun <T> request(
        url: String,
        body: String?,
        method: String,
        requestConfig: RequestConfig,
        readInputStream: suspend (stream: InputStream) -> T
    ): NetworkResponse<T>

    /**
     * Sends params as the body with only the JSON Content-Type header, following redirects with
     * 30-second timeouts.
     */
    suspend fun sendPost(url: String, params: String) = postRequest(url, params, RequestConfig(headers = JSON_HEADERS))

    suspend fun sendPut(url: String, params: String) = putRequest(url, params, RequestConfig(headers = JSON_HEADERS))

    /**
     * A GET with no extra headers and the default RequestConfig.
     */
    suspend fun sendRequest(url: String) = getRequest(url, RequestConfig())
}

/**
 * File-private header map that sendPost and sendPut both pass.
 */
private val JSON_HEADERS = mapOf("Content-Type" to "application/json")
