package com.draratix.android.sdk.network

/**
 * Per-request connection settings; timeouts are in milliseconds.
 */
data class RequestConfig(
    val followRedirects: Boolean = true,
    val readTimeout: Int = 30_000,
    val connectTimeout: Int = 30_000,
    val headers: Map<String, String> = emptyMap()
)
