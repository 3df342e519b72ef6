/*
 * Result type with two subclasses: Empty, which carries nothing and offers a shared INSTANCE, or
 * Error, which carries an int code and a message.
 */
package com.draratix.android.sdk.analytics;

public abstract class JsCallResult {
    public JsCallResult() {}

    public static final class Empty extends JsCallResult {
        public static final Empty INSTANCE = new Empty();

        public Empty() {}
    }

    public static final class Error extends JsCallResult {
        public final int code;
        public final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
