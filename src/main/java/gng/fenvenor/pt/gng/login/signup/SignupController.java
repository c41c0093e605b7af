/*
 * Drives the sign-up screen. signUp pulls each form value through SignupControllerInterface,
 * normalises it and sends it to LoginWebService. On success it either logs the new account
 * straight in or steps back when the account still needs validation. login writes the "session_v2"
 * setting and signUp reads it for an earlier access token. getAllCountries fetches the country
 * list and hands it back through the same callback. Both methods reach the service through the
 * ActivityInterface, which must also be a LoginActivity backed by a LoginWebService for the casts
 * to succeed.
 */
package gng.fenvenor.pt.gng.login.signup;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.GenderModel;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.login.LoginActivity;
import gng.fenvenor.pt.gng.login.LoginWebService;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.utils.OttoBus;
import gng.fenvenor.pt.gng.utils.SharedPrefsUtils;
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

public class SignupController {
    private Context context;
    /**
     * Source of every form value and receiver of the country list; set once in the constructor and
     * never replaced.
     */
    private SignupControllerInterface mCallback;
    /**
     * Gives access to the web service and is also cast to LoginActivity for navigation, so it must
     * be that activity.
     */
    private ActivityInterface mActivityCallback;

    public SignupController(Context context, ActivityInterface activityInterface, SignupControllerInterface callback) {
        this.context = context;
        mCallback = callback;
        mActivityCallback = activityInterface;
    }

