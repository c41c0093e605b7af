/*
 * Runs the settings requests against SettingsWebService and sends the results to a
 * SettingsControllerInterface. Each request reads the stored login session under the key
 * "session_v2" and sends its access token together with the package id, screen scale and language.
 * The constructor checks the stored session straight away and tells the callback whether to show
 * the profile, so the callback must be ready before construction. Most success handlers skip the
 * callback when the activity is finishing; failures show a toast built from the server message.
 */
package gng.fenvenor.pt.gng.settings;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.SimpleMessage;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.ErrorType;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.settings.profile.EditProfileResponseModel;
import gng.fenvenor.pt.gng.utils.OttoBus;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.Date;
import java.util.List;

import pt.fenvenor.utilsminimal.TPDateUtils;
import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;

public class SettingsController {

    public static final String TAG = "SettingsController";
    /**
     * Comma-separated list of the user fields getTaxInformation asks the server to return.
     */
    public static final String TAX_FIELDS = "last_name,first_name,prefix,phone,email,tax_name,tax_number,tax_country,billing";

    private Activity mActivity;
    private SettingsControllerInterface mCallback;
    private ActivityInterface mActivityCallback;

    public SettingsController(Activity activity, ActivityInterface activityCallback, SettingsControllerInterface callback) {
        mActivity = activity;
        mCallback = callback;
        mActivityCallback = activityCallback;

        // This runs inside the constructor, so setProfileVisibility is called before the
        // constructor returns.
        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if (session != null && session.getUser() != null) {
            // The stored expiry is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and compared with
            // the current time.
            Date d = TPDateUtils.stringToDate(session.getExpires(), "yyyy-MM-dd HH:mm:ss");

            if (d.before(new Date())) {
                // An expired session is removed from storage, so later calls here find no session.
                TPSettingsUtils.saveObjectToSettings(mActivity, "session_v2", null);

                mCallback.setProfileVisibility(false);
            } else {
                mCallback.setProfileVisibility(true);
            }
        } else {
            mCallback.setProfileVisibility(false);
        }
    }

