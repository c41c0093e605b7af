package gng.fenvenor.pt.gng.main;

/**
 * The "error" object of an error body: the API code, compared as a string, and its message.
 */
public class ErrorMessage {

    /**
     * Kept as a string, so numeric codes must be compared as text.
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
