/*
 * Drives the edit-profile screen. It reads form values through EditProfileControllerInterface,
 * sends profile edits, country lookups and account deletion to web services, and reports results
 * through that callback or through toasts. Edits and country lookups use the service from
 * ActivityInterface, while deletion uses the SessionServiceProvider's service. The stored login
 * session under the "session_v2" settings key is shared state: a successful edit puts the returned
 * user into it and posts it on the Otto bus, and a successful deletion clears it.
 */
package gng.fenvenor.pt.gng.settings.profile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.login.LoginWebService;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.ErrorType;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.settings.SessionServiceProvider;
import gng.fenvenor.pt.gng.settings.SettingsWebService;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.utils.BitmapUtils;
import gng.fenvenor.pt.gng.utils.OttoBus;
import gng.fenvenor.pt.gng.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.fenvenor.utilsminimal.TPDateUtils;
import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;

import retrofit2.Response;

public class EditProfileController {

    private Activity mActivity;
    private EditProfileControllerInterface mCallback;
    private SessionServiceProvider mSessionServiceProvider;
    private ActivityInterface mActivityCallback;


    public EditProfileController(Activity activity, ActivityInterface activityCallback, EditProfileControllerInterface callback, SessionServiceProvider sessionServiceProvider) {
        mActivity = activity;
        mCallback = callback;
        mActivityCallback = activityCallback;
        mSessionServiceProvider = sessionServiceProvider;
    }

    /**
     * Reads every field from the callback at call time, reformats the birth date, encodes the
     * optional photo and enqueues one editProfile request; mUpdateProfileListener handles the
     * reply later.
     */
    public void edit(String token, Bitmap bmp) {

        String firstName = mCallback.getFirstName();
        String lastName = mCallback.getLastName();
        String mail = mCallback.getMail();
        String gender = String.valueOf(mCallback.getGender().getValue());
        String birthDate = mCallback.getBirthDate();
        // A valid dd/MM/yyyy date is turned into yyyy-MM-dd, so "25/12/1990" is sent as
        // "1990-12-25"; an empty or unparseable value is sent exactly as typed.
        if (!TextUtils.isEmpty(birthDate) && isDateValid(birthDate)) {
            Date date = TPDateUtils.stringToDate(birthDate, "dd/MM/yyyy");
            birthDate = TPDateUtils.dateToString(date, "yyyy-MM-dd");
        }
        String prefix = mCallback.getPrefix();
        String cell = mCallback.getCell();
        String countryCode = mCallback.getCountryCode();
        String zipCode = mCallback.getZipCode();
        String NIF = mCallback.getNIF();
        String taxName = mCallback.getTaxName();

        String base64 = null;
        if (bmp != null) {
            // The photo is resized to 500 by 500 before Base64 encoding; with no bitmap the image
            // parameter stays null.
            Bitmap scaledBmp = BitmapUtils.resize(bmp, 500, 500);
            base64 = BitmapUtils.encodeToBase64(scaledBmp);
        }

        SettingsWebService service = (SettingsWebService) mActivityCallback.getService().getService();
        // The marketing checkbox is sent as the string "1" when checked and "0" otherwise.
        service.editProfile("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), token, firstName, lastName, gender, NIF, taxName, mail, birthDate, prefix, cell, zipCode, countryCode, base64, "profile", mCallback.getMarketingComplianceChecked() ? "1" : "0").enqueue(mUpdateProfileListener);
    }

    /**
     * Fetches the country list and hands it to setAllCountries; a failure is ignored, so the
     * screen keeps whatever list it already had.
     */
    public void getAllCountries() {
        SettingsWebService service = (SettingsWebService) mActivityCallback.getService().getService();
        service.getCountries("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), null).enqueue(new GNGCallback<BaseModel<List<CountryModel>>>() {
            @Override
            public void onSuccess(BaseModel<List<CountryModel>> responseModel) {
                // The reply can arrive after the screen has closed, so the list is only delivered
                // to a live activity.
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.setAllCountries(responseModel.getData());
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {

            }
        });
    }

    private GNGCallback<BaseModel<UserModel>> mUpdateProfileListener = new GNGCallback<BaseModel<UserModel>>() {
        @Override
        public void onSuccess(BaseModel<UserModel> data) {
            // The stored session is read again and is only updated and posted on the bus if one
            // exists; the success toast shows either way.
            LoginResponseModel model = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
            if (model != null) {
                model.setUser(data.getData());
                // guardar settings
                TPSettingsUtils.saveObjectToSettings(mActivity, "session_v2", model);
                OttoBus.getInstance().post(model);
            }
            Toast.makeText(mActivity, mActivity.getString(R.string.success_updating_profile), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(GNGResponseError error) {
            // A network error gets a fixed message; any other error shows the server's message
            // when it has one and a generic profile error otherwise.
            if (error.getErrorType() == ErrorType.NETWORK) {
                Toast.makeText(mActivity, mActivity.getString(R.string.error_network_text), Toast.LENGTH_SHORT).show();
            } else {
                if (error.getError() != null && !TextUtils.isEmpty(error.getError().getMessage())) {
                    Toast.makeText(mActivity, error.getError().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.error_updating_profile), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private boolean isDateValid(String date) {
        try {
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            // Strict parsing rejects impossible dates such as "31/02/2020" instead of rolling them
            // over into March.
            df.setLenient(false);
            df.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Deletes the account of the stored session; with no stored session no request is sent and no
     * callback fires.
     */
    public void forgetAccount() {
        final LoginResponseModel model = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if (model != null) {
            LoginWebService service = (LoginWebService) mSessionServiceProvider.getSessionService().getService();
            // The delete request is authorised with the access token from the stored session.
            service.deleteMeUser("gng.fenvenor.pt.gng", model.getAccess_token()).enqueue(new GNGCallback<BaseModel<Response>>() {
                @Override
                public void onSuccess(BaseModel<Response> responseModel) {
                    // Logout and session clearing always happen; only the screen callback is
                    // skipped once the screen is no longer alive.
                    if (mActivity != null) {
                        LoginManager.getInstance().logOut();
                        TPSettingsUtils.saveObjectToSettings(mActivity, "session_v2", null);
                    }
                    if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                        mCallback.accountDeleted();
                    }
                }

                @Override
                public void onFailure(GNGResponseError error) {
                    showError(error);
                    mCallback.accountDeletedFailed();
                }
            });
        }
    }

    /**
     * Used by deletion failures: shows the server's message when present, otherwise a generic
     * server error, as a long toast.
     */
    private void showError(GNGResponseError error) {
        String errorMsg;
        if (error.getError() != null && !TextUtils.isEmpty(error.getError().getMessage())) {
            errorMsg = error.getError().getMessage();
        } else {
            errorMsg = mActivity.getResources().getString(R.string.login_server_error);
        }

        Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG).show();
    }
}
