package gng.fenvenor.pt.gng.main;

import android.text.TextUtils;
import android.util.Log;

import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.utils.OttoBus;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * This Callback is a global (GNG) response handler that determines
 * whether the response passed is a failure or success and also
 * checks if the session token has expired.
 */
public abstract class GNGCallback<T> implements Callback<T> {

    /**
     * The error codes below are compared as strings against the code field of the parsed error
     * body, not against HTTP status codes.
     */
    private static final String TAG = "GNGCallback";

    // Session token expired error code
    private final static String API_MESSAGE_CODE_SESSION_EXPIRED = "1101";

    // Server under maintenance error code
    private final static String API_MESSAGE_CODE_UNDER_MAINTENANCE = "901";

    /**
     * Terms and conditions not accepted error code
     */
    private final static String API_MESSAGE_CODE_TERMS_AND_CONDITIONS = "1326";

    /**
     * Still checked in handleErrorResponse despite being deprecated; 401 routes into the session
     * expired check.
     */
    @Deprecated
    private final static int HTTP_CODE_UNAUTHORIZED = 401;

    @Deprecated
    private final static int HTTP_CODE_SERVICE_UNAVAILABLE = 503;

    /**
     * Invoked with the response body when the request was successful.
     *
     * @param object the response body
     */
    public abstract void onSuccess(T object);

    /**
     * This method is invoked when the request fails or the GNG server returns an error
     *
     * @param error the error details
     */
    public abstract void onFailure(GNGResponseError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A successful response may still have a null body, and that null is passed straight to
        // onSuccess.
        if (response.isSuccessful()) {
            T body = response.body();
            onSuccess(body);
        } else {
            handleErrorResponse(response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Check if the exception was thrown due to network issue and send the appropriate error type
        if (t instanceof UnknownHostException) {
            Log.w(TAG, "Request call failed due to network issue");
            onFailure(new GNGResponseError(ErrorType.NETWORK));
        } else { // Any other failure is sent as generic error type
            Log.w(TAG, "Request call failed due to non-network issue");
            onFailure(new GNGResponseError(ErrorType.GENERIC));
        }
    }

    /**
     * Checks whether if current error body is related to
     * session token expired error
     *
     * @param error the parsed error body
     * @return true if the session token has expired
     */
    private boolean isSessionTokenExpired(GNGResponseError error) {
        return (error != null &&
                error.getError() != null &&
                TextUtils.equals(error.getError().getCode(), API_MESSAGE_CODE_SESSION_EXPIRED));
    }

    /**
     * Checks whether if current error body is related to
     * server under maintenance error
     *
     * @param error the parsed error body
     * @return true if the server is under maintenance
     */
    private boolean isServerUnderMaintenance(GNGResponseError error) {
        return (error != null &&
                error.getError() != null &&
                TextUtils.equals(error.getError().getCode(), API_MESSAGE_CODE_UNDER_MAINTENANCE));
    }

    /**
     * Checks whether if current error body is related to
     * terms and conditions not accepted error
     *
     * @param error the parsed error body
     * @return true if the terms and conditions were not accepted
     */
    private boolean isTermsAndConditionsNotAccepted(GNGResponseError error) {
        return (error != null &&
                error.getError() != null &&
                TextUtils.equals(error.getError().getCode(), API_MESSAGE_CODE_TERMS_AND_CONDITIONS));
    }

    /**
     * Session expiry, maintenance and terms errors are posted on the bus instead of reaching
     * onFailure, so the caller never gets a callback for them.
     */
    private void handleErrorResponse(Response<T> response) {
        // Null-check to avoid unexpected RuntimeException in case of error response
        if (response == null) {
            onFailure(new GNGResponseError(ErrorType.GENERIC));
            return;
        }

        // Parse Error response body
        GNGResponseError error = getErrorBody(response);

        // Null-check to avoid unexpected RuntimeException in case of parsing error
        if (error == null) {
            // Only reached if an override of getErrorBody returns null; the default parser returns
            // an empty error instead.
            onFailure(new GNGResponseError(ErrorType.GENERIC));
            return;
        }

        int errorCode = response.code();
        // A 401 whose code is not 1101 becomes an ordinary UNAUTHORIZED failure.
        if (errorCode == HTTP_CODE_UNAUTHORIZED) {

            // check if the session token has expired
            if (isSessionTokenExpired(error)) {
                Log.d(TAG, "Session token is expired. " + error);

                // Post an event here if the session token has expired
                OttoBus.getInstance().post(new SessionTokenExpiredEvent(error.getError().getMessage(), true));
            } else {
                error.setErrorType(ErrorType.UNAUTHORIZED);
                onFailure(error);
            }
        } else if (isClientSideError(errorCode)) {

            if (isTermsAndConditionsNotAccepted(error)) {
                Log.d(TAG, "Terms and conditions not accepted. " + error);

                // Post an event here if the terms and conditions were not accepted
                OttoBus.getInstance().post(new ShowTermsAndConditionsEvent(error.getError().getMessage()));
            } else {
                error.setErrorType(ErrorType.CLIENT_SIDE);

                // Client side error
                onFailure(error);
            }

        } else if (isServerSideError(errorCode)) {

            // Check if the server is under maintenance
            if (errorCode == HTTP_CODE_SERVICE_UNAVAILABLE &&
                    isServerUnderMaintenance(error)) {
                Log.w(TAG, "Server is under maintenance. " + error);

                // Post an event here if the Server is under maintenance
                OttoBus.getInstance().post(new ServerUnderMaintenanceEvent(error.getError().getMessage()));
            } else {
                error.setErrorType(ErrorType.SERVER_SIDE);

                // Server side error
                onFailure(error);
            }

        } else {
            // Only non-2xx codes outside 4xx and 5xx reach this branch, for example 3xx.
            error.setErrorType(ErrorType.GENERIC);
            onFailure(error);
        }
    }

    /**
     * Subclasses can override this to parse a GNGResponseError subclass from the body.
     */
    protected GNGResponseError getErrorBody(Response<T> response) {
        return parseResponseErrorObject(response, GNGResponseError.class);
    }

    protected GNGResponseError parseResponseErrorObject(Response<T> response, Class<? extends GNGResponseError> errorClass) {
        // A static adapter on the application; until it is set, every error body parses to an
        // empty GENERIC error.
        Retrofit restAdapter = GNGApplication.restAdapter;
        if (restAdapter != null) {
            Converter<ResponseBody, ? extends GNGResponseError> responseBodyConverter = restAdapter.
                    responseBodyConverter(errorClass, new Annotation[0]);
            try {
                // The resulting object's errorType is the one its no-arg constructor sets, which
                // handleErrorResponse then overwrites.
                return responseBodyConverter.convert(response.errorBody());
            } catch (IOException e) {
                Log.e("BaseResponseCallback", "Error converting error body to the specified type: " + e.getMessage());

                // Returning an instance of GNGResponseError with the generic error type
                return new GNGResponseError();
            }
        }

        Log.e("BaseResponseCallback", "Error converting error body to the specified type");
        return new GNGResponseError();
    }

    private boolean isClientSideError(int errorCode) {
        // True for 4xx errors
        return errorCode >= 400 && errorCode < 500;
    }

    private boolean isServerSideError(int errorCode) {
        // True for 5xx errors
        return errorCode >= 500 && errorCode < 600;
    }
}
