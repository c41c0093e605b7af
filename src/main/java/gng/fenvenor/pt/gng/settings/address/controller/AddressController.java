/*
 * Reads, creates, updates and deletes the signed-in user's addresses and loads country lists
 * through an asynchronous web service, then reports the results to an AddressControllerInterface
 * listener. Each address call first loads the stored session object from settings under
 * "session_v2". If there is no session, it calls showErrorLogin and sends no request. Success
 * callbacks reach the listener only while the activity exists and is not finishing. Both list
 * calls share one callback, which treats a lone blank address as an empty list and moves the
 * default address to the front. The country calls need no session.
 */
package gng.fenvenor.pt.gng.settings.address.controller;

import android.text.TextUtils;
import android.widget.Toast;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.settings.address.AddressServiceProvider;
import gng.fenvenor.pt.gng.settings.address.AddressWebService;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;

public class AddressController {

    /**
     * Comma-separated field selection sent as the fields argument of the address read calls and of
     * getShoppableCountries; getAllCountries sends null in its place.
     */
    public static final String FIELDS = "last_name,first_name,prefix,phone,email,shipping_costs,vat,shipping_costs_ceiling";
    private final AddressServiceProvider mAddressServiceProvider;
    private final AddressControllerInterface mCallback;
    private final BaseActivity mActivity;

    /**
     * The activity serves as the Context for settings, screen scale and Toasts, and as the
     * liveness check before any success result is delivered.
     */
    public AddressController(BaseActivity activity,
                             ActivityInterface activityInterface,
                             AddressServiceProvider addressServiceProvider,
                             AddressControllerInterface addressControllerInterface) {

        mAddressServiceProvider = addressServiceProvider;
        mActivity = activity;
        mCallback = addressControllerInterface;

    }


    /**
     * Unlike getAddresses, orderAddresses takes no scale argument. Both calls end in
     * mCallbackAddresses, so the listener gets the same filtering and default-first ordering
     * either way.
     */
    public void getOrderAddresses() {

        LoginResponseModel loginModel = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        if(loginModel != null) {
            ((AddressWebService) mAddressServiceProvider.getAddressService()
                    .getService())
                    .orderAddresses("gng.fenvenor.pt.gng", Utils.getLanguage(), loginModel.getAccess_token(), FIELDS)
                    .enqueue(mCallbackAddresses);
        }else{
            // The listener is told to show the login error instead of the address list.
            mCallback.showErrorLogin();
        }
    }

