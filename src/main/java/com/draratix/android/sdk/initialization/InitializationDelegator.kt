package com.draratix.android.sdk.initialization

/**
 * Carries out what the JavaScript side asks for during initialization.
 */
interface InitializationDelegator {
    suspend fun initializeOmSdk(omSdkUrl: String, omPartnerName: String, omApiVersion: String)

    suspend fun setCompletionEndpoint(completionEndpoint: String)

    suspend fun setDurationUpdateEndpoint(durationUpdateEndpoint: String)

    suspend fun setSharingEndpoint(sharingEndpoint: String)
}
