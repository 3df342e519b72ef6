package com.draratix.android.sdk.analytics;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Result of a JavaScript call: the shared Empty instance, or an Error carrying a numeric code and
 * a message.
 */
public abstract class JsCallResult {
    public JsCallResult() {}

    public JsCallResult(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Empty extends JsCallResult {
        public static final Empty INSTANCE = new Empty();

        public Empty() {
            super(null);
        }
    }

    public static final class Error extends JsCallResult {
        public final int code;
        public final String message;

        public Error(int code, String message) {
            super(null);
            this.code = code;
            this.message = message;
        }
    }
}
