/*
 * Callbacks through which ConfirmationController delivers the Braintree client token and the
 * payment outcome to its view.
 */
package gng.fenvenor.pt.gng.shopping.checkout.confirmation.controller;

import gng.fenvenor.pt.gng.main.BaseControllerInterface;

public interface ConfirmationControllerInterface extends BaseControllerInterface {

    void onBraintreeClientAccessTokenReceived(String access_token);

    void showPaymentSuccessDialog();

    /**
     * In every call shown in ConfirmationController, header and errMessage are null.
     */
    void showPaymentErrorDialog(String header, String errMessage);
}
