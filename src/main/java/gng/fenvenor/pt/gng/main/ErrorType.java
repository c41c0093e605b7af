/*
 * Failure categories; GNGCallback picks some from HTTP status or exception type.
 */
package gng.fenvenor.pt.gng.main;

public enum ErrorType {
    NONE,
    NETWORK,
    UNAUTHORIZED,
    CLIENT_SIDE,
    SERVER_SIDE,
    EMPTY,
    GENERIC
}
