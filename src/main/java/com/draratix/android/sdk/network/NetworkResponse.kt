package com.draratix.android.sdk.network

/**
 * The outcome of a request: a response with its status, or a failure with the status known then
 * (0 when none was received) and a message.
 */
sealed class NetworkResponse<out T> {

    abstract val statusCode: Int

    data class NetworkSuccess<out T>(
        override val statusCode: Int,
        val body: T,
        val headers: Map<String?, List<String>>,
        val contentLength: Long
    ) : NetworkResponse<T>()

    data class NetworkFailure(
        override val statusCode: Int,
        val message: String
    ) : NetworkResponse<Nothing>()

    /**
     * True only for a response with a 2xx status.
     */
    fun isSuccess() = this is NetworkSuccess && statusCode in 200..299
}
