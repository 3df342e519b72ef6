/*
 * Holds a confirmation dialog's message and its exit and continue labels; the offer parser fills
 * them from the message, exit and continue keys.
 */
package com.draratix.android.sdk.offer;

import java.io.Serializable;

public final class ConfirmationDialog implements Serializable {
    public final String message;
    public final String exitLabel;
    public final String continueLabel;

    public ConfirmationDialog(String messageText, String exitText, String continueText) {
        message = messageText;
        exitLabel = exitText;
        continueLabel = continueText;
    }
}
