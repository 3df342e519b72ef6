package com.draratix.android.sdk.analytics;

import com.draratix.android.sdk.utility.DraraTixErrorType;

/**
 * ClientErrorController launches the send in a coroutine, so reportError there returns before
 * anything reaches the network.
 */
public interface ClientErrorReporter {

    /**
     * Reports an error through the client error endpoint.
     *
     * @param draraTixErrorType the category of the error.
     * @param errorMessage the error message explaining failure information.
     * @param errorSeverity the error severity number.
     */
    void reportError(DraraTixErrorType draraTixErrorType, String errorMessage, int errorSeverity);
}
