package com.elnerio.android.lib.util;

/**
 * A failed call to the payment server: an error it answered, or a connection that failed.
 */
public class ApiException extends Exception {
    /**
     * The message is what handleError passes back to the host app.
     */
    public ApiException(String message) {
        super(message);
    }
}
