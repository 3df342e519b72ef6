package com.draratix.android.sdk.analytics;

/**
 * Presentation events that can be reported.
 */
public enum PresentationEvent {
    /**
     * The user pressed the back button.
     */
    BACK_PRESSED("BACK_PRESS"),

    /**
     * Click upon the present dialog button.
     */
    PRESENT_DIALOG_OK("PRESENT_DIALOG_OK"),

    /**
     * Click upon close on error dialog
     */
    ERROR_DIALOG_OK("ERROR_DIALOG_OK"),

    /**
     * The user hit the cancellation dialog confirmation button
     */
    CANCELLATION_DIALOG_OK("CANCELLATION_DIALOG_OK"),

    /**
     * The presentation was cancelled without a dialog.
     */
    CANCELLATION_NO_DIALOG("CANCELLATION_NO_DIALOG"),

    /**
     * The user aborted the presentation.
     */
    ABORT("ABORT"),

    /**
     * The user clicked on the native close button of the presentation.
     */
    NATIVE_CLOSE_BUTTON("NATIVE_CLOSE_BUTTON"),

    /**
     * The user closed the ThankYou screen by user interaction.
     */
    COMPLETE_NO_THANK_YOU("COMPLETE_NO_THANK_YOU"),

    /**
     * Mraid Close interaction
     */
    MRAID_CLOSE("MRAID_CLOSE"),

    /**
     * Close interaction
     */
    CLOSE_AD("CLOSE_AD"),

    /**
     * Presentation crashed.
     */
    CRASHED("CRASHED"),

    /**
     * Webview crashed.
     */
    WEBVIEW_CRASHED("WEBVIEW_CRASH"),

    /**
     * The sdk was reinitialized while presentation was still shown.
     */
    SDK_REINIT_WHILE_SHOWING("SDK_REINIT_WHILE_SHOWING"),

    /**
     * Some user action has not been covered in the cases listed above.
     */
    UNKNOWN("UNKNOWN"),

    /**
     * The vast video did not exist at the given URL.
     */
    VAST_VIDEO_DOES_NOT_EXIST("vastVideoDoesNotExist");


    /**
     * The string sent when the event is reported. It can differ from the constant name:
     * BACK_PRESSED sends "BACK_PRESS" and WEBVIEW_CRASHED sends "WEBVIEW_CRASH". Renaming a
     * constant leaves this string unchanged.
     */
    public final String value;

    PresentationEvent(String value) {
        this.value = value;
    }
}
