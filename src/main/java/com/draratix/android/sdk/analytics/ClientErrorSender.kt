/*
 * Sends one client error capture: it writes the capture to the debug log, and when its severity
 * reaches the controller's reporting threshold it builds a JSON body from the controller's query
 * parameters plus the message, type and logged messages, then posts it to the controller's error
 * endpoint.
 */
package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONException

/** Helper class that sends a single error capture */

internal class ClientErrorSender(
    private val errorType: String,
    private val errorMessage: String,
    private val severity: Int,
    private val controller: ClientErrorController
) {

    /**
     * Logs every capture, but posts only those whose severity is at least
     * controller.reportingSeverity.
     */
    suspend fun send() {
        DraraTixLog.d(
        """
            Client Error Capture:
                type: $errorType
                message: $errorMessage
                severity: $severity
        """)

        // Example: with reportingSeverity 4, a severity-3 capture ends here after being logged,
        // while a severity 4 or 5 capture is posted.
        if (severity < controller.reportingSeverity) return

        try {

            val params = controller.queryParams.getParameters()
            params.put("errorMessage", errorMessage)
            params.put("errorTypeKey", errorType)
            params.put("value", DraraTixLog.getLoggedMessages())

            val response = controller.networkController.sendPost(
                url = controller.errorEndpoint,
                params = params.toString()
            )

            if (response.isSuccess()) {
                DraraTixLog.d("Successfully sent client error captures")
            }
        } catch (e: JSONException) {
            // A JSON failure while building the body goes to the thread assert and is not
            // rethrown, and an unsuccessful response is not logged.
            controller.threadAssert.shouldNeverBeCalled(e.message)
        }
    }
}