    public void logout() {

        // The session is read before clearSessionAndLogin erases it, so its token can still go to
        // the server; the token is null when nothing is stored.
        final LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        clearSessionAndLogin();

        ((SettingsWebService)mActivityCallback.getService().getService()).logout("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), session != null ? session.getAccess_token() : null).enqueue(new GNGCallback<BaseModel<LogoutResponseModel>>() {
            @Override
            public void onSuccess(BaseModel<LogoutResponseModel> res) {
                Log.i(SettingsController.TAG, "Account successfully logged out.");
            }

            @Override
            public void onFailure(GNGResponseError error) {
                Log.e(SettingsController.TAG, "Error logging out: " + error);
            }
        });
    }

    private void clearSessionAndLogin() {

        // When the activity is finishing or there is no callback, this does nothing, and the
        // stored session stays in place.
        if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
            TPSettingsUtils.saveObjectToSettings(mActivity, "session_v2", null);

            mCallback.showLoginButton();
            // Posts the string "logout" on the Otto bus so that subscribers elsewhere can react to
            // the sign-out.
            OttoBus.getInstance().post("logout");

            // Also ends the Facebook SDK login, so the next login does not reuse it.
            LoginManager.getInstance().logOut();
        }

    }

    public void changePassword(String password) {

        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        // With no stored session, no request is sent and the callback never hears back.
        if (session != null) {
            ((SettingsWebService) mActivityCallback.getService().getService()).changePassword("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), session.getAccess_token(), password).enqueue(new GNGCallback<BaseModel<UserModel>>() {
                @Override
                public void onSuccess(BaseModel<UserModel> res) {
                    if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                        // Hands the user data returned by the server to the callback.
                        mCallback.passwordChanged(res.getData());
                    }
                }

                @Override
                public void onFailure(GNGResponseError error) {
                    showError(error);
                }
            });
        }
    }

    private void showError(GNGResponseError error) {
        // Shows the server's message when it has one, and otherwise the generic login_server_error
        // text.
        if (error.getError() != null && !TextUtils.isEmpty(error.getError().getMessage())) {
            Toast.makeText(mActivity, error.getError().getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_server_error), Toast.LENGTH_LONG).show();
        }
    }

    public void requestPhoneValidation(String prefix, String phone) {
        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if (session != null) {
            ((SettingsWebService) mActivityCallback.getService().getService()).requestPhoneValidation("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), prefix, phone, session.getAccess_token()).enqueue(new GNGCallback<BaseModel<SimpleMessage>>() {
                @Override
                public void onSuccess(BaseModel<SimpleMessage> res) {
                    if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                        SimpleMessage message = res.getData();

                        // The server's message is shown only when it is not empty; the success
                        // callback runs either way.
                        if (!TextUtils.isEmpty(message.getMessage())) {
                            Toast.makeText(mActivity, message.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        mCallback.requestValidatePhoneNumberSuccess();
                    }
                }

                @Override
                public void onFailure(GNGResponseError error) {
                    showError(error);
                }
            });
        }
    }

    public void validatePhone(String validationCode) {
        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if (session != null) {
            ((SettingsWebService) mActivityCallback.getService().getService()).validatePhone("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), session.getAccess_token(), validationCode).enqueue(new GNGCallback<BaseModel<SimpleMessage>>() {
                @Override
                public void onSuccess(BaseModel<SimpleMessage> res) {
                    if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                        SimpleMessage message = res.getData();

                        // The server's message is toasted only when present, then the callback
                        // reports that the phone is confirmed.
                        if (!TextUtils.isEmpty(message.getMessage())) {
                            Toast.makeText(mActivity, message.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        mCallback.validatePhoneNumberSuccess();
                    }
                }

                @Override
                public void onFailure(GNGResponseError error) {
                    showError(error);
                }
            });
        }
    }

    public void getTaxInformation() {
        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        ((SettingsWebService) mActivityCallback.getService().getService()).getTaxInformation("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), session.getAccess_token(), TAX_FIELDS).enqueue(new GNGCallback<BaseModel<UserModel>>() {
            @Override
            public void onSuccess(BaseModel<UserModel> res) {
                UserModel user = res.getData();

                String taxFamilyName = user.getTax_name();
                String taxNumber = user.getTax_number();
                CountryModel country = user.getTaxCountry();
                AddressModel billingAddress = user.getBillingAddress();
                mCallback.setTaxInfo(taxFamilyName, taxNumber, country, billingAddress);
            }

            @Override
            public void onFailure(GNGResponseError error) {
                // On any failure the callback gets four nulls, so the form is cleared. Only
                // network errors also bring up the connection-error prompt.
                mCallback.setTaxInfo(null, null, null, null);
                if (error.getErrorType() == ErrorType.NETWORK)
                    mCallback.showConnectionError();
            }
        });
    }

    public void setTaxInfo(String taxFamilyName, String taxNumber, String countryCode, String billingAddress) {
        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        ((SettingsWebService) mActivityCallback.getService().getService()).editTaxInformation("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), session.getAccess_token(),
                taxNumber,
                taxFamilyName,
                countryCode,
                billingAddress).enqueue(new GNGCallback<BaseModel<EditProfileResponseModel>>() {
            @Override
            public void onSuccess(BaseModel<EditProfileResponseModel> res) {
                if (mActivity != null && !mActivity.isFinishing()) {

                    Toast.makeText(mActivity, mActivity.getString(R.string.success_updating_tax_info), Toast.LENGTH_SHORT).show();
                    // After a successful save the activity's back handling runs, which leaves the
                    // tax-information screen.
                    mActivity.onBackPressed();
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                // Server messages stay on screen longer; the local fallback uses the short
                // duration.
                if (error.getError() != null && !TextUtils.isEmpty(error.getError().getMessage())) {
                    Toast.makeText(mActivity, error.getError().getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.error_updating_tax_info), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void getAllCountries() {
        ((SettingsWebService) mActivityCallback.getService().getService()).getCountries("gng.fenvenor.pt.gng",
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                null).enqueue(new GNGCallback<BaseModel<List<CountryModel>>>() {
            @Override
            public void onSuccess(BaseModel<List<CountryModel>> res) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.setAllCountries(res.getData());
                }
            }

            // Failures are ignored, so the country list the UI already has stays as it is.
            @Override
            public void onFailure(GNGResponseError error) {

            }
        });
    }
}
