/*
 * Wraps one boolean result; with no setter, it defaults to false.
 */
package gng.fenvenor.pt.gng.database;

public class SimpleResponse {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
