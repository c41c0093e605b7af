/*
 * Drives the cart and checkout screens by sending asynchronous requests through the
 * ShoppingWebService taken from the activity callback, and reporting each result to the view
 * through ShoppingControllerInterface. Most public requests first call showLoading. A successful
 * response reaches the view only if the activity still exists, is not finishing and the callback
 * is set, and most success paths end loading with showData. Checkout is a chain: checkoutCart
 * pushes the current items with updateCart and, on success, checkoutCall fetches the order to
 * launch. Article sizes are cached per article id. Billing tax details persist in settings under
 * four keys that setTaxInfo writes and getTaxInformation reads.
 */
package gng.fenvenor.pt.gng.shopping.controller;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.DeliveryMethod;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.ErrorType;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.settings.address.AddressServiceProvider;
import gng.fenvenor.pt.gng.settings.address.AddressWebService;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.shopping.ShoppingWebService;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderModel;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.shopping.model.CartArticle;
import gng.fenvenor.pt.gng.shopping.model.CartArticleSendModel;
import gng.fenvenor.pt.gng.shopping.model.CartItem;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;
import retrofit2.Call;

public class ShoppingController {

    /**
     * Log tag for the error lines written by the failure handlers.
     */
    private static final String TAG = "ShoppingController";

    /**
     * Comma-separated field list sent only with the address request in getTaxInformation; the
     * other requests pass their field strings inline.
     */
    public static final String FIELDS = "last_name,first_name,phone,email,shipping_costs,vat";

    /**
     * Supplies screen scale, settings storage, toast context and back navigation; every success
     * handler checks it is non-null and not finishing before touching the view.
     */
    private Activity mActivity;
    /**
     * View that receives results and loading-state changes from every request.
     */
    private ShoppingControllerInterface mCallback;
    /**
     * Holder whose getService result is cast to ShoppingWebService for each request.
     */
    private ActivityInterface mActivityCallback;
    /**
     * Separate provider for the address web service, used only by getTaxInformation.
     */
    private final AddressServiceProvider mAddressServiceProvider;

    /**
     * Size lists keyed by article id, created on the first successful size fetch and never cleared
     * inside this class; being a TreeMap, a null article id would throw once the map exists.
     */
    private Map<String, List<CartArticle>> sizesByArticleId = null;

    public ShoppingController(Activity activity, ActivityInterface activityCallback, ShoppingControllerInterface callback, AddressServiceProvider mAddressServiceProvider) {
        this.mActivity = activity;
        this.mCallback = callback;
        this.mActivityCallback = activityCallback;
        this.mAddressServiceProvider = mAddressServiceProvider;
    }

    /**
     * Loads the full cart for the token and hands it to the view, asking for items, brand, colour,
     * price, info and cover fields.
     */
    public void getCartModels(final String access_token) {
        mCallback.showLoading();
        ShoppingWebService shoppingWebService = (ShoppingWebService) mActivityCallback.getService().getService();
        final Call<BaseModel<Cart>> cartCall = shoppingWebService.getCart("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), access_token, "items,brand,model_color,price,color,info,cover");
        cartCall.enqueue(new GNGCallback<BaseModel<Cart>>() {
            @Override
            public void onSuccess(BaseModel<Cart> result) {
                // A response that arrives after the screen has closed or is closing is dropped, so
                // it cannot update a dead view.
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.setCartModelsDetails(result.getData());
                    mCallback.showData();
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                // Every failure goes to processError, which receives the mapped error; any other
                // than a network failure also shows a toast.
                if (error.getErrorType() != ErrorType.NETWORK)
                    showError(error);
                mCallback.processError(error.getMappedError());
            }
        });
    }

    /**
     * Opens the size panel from the cache when this article was already fetched, otherwise from
     * the server. Example: the first call for an id fetches and stores the list; a second call for
     * the same id opens the panel at once, with no showLoading, showData or request.
     */
    public void getCartModelSizes(final String article_id) {
        if (sizesByArticleId != null && sizesByArticleId.containsKey(article_id)) {
            mCallback.setSelectedArticleSizes(sizesByArticleId.get(article_id));
            mCallback.openSizePanel();
        } else {
            mCallback.showLoading();
            ShoppingWebService shoppingWebService = (ShoppingWebService) mActivityCallback.getService().getService();
            final Call<BaseModel<List<CartArticle>>> cartCall = shoppingWebService.getCartArticleSizes(article_id, "gng.fenvenor.pt.gng", Utils.getLanguage(), "color,ean");
            cartCall.enqueue(new GNGCallback<BaseModel<List<CartArticle>>>() {
                @Override
                public void onSuccess(BaseModel<List<CartArticle>> result) {
                    if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                        mCallback.setSelectedArticleSizes(result.getData());
                        mCallback.openSizePanel();
                        // The cache is filled only after a successful response, so a failed fetch
                        // is simply tried again on the next call.
                        if(sizesByArticleId == null){
                            sizesByArticleId = new TreeMap<>();
                        }
                        sizesByArticleId.put(article_id, result.getData());
                        mCallback.showData();
                    }
                }

                @Override
                public void onFailure(GNGResponseError error) {
                    // As in the cart fetch, every failure here goes to processError, whatever its
                    // type.
                    mCallback.processError(error.getMappedError());
                }
            });
        }
    }

