/*
 * Runs the Braintree payment step of checkout: it fetches a client token from the shopping web
 * service and later submits the payment nonce for validation. Each call shows loading, looks up
 * the ShoppingWebService through the ActivityInterface, and enqueues an asynchronous request.
 * Results go back through ConfirmationControllerInterface. The success handlers report only while
 * the activity is present and not finishing, and a callback is set.
 */
package gng.fenvenor.pt.gng.shopping.checkout.confirmation.controller;

import android.app.Activity;

import gng.fenvenor.pt.gng.database.PaymentResponse;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.shopping.ShoppingWebService;
import gng.fenvenor.pt.gng.utils.Utils;

import pt.fenvenor.utilsminimal.TPToolsUtils;

public class ConfirmationController {

    /**
     * Used for the screen scale sent with each request and for the liveness checks in the response
     * handlers.
     */
    private Activity mActivity;

    private ConfirmationControllerInterface mCallback;
    private ActivityInterface mActivityCallback;

    public ConfirmationController(Activity activity, ActivityInterface inter, ConfirmationControllerInterface mCallback) {
        mActivity = activity;
        this.mCallback = mCallback;
        mActivityCallback = inter;
    }

    /**
     * Asks the server for a Braintree client token for the session's access token and hands it to
     * the view on success.
     */
    public void getBraintreeClientToken(String accessToken) {
        mCallback.showLoading();

        // The service holder returns an untyped service, so it is cast to ShoppingWebService here;
        // any other service type would throw ClassCastException.
        ShoppingWebService service = (ShoppingWebService) mActivityCallback.getService().getService();
        service.getBraintreeClientToken("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), accessToken)
                .enqueue(new GNGCallback<BaseModel<String>>() {
            @Override
            public void onSuccess(BaseModel<String> objectBaseModel) {
                // The response can arrive after the user has left the screen, so a finishing or
                // absent activity drops the token silently.
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.onBraintreeClientAccessTokenReceived(objectBaseModel.getData());
                    // Pairs with the showLoading call made before the request was sent.
                    mCallback.showData();

                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                // The raw error is first mapped by GNGResponseError and then passed to the view's
                // generic error handling.
                mCallback.processError(error.getMappedError());
            }
        });
    }

    /**
     * The nonce and the access token are sent together in one validatePayment call; the result
     * comes back asynchronously.
     */
    public void postNonceToServer(String accessToken, String nonce) {
        mCallback.showLoading();

        ShoppingWebService service = (ShoppingWebService) mActivityCallback.getService().getService();
        service.validatePayment("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), nonce, accessToken)
                .enqueue(new GNGCallback<BaseModel<PaymentResponse>>() {
            @Override
            public void onSuccess(BaseModel<PaymentResponse> objectBaseModel) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    // A missing data payload is handled like a false status: both show the payment
                    // error dialog with no header or message.
                    if (objectBaseModel.getData() != null) {
                        boolean status= objectBaseModel.getData().getStatus();
                        if (status)
                            mCallback.showPaymentSuccessDialog();
                        else
                            mCallback.showPaymentErrorDialog(null, null);
                    } else
                        mCallback.showPaymentErrorDialog(null, null);

                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    // Unlike the success path, failure also calls showData, so the view leaves the
                    // loading state behind the error dialog.
                    mCallback.showPaymentErrorDialog(null, null);
                    mCallback.showData();

                }
            }
        });
    }
}
