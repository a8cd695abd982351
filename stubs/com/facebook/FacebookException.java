// Stand-in for the Facebook SDK FacebookException: the error type passed to callbacks.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
