/*
 * Pairs the message object parsed from an error response body with a failure category; GNGCallback
 * converts the body into this type, then overwrites the category from the HTTP status.
 */
package gng.fenvenor.pt.gng.main;

public class GNGResponseError {

    private ErrorMessage error;
    private ErrorType errorType;

    public GNGResponseError(ErrorType type) {
        errorType = type;
    }

    public GNGResponseError() {
        this(ErrorType.GENERIC);
    }

    public ErrorMessage getError() {
        return error;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public void setError(ErrorMessage error) {
        this.error = error;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    /**
     * NETWORK and EMPTY map to specific controller errors; all other categories, such as
     * UNAUTHORIZED, fall back to ERROR_GENERIC.
     */
    public BaseControllerInterface.ERROR getMappedError() {
        switch (errorType) {
            case NETWORK:
                return BaseControllerInterface.ERROR.ERROR_NETWORK;
            case EMPTY:
                return BaseControllerInterface.ERROR.ERROR_DATA;
        }

        return BaseControllerInterface.ERROR.ERROR_GENERIC;
    }
}
