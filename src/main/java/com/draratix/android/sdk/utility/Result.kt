package com.draratix.android.sdk.utility

/**
 * The outcome of a parse: a value, or a failure with a message, a code and the exception behind it.
 */
sealed class Result<out T> {
    class Success<out T>(@JvmField val value: T) : Result<T>()

    class Failure<out T>(
        @JvmField val message: String,
        @JvmField val code: Int,
        @JvmField val exception: Throwable?
    ) : Result<T>()
}
