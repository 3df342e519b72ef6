/*
 * Builds one request object by asking each provider, in the order given, for its JSON and merging
 * it into a shared result with JsonUtils.merge; with no providers the result is empty.
 */
package com.draratix.android.sdk.parameters

import com.draratix.android.sdk.utility.JsonUtils
import org.json.JSONObject

/**
 * Combines the parameters of several providers into one JSON object
 */
class QueryParameters(vararg parameters: ParameterProvider) : ParameterProvider {

    private val parameterProviders: Array<out ParameterProvider> = parameters

    override suspend fun getParameters(): JSONObject {
        val queryParams = JSONObject()
        for (provider in parameterProviders) {
            JsonUtils.merge(queryParams, provider.getParameters())
        }
        return queryParams
    }
}
