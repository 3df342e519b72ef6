/*
 * Runs initialization through a delegator and a parameter source; javascriptUpgradeFailed reports
 * a failed script update and gives the outcome that follows it.
 */
package com.draratix.android.sdk.initialization

import com.draratix.android.sdk.parameters.ParameterProvider

interface Initializer {
    suspend fun initialize(initializationDelegator: InitializationDelegator, parameterProvider: ParameterProvider): InitializationResult

    suspend fun javascriptUpgradeFailed(reason: String): InitializationResult
}
