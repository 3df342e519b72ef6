package com.draratix.android.sdk.utility

/**
 * Categories of client errors; the constant's name is the reported error type.
 */
enum class DraraTixErrorType {
    HYPRErrorInvalidEndpoint,
    HYPRErrorTypePostOfferQuestionsNotSupported,
    HYPRErrorTypeJSONParsingFailure,
    HYPRErrorTypeSDKInternalError
}
