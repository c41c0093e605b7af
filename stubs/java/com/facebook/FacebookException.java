// Stand-in for the Facebook SDK's error type, because Facebook sign-in is an outside sign-in
// service that can't run here.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