    /**
     * Only updates the view; no server request is made here.
     */
    public void removeItemListClick(int position) {
        mCallback.removeItemFromAdapter(position);
    }

    /**
     * Clears the cart in the view before the delete request is sent, then again once the server
     * confirms; on failure the error is toasted and loading ends.
     */
    public void removeCartClick(final String access_token) {
        mCallback.removeCartFromAdapter();
        mCallback.showLoading();
        ShoppingWebService shoppingWebService = (ShoppingWebService) mActivityCallback.getService().getService();
        final Call<BaseModel<Cart>> removeItemsCartCall = shoppingWebService.deleteCart("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), access_token);
        removeItemsCartCall.enqueue(new GNGCallback<BaseModel<Cart>>() {
            @Override
            public void onSuccess(BaseModel<Cart> result) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.showData();
                    mCallback.removeCartFromAdapter();
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                Log.e(TAG, "Error deleting cart: " + error.getErrorType());
                showError(error);
                mCallback.showData();
            }
        });
    }

    /**
     * Sends the chosen article and amount of every cart item to the server. With goBack set,
     * success and failure both navigate back; otherwise loading ends and remove options hide, and
     * only on success is the returned cart shown.
     */
    public void updateCartState(List<CartItem> cartItems, final String access_token, final boolean goBack) {
        mCallback.showLoading();
        List<CartArticleSendModel> cartArticles = new ArrayList<>();

        String articleId = null;
        // An item's selected article id takes priority over its article's own id, so a size picked
        // in the panel is what gets sent. Example: an item whose selected id is A2 with amount 3
        // becomes one entry for A2 with amount 3.
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).getSelectedArticleId() != null)
                articleId = cartItems.get(i).getSelectedArticleId();
            else
                articleId = cartItems.get(i).getArticle().getId();

            cartArticles.add(new CartArticleSendModel(articleId, cartItems.get(i).getAmount()));
        }

        // Gson turns the list into a JSON array string sent as the items parameter; an empty cart
        // gives "[]".
        String items = new Gson().toJson(cartArticles);

        ShoppingWebService shoppingWebService = (ShoppingWebService) mActivityCallback.getService().getService();
        final Call<BaseModel<Cart>> updateQuantityCartCall = shoppingWebService.updateCart("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), items, "items,brand,model_color,price,color,info", access_token);
        updateQuantityCartCall.enqueue(new GNGCallback<BaseModel<Cart>>() {
            @Override
            public void onSuccess(BaseModel<Cart> result) {
                // Same closed-screen guard as getCartModels.
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    if(goBack){
                        mActivity.onBackPressed();
                    }
                    else {
                        mCallback.showData();
                        mCallback.hideRemoveOptions();
                        mCallback.setCartModelsDetails(result.getData());
                    }
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                if(goBack){
                    mActivity.onBackPressed();
                }
                else {
                    mCallback.showData();
                    mCallback.hideRemoveOptions();
                }
                // The error is toasted in both branches, after any back navigation.
                showError(error);
                Log.e(TAG, "Error updating cart's state: " + error.getErrorType());
            }
        });
    }

    /**
     * Only refreshes the view's checkout data and ends loading; no request is made.
     */
    public void updateCheckoutObject() {
        mCallback.showData();
        mCallback.setCheckOutData();
    }

    /**
     * Sends the current cart items to the server and, on success, requests the checkout order.
     **/
    public void checkoutCart(final String access_token, final List<CartItem> cartItems) {
        mCallback.showLoading();
        List<CartArticleSendModel> cartArticles = new ArrayList<>();

        String articleId = null;
        // Same item-to-article-id mapping as updateCartState.
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).getSelectedArticleId() != null)
                articleId = cartItems.get(i).getSelectedArticleId();
            else
                articleId = cartItems.get(i).getArticle().getId();

            cartArticles.add(new CartArticleSendModel(articleId, cartItems.get(i).getAmount()));
        }

        String items = new Gson().toJson(cartArticles);

        ShoppingWebService shoppingWebService = (ShoppingWebService) mActivityCallback.getService().getService();
        // Asks for a shorter field list because the returned cart is not used; only success
        // matters before checkoutCall runs.
        final Call<BaseModel<Cart>> updateQuantityCartCall = shoppingWebService.updateCart("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), items, "items,model_color,brand", access_token);
        updateQuantityCartCall.enqueue(new GNGCallback<BaseModel<Cart>>() {
            @Override
            public void onSuccess(BaseModel<Cart> result) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    // Loading stays visible here; checkoutCall ends it.
                    checkoutCall(access_token);
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                Log.e(TAG, "Error checking out cart: " + error.getErrorType());
                mCallback.showData();
                showError(error);
            }
        });

    }

    /**
     * Sends the tax name, number, country and address id with the platform id; on success the view
     * gets the updated order, on failure loading ends and the error is toasted.
     */
    public void validateBilling(String access_token, String taxName, String taxNumber, String taxCountry, String addressId){
        mCallback.showLoading();

        ShoppingWebService shoppingWebService = (ShoppingWebService) mActivityCallback.getService().getService();
        final Call<BaseModel<OrderModel>> updateBillingCall = shoppingWebService.updateBilling("gng.fenvenor.pt.gng", Globals.PLATFORM_ID, access_token, "items,model_color,brand", taxName, taxNumber, taxCountry, addressId);
        updateBillingCall.enqueue(new GNGCallback<BaseModel<OrderModel>>() {
            @Override
            public void onSuccess(final BaseModel<OrderModel> result) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.onValidBilling(result.getData());
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                Log.e(TAG, "Error validating billing information: " + error.getErrorType());
                showError(error);
                mCallback.showData();
            }
        });
    }

    /**
     * Sends the delivery method, country and zip code with the platform id; on success the view
     * gets the updated order, on failure loading ends and the error is toasted.
     */
    public void validateShipment(String access_token, int delivery_method_id, String zip_code, String country_id){
        mCallback.showLoading();

        ShoppingWebService shoppingWebService = (ShoppingWebService) mActivityCallback.getService().getService();
        final Call<BaseModel<OrderModel>> updateShipmentCall = shoppingWebService.updateShipment("gng.fenvenor.pt.gng", Globals.PLATFORM_ID, access_token, "items,model_color,brand", delivery_method_id, country_id, zip_code);
        updateShipmentCall.enqueue(new GNGCallback<BaseModel<OrderModel>>() {
            @Override
            public void onSuccess(final BaseModel<OrderModel> result) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.onValidShipment(result.getData());
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                Log.e(TAG, "Error validating shipment: " + error.getErrorType());
                mCallback.showData();
                showError(error);
            }
        });
    }

    /**
     * Second step of checkoutCart: fetches the order with cart, info, items, colour and billing
     * fields, ends the loading that checkoutCart started and launches checkout.
     */
    private void checkoutCall(final String access_token) {
        ShoppingWebService shoppingWebService = (ShoppingWebService) mActivityCallback.getService().getService();
        final Call<BaseModel<OrderModel>> getCheckoutCartCall = shoppingWebService.checkoutCart("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), "cart,info,items,model_color,billing", access_token);
        getCheckoutCartCall.enqueue(new GNGCallback<BaseModel<OrderModel>>() {
            @Override
            public void onSuccess(final BaseModel<OrderModel> result) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.showData();
                    mCallback.launchCheckOut(result.getData());
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                Log.e(TAG, "Error checking out cart: " + error.getErrorType());
                // On failure the cart is fetched again through getCartModels, which shows the
                // server's current cart once it returns.
                getCartModels(access_token);
                mCallback.showData();
                showError(error);
            }
        });
    }

    /**
     * Requests the order for confirmation with cart, info, items, colour, billing, brand and cover
     * fields, sending only the token with the request, and passes the order to the view.
     */
    public void updateOrderToConfirmation(String access_token, Integer deliveryMethod, Integer shipmentId, Integer billingId, String fiscalName, String fiscalNumber){
        mCallback.showLoading();
        ShoppingWebService shoppingWebService = (ShoppingWebService) mActivityCallback.getService().getService();
        final Call<BaseModel<OrderModel>> updateOrderCall = shoppingWebService.updateOrder("gng.fenvenor.pt.gng", Utils.getLanguage(), "cart,info,items,model_color,billing,brand,cover", access_token);

        updateOrderCall.enqueue(new GNGCallback<BaseModel<OrderModel>>() {
            @Override
            public void onSuccess(final BaseModel<OrderModel> result) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.updateOrderToConfirmationSuccessful(result.getData());
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                Log.e(TAG, "Error updating order to confirmation: " + error.getErrorType());
                mCallback.showData();
                showError(error);
            }
        });
    }

    /**
     * Shows the server's message as a long toast when one is present and non-empty, otherwise the
     * generic login_server_error text.
     */
    private void showError(GNGResponseError error) {
        if(error.getError()!= null && !TextUtils.isEmpty(error.getError().getMessage())) {
            Toast.makeText(mActivity, error.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(mActivity, mActivity.getString(R.string.login_server_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the delivery methods for the token; a failure goes only to processError, with no
     * toast.
     */
    public void getDeliveryMethods(String token) {
        mCallback.showLoading();
        ShoppingWebService shoppingWebService = (ShoppingWebService) mActivityCallback.getService().getService();
        Call<BaseModel<ArrayList<DeliveryMethod>>> deliveryMethodCall = shoppingWebService.deliveryMethods("gng.fenvenor.pt.gng", Utils.getLanguage(), token);
        deliveryMethodCall.enqueue(new GNGCallback<BaseModel<ArrayList<DeliveryMethod>>>() {
            @Override
            public void onSuccess(BaseModel<ArrayList<DeliveryMethod>> result) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.setDeliveryMethods(result.getData());
                    mCallback.showData();
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                mCallback.processError(error.getMappedError());
            }
        });
    }

    /**
     * Reads the four stored tax values and the saved session; with a session it fetches the stored
     * billing address and hands everything to the view, and without one it makes no request and
     * calls nothing.
     */
    public void getTaxInformation() {
        final String taxName = TPSettingsUtils.getObjectFromSettings(mActivity, "taxName", String.class);
        final String taxNumber = TPSettingsUtils.getObjectFromSettings(mActivity, "taxNumber", String.class);
        final String taxBillCountry = TPSettingsUtils.getObjectFromSettings(mActivity, "taxCountryId", String.class);
        final String taxBillAddress = TPSettingsUtils.getObjectFromSettings(mActivity, "taxAddressId", String.class);
        // The session stored under session_v2 supplies the access token for the address request.
        LoginResponseModel user_session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        if (user_session != null) {
            final AddressWebService addressWebService = (AddressWebService) mAddressServiceProvider.getAddressService().getService();
            final Call<BaseModel<AddressModel>> addressCall = addressWebService.getAddress(taxBillAddress, "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), user_session.getAccess_token(), FIELDS);
            addressCall.enqueue(new GNGCallback<BaseModel<AddressModel>>() {
                @Override
                public void onSuccess(final BaseModel<AddressModel> result) {
                    if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                        mCallback.setTaxInfo(taxName, taxNumber, taxBillCountry, result.getData());
                    }
                }

                @Override
                public void onFailure(GNGResponseError error) {
                    // On failure the stored name and number are still passed, but the country and
                    // address go as null.
                    mCallback.setTaxInfo(taxName, taxNumber, null, null);
                }
            });
        }
    }

    /**
     * Saves each non-null argument under the key getTaxInformation reads; a null argument leaves
     * the previously stored value in place, so nothing can be cleared through this method.
     */
    public void setTaxInfo(String name, String taxNumber, String country, String address){
        if(name != null) {
            TPSettingsUtils.saveObjectToSettings(mActivity, "taxName", name);
        }
        if(taxNumber != null) {
            TPSettingsUtils.saveObjectToSettings(mActivity, "taxNumber", taxNumber);
        }
        if(country != null) {
            TPSettingsUtils.saveObjectToSettings(mActivity, "taxCountryId", country);
        }
        if(address != null) {
            TPSettingsUtils.saveObjectToSettings(mActivity, "taxAddressId", address);
        }
    }

    /**
     * Loads every country without showing loading, passing null as the last request argument; a
     * failure is ignored, so the view simply never receives setAllCountries.
     */
    public void getAllCountries(){
        ShoppingWebService shoppingWebService = (ShoppingWebService) mActivityCallback.getService().getService();
        final Call<BaseModel<List<CountryModel>>> getCountriesCall = shoppingWebService.getCountries("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), null);
        getCountriesCall.enqueue(new GNGCallback<BaseModel<List<CountryModel>>>() {
            @Override
            public void onSuccess(BaseModel<List<CountryModel>> result) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.setAllCountries(result.getData());
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
            }
        });
    }
}