    /**
     * Same flow as getOrderAddresses but against the general address endpoint, which also takes
     * the device scale.
     */
    public void getAddresses() {

        LoginResponseModel loginModel = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        if(loginModel != null) {
            ((AddressWebService) mAddressServiceProvider.getAddressService()
                    .getService())
                    .getAddresses("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), loginModel.getAccess_token(), FIELDS)
                    .enqueue(mCallbackAddresses);
        }else{
            mCallback.showErrorLogin();
        }
    }

    /**
     * Fetches one address by id and passes its data to setAddress unchanged, with none of the list
     * filtering.
     */
    public void getAddress(String id) {

        final LoginResponseModel loginModel = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        if(loginModel != null) {
            ((AddressWebService) mAddressServiceProvider.getAddressService()
                    .getService())
                    .getAddress(id, "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), loginModel.getAccess_token(), FIELDS)
                    .enqueue(new GNGCallback<BaseModel<AddressModel>>() {
                        @Override
                        public void onSuccess(BaseModel<AddressModel> response) {
                            if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {

                                mCallback.setAddress(response.getData());

                            }
                        }

                        @Override
                        public void onFailure(GNGResponseError error) {
                            // Failures here go to processError with the mapped error rather than
                            // to a Toast, as the write calls do.
                            mCallback.processError(error.getMappedError());
                        }
                    });
        }else{
            mCallback.showErrorLogin();
        }
    }

    /**
     * Like the read calls, a missing session shows the login error and no request is made.
     */
    public void deleteAddress(AddressModel model){

        // Only the address id, app id, scale, language and token are sent; the rest of the model
        // is not used.
        LoginResponseModel loginModel = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if (loginModel == null) {
            mCallback.showErrorLogin();
            return;
        }

        ((AddressWebService) mAddressServiceProvider.getAddressService()
                .getService())
                .deleteAddress(model.getAddressId(), "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity),Utils.getLanguage(),loginModel.getAccess_token())
                .enqueue(new GNGCallback<BaseModel<AddressModel>>() {
                    @Override
                    public void onSuccess(BaseModel<AddressModel> response) {
                        if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                            // The whole response wrapper is handed on, not just its data.
                            mCallback.addressDeletedSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(GNGResponseError error) {
                        // Write failures are shown as a Toast through showError instead of going
                        // to the listener.
                        showError(error);

                    }
                });

    }


    /**
     * The model's type and country must be non-null, because their type ids are read while the
     * request is built. The user id comes from the session, not from the address.
     */
    public void updateAddress(AddressModel address) {

        LoginResponseModel loginModel = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if (loginModel == null) {
            mCallback.showErrorLogin();
            return;
        }

        ((AddressWebService) mAddressServiceProvider.getAddressService()
                .getService())
                .updateAddress(
                        address.getAddressId(),
                        "gng.fenvenor.pt.gng",
                        TPToolsUtils.getScale(mActivity),
                        Utils.getLanguage(),
                        loginModel.getAccess_token(),
                        "phone,first_name,last_name",
                        address.getFirstName(),
                        address.getLastName(),
                        loginModel.getUser().getId(),
                        address.getEmail(),
                        address.getPrefix(),
                        address.getNumber(),
                        address.getType().getTypeId(),
                        address.getStreet(),
                        address.getPostcode(),
                        address.getCity(),
                        address.getRegion(),
                        address.getCountry().getTypeId(),
                        address.isDefaultAddress())
                .enqueue(new GNGCallback<BaseModel<AddressModel>>() {
                    @Override
                    public void onSuccess(BaseModel<AddressModel> response) {
                        if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                            // An update reports through addressAddedSuccess, the same callback
                            // used when a new address is created.
                            mCallback.addressAddedSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(GNGResponseError error) {
                        showError(error);
                    }
                });
    }

    /**
     * Creates a new address with addAddress. It sends the same values as updateAddress, minus the
     * address id and the field selection string.
     */
    public void putAddress(AddressModel address) {

        LoginResponseModel loginModel = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if (loginModel == null) {
            mCallback.showErrorLogin();
            return;
        }

        ((AddressWebService) mAddressServiceProvider.getAddressService()
                .getService())
                .addAddress(
                        "gng.fenvenor.pt.gng",
                        TPToolsUtils.getScale(mActivity),
                        Utils.getLanguage(),
                        loginModel.getAccess_token(),
                        address.getFirstName(),
                        address.getLastName(),
                        loginModel.getUser().getId(),
                        address.getEmail(),
                        address.getPrefix(),
                        address.getNumber(),
                        address.getType().getTypeId(),
                        address.getStreet(),
                        address.getPostcode(),
                        address.getCity(),
                        address.getRegion(),
                        address.getCountry().getTypeId(),
                        address.isDefaultAddress())
                .enqueue(new GNGCallback<BaseModel<AddressModel>>() {
                    @Override
                    public void onSuccess(BaseModel<AddressModel> response) {
                        if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                            mCallback.addressAddedSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(GNGResponseError error) {
                        showError(error);
                    }
                });
    }

    /**
     * Uses the server's message when one is present and non-empty, and otherwise the generic
     * login_server_error text. For example, an error whose message is "" shows the generic text.
     */
    private void showError(GNGResponseError error) {
        if(error.getError()!=null && !TextUtils.isEmpty(error.getError().getMessage())){
            Toast.makeText(mActivity, error.getError().getMessage(), Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_server_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shared success and failure handler for getOrderAddresses and getAddresses. It turns the raw
     * list into what the listener receives.
     */
    private GNGCallback<BaseModel<List<AddressModel>>> mCallbackAddresses = new GNGCallback<BaseModel<List<AddressModel>>>() {
        @Override
        public void onSuccess(BaseModel<List<AddressModel>> response) {

            if (mActivity != null && !mActivity.isFinishing()) {
                if (mCallback != null) {

                    List<AddressModel> addresses = response.getData();

                    // a single address without street or id counts as no addresses
                    if (addresses != null && (addresses.size() != 1 || (addresses.get(0)!=null && addresses.get(0).getStreet()!=null && addresses.get(0).getStreet().length()!=0 && addresses.get(0).getAddressId()!=null && addresses.get(0).getAddressId().length()!=0))){
                        // A non-null result means a default address was found and placed first, so
                        // the listener is told true. Otherwise the original order is passed with
                        // false; an empty list also ends up here.
                        List<AddressModel> list = getAddressesWithPrimaryFirst(addresses);
                        if(list!=null){
                            mCallback.setAddresses(list, true);
                        }else{
                            mCallback.setAddresses(addresses, false);
                        }
                    }else{
                        mCallback.setAddresses(new ArrayList<>(), false);
                    }

                }
            }
        }

        @Override
        public void onFailure(GNGResponseError error) {
            // Failures reach processError without the activity liveness check used on success.
            mCallback.processError(error.getMappedError());
        }
    };

    /**
     * Finds the address flagged as default and returns a new list with it first and the others in
     * their original order. For example, [A, B(default), C] becomes [B, A, C]. If several are
     * flagged, the last one scanned wins. It returns null when none is flagged, so callers must
     * handle null.
     */
    public List<AddressModel> getAddressesWithPrimaryFirst(List<AddressModel> addresses) {

        AddressModel primaryAddresse = null;
        for(AddressModel addressModel: addresses){
            if(addressModel.isDefaultAddress()){
                primaryAddresse = addressModel;
            }
        }

        if(primaryAddresse!=null){

            List<AddressModel> list = new ArrayList<>();
            // This removes the default entry from the caller's list as well. That list is left
            // holding only the non-default entries.
            addresses.remove(primaryAddresse);
            list.add(primaryAddresse);
            list.addAll(addresses);

            return list;
        }

        return null;
    }


    /**
     * Needs no session: only the app id, scale, language and FIELDS are sent, and the data goes
     * straight to setShoppableCountries.
     */
    public void getShoppableCountries(){

        ((AddressWebService) mAddressServiceProvider.getAddressService()
                .getService())
                .getShoppableCountries("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), FIELDS)
                .enqueue(new GNGCallback<BaseModel<List<CountryModel>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<CountryModel>> response) {

                        if (mActivity != null && !mActivity.isFinishing()) {
                            if (mCallback != null) {
                                mCallback.setShoppableCountries(response.getData());
                            }
                        }
                    }

                    @Override
                    public void onFailure(GNGResponseError error) {
                        mCallback.processError(error.getMappedError());
                    }
                });

    }

    /**
     * Loads every country, not just the shoppable ones, and also needs no session. It passes null
     * for the fields argument.
     */
    public void getAllCountries(){

        ((AddressWebService) mAddressServiceProvider.getAddressService()
                .getService())
                .getCountries("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), null)
                .enqueue(new GNGCallback<BaseModel<List<CountryModel>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<CountryModel>> response) {

                        if (mActivity != null && !mActivity.isFinishing()) {
                            if (mCallback != null) {
                                mCallback.setAllCountries(response.getData());
                            }
                        }
                    }

                    @Override
                    public void onFailure(GNGResponseError error) {
                        mCallback.processError(error.getMappedError());
                    }
                });

    }




}
