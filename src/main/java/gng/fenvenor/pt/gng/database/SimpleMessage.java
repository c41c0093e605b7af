/*
 * Wraps one message string, exposed only through a getter.
 */
package gng.fenvenor.pt.gng.database;

public class SimpleMessage {
    private String message;

    public String getMessage() {
        return message;
    }
}
