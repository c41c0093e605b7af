/*
 * Drives the checkout discount screen: it loads the signed-in user's vouchers and applies a chosen
 * voucher together with a promo code, reporting each step through DiscountsControllerInterface.
 * Every network request first reads the stored session under "session_v2" and, without one, calls
 * showErrorData instead of the service. The service comes from the activity callback and is cast
 * to ShoppingWebService. Loaded vouchers are cached in discountVouchers, so a later non-forced
 * load skips the network. After a successful apply, the results are posted on OttoBus and the
 * screen is closed by a back press.
 */
package gng.fenvenor.pt.gng.shopping.checkout.discounts.controller;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.ErrorType;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.mygng.model.VoucherModel;
import gng.fenvenor.pt.gng.shopping.ShoppingWebService;
import gng.fenvenor.pt.gng.shopping.checkout.model.CheckoutBusEvent;
import gng.fenvenor.pt.gng.shopping.checkout.model.CheckoutVouchersBusEvent;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderModel;
import gng.fenvenor.pt.gng.utils.OttoBus;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;

public class DiscountsController {

    private DiscountsControllerInterface mCallback;
    private ActivityInterface mActivityCallback;
    private Activity mActivity;
    /**
     * Vouchers from the last successful load, or null until one arrives; a non-forced
     * loadCartVouchers serves this list directly.
     */
    private List<VoucherModel> discountVouchers;

    public DiscountsController(Activity activity, ActivityInterface activityCallback, DiscountsControllerInterface callback) {
        this.mActivity = activity;
        this.mCallback = callback;
        this.mActivityCallback = activityCallback;
    }


    /**
     * Always calls showLoading first. With forceRequest false and a cached list, it answers at
     * once; otherwise it requests the list. Example: the first call with false finds the cache
     * null and goes to the network, and a second call with false is served from the cache.
     */
    public void loadCartVouchers(final boolean forceRequest) {

        mCallback.showLoading();
        if (discountVouchers != null && !forceRequest) {
            mCallback.setVouchers(discountVouchers, forceRequest, null);
            mCallback.showData();
        } else {

            // A null session means nobody is signed in, so no request is sent and the error state
            // is shown.
            LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

            if (session != null) {
                ShoppingWebService shoppingWebService = (ShoppingWebService) mActivityCallback.getService().getService();
                shoppingWebService.orderVouchers(TPToolsUtils.getScale(mActivity), Utils.getLanguage(), "gng.thingpink.pt.gng", session.getAccess_token(), "start,end,use_date,rules,cover,brand").enqueue(new GNGCallback<BaseModel<ArrayList<VoucherModel>>>() {
                    @Override
                    public void onSuccess(BaseModel<ArrayList<VoucherModel>> content) {
                        // The cache is filled before the activity check, so a response that
                        // arrives after the screen has closed still serves the next non-forced
                        // load.
                        discountVouchers = content.getData();
                        // Skips view updates once the activity is finishing or gone.
                        if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                            mCallback.setVouchers(discountVouchers, forceRequest, null);
                            mCallback.showData();
                        }
                    }

                    @Override
                    public void onFailure(GNGResponseError error) {
                        mCallback.processError(error.getMappedError());
                    }
                });

                // This runs straight after enqueue, before the vouchers arrive, so the user's
                // details appear while the list is still loading.
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.setContent(session.getUser());
                }
            } else {

                mCallback.showErrorData();
            }
        }
    }

    /**
     * Posts the promo code against cartId. The success branch leaves the view untouched, and
     * failures go to processError.
     */
    @Deprecated
    public void sendPromoCode(final String promoCode, final String cartId,final List<VoucherModel> vouchersAvailable) {
        mCallback.showLoading();

        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        if (session != null) {
            ShoppingWebService shoppingWebService = (ShoppingWebService) mActivityCallback.getService().getService();
            shoppingWebService.postPromoCode(TPToolsUtils.getScale(mActivity), Utils.getLanguage(), "gng.thingpink.pt.gng", session.getAccess_token(), String.valueOf(cartId), Globals.PLATFORM_ID, promoCode, "shipping_costs,vat,vouchers,cart,billingAddress,payment,delivery,status,orderDeliveryMethod,token,transaction,items,total,discount,price,brand,model,country,vat,expired,first_name,last_name,phone,email").enqueue(new GNGCallback<BaseModel<OrderModel>>() {
                @Override
                public void onSuccess(BaseModel<OrderModel> content) {
                    // The result is not used
                    if (mActivity != null && !mActivity.isFinishing()) {
                    }
                }

                @Override
                public void onFailure(GNGResponseError error) {

                    mCallback.processError(error.getMappedError());
                }
            });

        } else {

            mCallback.showErrorData();
        }
    }

    /**
     * Applies the promo code and the chosen voucher to the order. A null voucherModel sends an
     * empty id, so only the promo code is applied.
     */
    public void sendVouchersIdsAndPromoCode(final String promoCode,VoucherModel voucherModel) {

        mCallback.showLoading();

        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        if (session != null) {
            ShoppingWebService shoppingWebService = (ShoppingWebService) mActivityCallback.getService().getService();
            // Despite its name, cartId carries the voucher's id; it stays empty when no voucher
            // was chosen.
            String cartId="";
            if (voucherModel!=null){
                cartId = voucherModel.getId();
            }
            shoppingWebService.putVoucherIdsAndPromoCode(Utils.getLanguage(), "gng.thingpink.pt.gng", session.getAccess_token(), Globals.PLATFORM_ID, promoCode, cartId, "shipping_costs,vat,vouchers,cart,billingAddress,payment,delivery,status,orderDeliveryMethod,token,transaction,items,total,discount,price,brand,model,country,vat,expired,first_name,last_name,phone,email").enqueue(new GNGCallback<BaseModel<OrderModel>>() {
                @Override
                public void onSuccess(BaseModel<OrderModel> content) {
                    if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                        // Subscribers receive the promo code event, the updated OrderModel and the
                        // voucher event in that order, all before the back press closes this
                        // screen.
                        OttoBus.getInstance().post(new CheckoutBusEvent(1, promoCode));
                        OttoBus.getInstance().post(content.getData());
                        OttoBus.getInstance().post(new CheckoutVouchersBusEvent(voucherModel));
                        mCallback.showData();
                        mActivity.onBackPressed();
                    }
                }

                @Override
                public void onFailure(GNGResponseError error) {
                    // Network errors go to the view's error handling. Any other error is shown as
                    // a toast, and showData brings the content back so another code can be tried.
                    if (error.getErrorType() == ErrorType.NETWORK) {
                        mCallback.processError(error.getMappedError());
                    } else {
                        showError(error);
                        mCallback.showData();
                    }
                }
            });

        } else {

            mCallback.showErrorData();
        }
    }

    /**
     * Shows the server's message when it has non-empty text, otherwise the generic
     * login_server_error string.
     */
    private void showError(GNGResponseError error) {
        if (error.getError() != null && !TextUtils.isEmpty(error.getError().getMessage())) {
            Toast.makeText(mActivity, error.getError().getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_server_error), Toast.LENGTH_LONG).show();
        }
    }
}