    /**
     * The trimmed password is what gets registered and later used to log in, so leading or
     * trailing spaces typed in the field are dropped from the credential.
     */
    public void signUp() {
        final String password = mCallback.getPassword().trim();
        String confirmPassword = mCallback.getConfirmPassword().trim();
        String firstName = mCallback.getFirstName().trim();
        String lastName = mCallback.getLastName().trim();
        GenderModel.Gender gender = mCallback.getGender();
        String nif = mCallback.getNIF();
        String taxName = mCallback.getTaxName();
        final String email = mCallback.getMail().trim();
        String countryCode = mCallback.getCountryCode();
        String rawBirthdate = mCallback.getBirthDate().trim();
        String birthDate;

        // Only text that parses strictly as dd/MM/yyyy is rewritten; for example 25/12/Y for some
        // year Y becomes Y-12-25.
        if (!TextUtils.isEmpty(rawBirthdate) && isDateValid(rawBirthdate)) {
            Date date = TPDateUtils.stringToDate(rawBirthdate, "dd/MM/yyyy");
            // The API expects the birthdate as yyyy-MM-dd
            birthDate = TPDateUtils.dateToString(date, "yyyy-MM-dd");
        } else {
            // An empty or unparseable birthdate is sent exactly as typed, without conversion.
            birthDate = rawBirthdate;
        }

        String countryCodeMobile = mCallback.getPrefixCountryCode().trim();
        String cell = mCallback.getCell().trim();
        String postCode = mCallback.getZipCode().trim();

        boolean marketingComplianceOption = mCallback.getMarketingComplianceChecked();

        // Compared after trimming, so spaces around either value never cause a mismatch.
        if (TextUtils.equals(password, confirmPassword)) {

            ((LoginWebService) mActivityCallback.getService().getService()).signup("gng.fenvenor.pt.gng",
                    TPToolsUtils.getScale(context),
                    Utils.getLanguage(),
                    password,
                    firstName,
                    lastName,
                    String.valueOf(gender.getValue()),
                    nif,
                    taxName,
                    email,
                    birthDate,
                    countryCodeMobile,
                    cell,
                    postCode,
                    countryCode,
                    Globals.PLATFORM_ID,
                    marketingComplianceOption ? "1" : "0") // sent as "1"/"0"
                    .enqueue(new GNGCallback<BaseModel<UserModel>>() {
                @Override
                public void onSuccess(BaseModel<UserModel> model) {
                    // A valid account is logged in at once with the email and trimmed password
                    // from this form.
                    if (model.getData().isValid()) { // Account is valid, log in
                        // Subscribers get the "login" event here, before the login request
                        // finishes, and again from the success handler in login.
                        OttoBus.getInstance().post("login");

                        // Access token saved by an earlier session, if any
                        LoginResponseModel loginResponseModel = TPSettingsUtils.getObjectFromSettings(context, "session_v2", LoginResponseModel.class);
                        // A token from an earlier saved session is reused; with no saved session
                        // the login goes out with a null token.
                        if (loginResponseModel != null) {
                            String access_token = loginResponseModel.getAccess_token();

                            login(email, password, access_token);
                        } else {
                            login(email, password, null);
                        }
                    } else { // Needs validation
                        // An account awaiting validation is not logged in; the warning is shown
                        // and back navigation is triggered on the LoginActivity.
                        Toast.makeText(context, context.getString(R.string.signup_account_needs_validation_warning), Toast.LENGTH_LONG).show();
                        ((LoginActivity) mActivityCallback).onBackPressed();
                    }
                }

                @Override
                public void onFailure(GNGResponseError e) {
                    showError(e);
                }
            });
        } else {
            // On mismatch no request is made and the form keeps what was typed.
            Toast.makeText(context, R.string.signup_password_confirm_different, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The result arrives asynchronously through setAllCountries; the fragment decides there
     * whether it is still attached to use it.
     */
    public void getAllCountries() {
        ((LoginWebService) mActivityCallback.getService().getService()).getCountries("gng.fenvenor.pt.gng",
                TPToolsUtils.getScale(context),
                Utils.getLanguage(),
                null)
                .enqueue(new GNGCallback<BaseModel<List<CountryModel>>>() {
            @Override
            public void onSuccess(BaseModel<List<CountryModel>> model) {
                if (context != null && mCallback != null)
                    mCallback.setAllCountries(model.getData());
            }

            @Override
            public void onFailure(GNGResponseError e) {

            }
        });
    }

    /**
     * Valid date format: dd/MM/yyyy
     */
    private boolean isDateValid(String date) {
        try {
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            // Non-lenient parsing rejects out-of-range fields, such as a 31st of February or month
            // 13, which lenient mode would roll over into a later date.
            format.setLenient(false);
            format.parse(date);
        } catch (ParseException e) {
            return false;
        }
        return true;
    }

    /**
     * accessToken may be null and is passed on unchanged; the response is asked for the user and
     * target_gender_id fields.
     */
    public void login(String email, String password, String accessToken) {
        String bundle = "gng.fenvenor.pt.gng";
        String fields = "user,target_gender_id";

        // Read from shared preferences on every call, so the most recently stored push token is
        // the one sent.
        String deviceToken = SharedPrefsUtils.getPushNotificationsDeviceToken(context);

        ((LoginWebService) mActivityCallback.getService().getService()).login(deviceToken,
                Utils.getLanguage(),
                accessToken,
                email,
                password,
                Globals.PLATFORM_ID,
                bundle,
                fields)
                .enqueue(new GNGCallback<BaseModel<LoginResponseModel>>() {
            @Override
            public void onSuccess(BaseModel<LoginResponseModel> model) {
                OttoBus.getInstance().post("login");
                // The response data replaces the "session_v2" setting that signUp reads for its
                // access token, then the activity starts the app.
                TPSettingsUtils.saveObjectToSettings(context, "session_v2", model.getData());

                ((LoginActivity) mActivityCallback).initApp();
            }

            @Override
            public void onFailure(GNGResponseError e) {
                showError(e);
            }
        });
    }

    /**
     * Prefers the server's own message; a missing error object or an empty message falls back to
     * the generic server-error string.
     */
    private void showError(GNGResponseError e) {
        if (e.getError() != null && !TextUtils.isEmpty(e.getError().getMessage())) {
            Toast.makeText(context, e.getError().getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.login_server_error), Toast.LENGTH_LONG).show();
        }
    }

}
