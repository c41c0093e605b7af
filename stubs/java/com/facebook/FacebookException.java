// Stand-in for the Facebook SDK's error type, because Facebook sign-in is an outside sign-in
// service that can't run here. The stand-in login never fails, so none is made.
package com.facebook;

public class FacebookException extends RuntimeException {
}
