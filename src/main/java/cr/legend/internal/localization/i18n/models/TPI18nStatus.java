package cr.legend.internal.localization.i18n.models;

/**
 * Outcome of a fetch: a success flag, a status code (1 success, 2 error) and an optional message.
 *
 * @hide
 */
public class TPI18nStatus {
    /**
     * All fields are final and set once in the constructor. A status is never changed after
     * creation and can be handed between threads as it is.
     */
    private final boolean success;
    private final int statusCode;
    private final String message;

    public TPI18nStatus(boolean success, int statusCode, String message) {
        this.success = success;
        this.statusCode = statusCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Null on success; on error the text that TPI18n logs and fails its task with.
     */
    public String getMessage() {
        return message;
    }
}
