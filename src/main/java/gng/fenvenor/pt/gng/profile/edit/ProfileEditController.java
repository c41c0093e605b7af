/*
 * Sends the signed-in user's profile edits to the profile web service and loads the country list
 * for the edit screen. `edit` reads every field from the `EditProfileControllerInterface`,
 * normalises the birth date, optionally encodes the photo, and enqueues the request with the
 * shared `mUpdateProfileListener`. On success that listener writes the returned user into the
 * stored "session_v2" session and posts the session on the `OttoBus`. `getAllCountries` hands the
 * fetched list back through the same interface. Both calls take their service from
 * `mActivityCallback`, so the activity must provide a `ProfileWebService` there.
 */
package gng.fenvenor.pt.gng.profile.edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.GenderModel;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.profile.ProfileWebService;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.settings.profile.EditProfileControllerInterface;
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

public class ProfileEditController {

    private Activity mActivity;
    private EditProfileControllerInterface mCallback;

    private ActivityInterface mActivityCallback;


    /**
     * One listener instance is reused for every `edit` call; it reports the outcome with a toast
     * on `mActivity`.
     */
    private GNGCallback<BaseModel<UserModel>> mUpdateProfileListener = new GNGCallback<BaseModel<UserModel>>() {
        @Override
        public void onSuccess(BaseModel<UserModel> user) {

            // Set the new session
            LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
            // With no stored session, nothing is saved or posted, but the success toast is still
            // shown.
            if (session != null) {
                session.setUser(user.getData());
                TPSettingsUtils.saveObjectToSettings(mActivity, "session_v2", session);
                //update user data
                OttoBus.getInstance().post(session);
            }
            Toast.makeText(mActivity, mActivity.getString(R.string.success_updating_profile), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(GNGResponseError error) {
            // The server's own message is preferred; the generic string is used when there is no
            // error body or its message is empty.
            if (error.getError() != null && !TextUtils.isEmpty(error.getError().getMessage())) {
                Toast.makeText(mActivity, error.getError().getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, mActivity.getString(R.string.error_updating_profile), Toast.LENGTH_SHORT).show();
            }
        }
    };

    public ProfileEditController(Activity activity, ActivityInterface activityInterface, EditProfileControllerInterface callback) {
        mActivity = activity;
        mCallback = callback;

        mActivityCallback = activityInterface;
    }


    public void edit(String oauthToken, Bitmap photo) {

        //get all the information from the UI
        String mail = mCallback.getMail();
        String name = mCallback.getFirstName();
        String surname = mCallback.getLastName();
        // The username sent to the service is the same value as the mail.
        String username = mCallback.getMail();
        GenderModel.Gender gender = mCallback.getGender();
        String birthDate = mCallback.getBirthDate();

        // Only text that strictly matches dd/MM/yyyy is rewritten as yyyy-MM-dd; anything else,
        // including empty text, is sent unchanged.
        String formattedBirthDate = birthDate;
        if(!TextUtils.isEmpty(birthDate) && isDateValid(birthDate)) {
            Date date = TPDateUtils.stringToDate(birthDate, "dd/MM/yyyy");
            formattedBirthDate = TPDateUtils.dateToString(date, "yyyy-MM-dd");
        }


        String ddi = mCallback.getPrefix();
        String countryCode = mCallback.getCountryCode();
        String phone = mCallback.getCell();
        String zipCode = mCallback.getZipCode();
        String nif = mCallback.getNIF();
        String taxName = mCallback.getTaxName();
        boolean marketingChecked = mCallback.getMarketingComplianceChecked();

        //check image and convert to b64
        String imgB64 = null;
        if (photo != null) {
            // The photo is scaled to 500 by 500 before Base64 encoding to keep the request body
            // small; with no photo, null is sent for the image.
            imgB64 = BitmapUtils.encodeToBase64(BitmapUtils.resize(photo, 500, 500));
        }

        // The cast relies on the activity's service wrapping a `ProfileWebService`.
        ProfileWebService profileWebService = (ProfileWebService) mActivityCallback.getService().getService();

        String scale = TPToolsUtils.getScale(mActivity);
        String lang = Utils.getLanguage();

        //call the web service
        profileWebService.editProfile("gng.fenvenor.pt.gng", scale, lang, oauthToken, username,
                name, surname, String.valueOf(gender.getValue()), nif, taxName, mail, formattedBirthDate, ddi, phone, zipCode,
                countryCode, imgB64, "profile", marketingChecked ? "1" : "0").enqueue(mUpdateProfileListener);
    }

    public void getAllCountries() {

        ProfileWebService profileWebService = (ProfileWebService) mActivityCallback.getService().getService();

        String scale = TPToolsUtils.getScale(mActivity);
        String lang = Utils.getLanguage();

        profileWebService.getCountries("gng.fenvenor.pt.gng", scale, lang, null).enqueue(new GNGCallback<BaseModel<List<CountryModel>>>() {
            @Override
            public void onSuccess(BaseModel<List<CountryModel>> response) {

                // The reply may arrive after the screen has closed, so the list is dropped when
                // the activity is gone or finishing.
                if (mActivity == null || mActivity.isFinishing() || mCallback == null)
                    return;

                mCallback.setAllCountries(response.getData());
            }

            @Override
            public void onFailure(GNGResponseError error) {

            }
        });
    }

    /**
     * Because the parser is non-lenient, out-of-range values such as day 31 of February or month
     * 13 throw and return false instead of rolling over.
     */
    private boolean isDateValid(String value) {
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        format.setLenient(false);

        try {
            format.parse(value);
        } catch (ParseException pe) {
            return false;
        }
        return true;
    }
}
