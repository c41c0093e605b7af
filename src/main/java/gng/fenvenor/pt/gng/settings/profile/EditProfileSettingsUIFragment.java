/*
 * Lets the signed-in user view and edit their profile: name, email, birth date, gender, country,
 * postal code, mobile prefix and number, marketing consent and profile photo. The fields are first
 * filled from the session stored in settings, and the EditProfileController reads them back
 * through the getters of EditProfileControllerInterface when saving. The controller also calls
 * back into this fragment with the country list, fresh user data and the outcome of account
 * deactivation. One country panel serves both the address country and the mobile prefix, and a
 * flag decides which field a click fills. A photo is picked or captured through
 * ImageChooserManager, downscaled into mUserPic and sent with the next save.
 */
package gng.fenvenor.pt.gng.settings.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.GenderModel;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.profile.ProfileActivity;
import gng.fenvenor.pt.gng.settings.SettingsActivity;
import gng.fenvenor.pt.gng.settings.address.CountriesArrayAdapter;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.utils.BitmapUtils;
import gng.fenvenor.pt.gng.utils.CropCircleTransformation;
import gng.fenvenor.pt.gng.utils.DebouncedOnClickListener;
import gng.fenvenor.pt.gng.utils.ExifUtil;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pt.fenvenor.utilsminimal.TPDateUtils;
import pt.fenvenor.utilsminimal.TPSettingsUtils;

public class EditProfileSettingsUIFragment extends BaseUIFragment implements EditProfileControllerInterface,
        ImageChooserListener, DatePickerDialog.OnDateSetListener {

    /**
     * Used both to write a picked date into the birth date field and to parse it back when the
     * picker reopens, so both directions must keep the same pattern.
     */
    private static final String BIRTH_DATE_FORMAT_OUTPUT = "dd/MM/yyyy";
    /**
     * Target width and height given to the sample-size calculation, so a chosen photo is decoded
     * at reduced resolution rather than at full size.
     */
    private static final int PROFILE_IMAGE_MAX_SIZE = 500;
    /**
     * Number of years before the current year that the date picker lets the user scroll back to.
     */
    private static final int VALID_MAX_AGE = 100;

    /**
     * Only one of these two host references is set in onAttach, depending on which activity hosts
     * the fragment; the controller receives whichever one is non-null.
     */
    private ProfileActivity mProfileActivity;
    private SettingsActivity mSettingsActivity;

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText mailField;
    private EditText birthdateField;
    protected EditProfileController controller;
    protected ActivityInterface activityInterface;
    private EditText countryMobileField;
    private EditText postalCode;
    /**
     * Holds the selected country's type id, not the name shown in the country text view;
     * getCountryCode returns it unchanged.
     */
    private String mSelectedCountry;
    private EditText mobileField;

    private List<CountryModel> mCountries;

    private CheckBox genderFemale;
    private CheckBox genderMale;

    private ListView countriesList;
    private View countriesPanel;

    /**
     * True when the country panel was opened from the mobile prefix field, false when opened from
     * the address country selector; the item click listener reads it to decide which field to
     * fill.
     */
    private boolean hasPhonePrefixes;

    private View saveButton;
    private TextView deativateAccountButton;
    private View.OnClickListener buttonClickListener;

    // Photo
    protected Bitmap mUserPic;
    private ImageChooserManager imageChooserManager;
    /**
     * Request code of the chooser in progress and the path returned by choose(); both are saved in
     * onSaveInstanceState so a recreated fragment can rebuild the chooser in onActivityResult.
     */
    private int chooserType;
    private String filePath;

    private TextView country;
    private View countryHint;

    private FrameLayout editPhotoButton;
    private ImageView photo;
    private CheckBox marketingChecBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is a ViewFlipper whose children are the data, error, network error and login
        // error layouts assigned below to fields inherited from BaseUIFragment.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_edit_profile, container, false);

        dataLayout = mRootView.findViewById(R.id.data_layout);
        errorLayout = mRootView.findViewById(R.id.error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.error_network_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);

        firstNameField = mRootView.findViewById(R.id.signup_first_name_field);

        lastNameField = mRootView.findViewById(R.id.signup_last_name_field);

        mailField = mRootView.findViewById(R.id.signup_email_field);

        birthdateField = mRootView.findViewById(R.id.signup_birthdate_field);

        View addressCountrySelector = mRootView.findViewById(R.id.address_country_selector);
        country = mRootView.findViewById(R.id.address_country_value);
        countryHint = mRootView.findViewById(R.id.address_country_hint);
        postalCode = mRootView.findViewById(R.id.address_postcode_value);

        countryMobileField = mRootView.findViewById(R.id.signup_countrycode_mobile_field);

        mobileField = mRootView.findViewById(R.id.signup_mobile_field);

        editPhotoButton = mRootView.findViewById(R.id.profile_picture_edit_button);
        photo = mRootView.findViewById(R.id.profile_picture);
        genderMale = mRootView.findViewById(R.id.signup_male_option);
        genderFemale = mRootView.findViewById(R.id.signup_female_option);

        countriesList = mRootView.findViewById(R.id.country_list);
        countriesPanel = mRootView.findViewById(R.id.country_panel);

        marketingChecBox = mRootView.findViewById(R.id.signup_accept);

        deativateAccountButton = mRootView.findViewById(R.id.signup_deactivate_account);

        birthdateField.setOnClickListener(onBirthdateClickListener);
        genderMale.setOnClickListener(onGenderMaleCheckedChanged);
        genderFemale.setOnClickListener(onGenderFemaleCheckedChanged);

        // Both the mobile prefix field and the address selector open the same country panel;
        // countrySelectorListener tells them apart by view id.
        countryMobileField.setOnClickListener(countrySelectorListener);
        addressCountrySelector.setOnClickListener(countrySelectorListener);

        saveButton = mRootView.findViewById(R.id.save_button);
        // Saving goes through DebouncedOnClickListener, so the work happens in onDebouncedClick
        // rather than onClick.
        saveButton.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                saveProfile();
            }
        });

        // The session is stored in settings under the "session_v2" key; if none is stored the
        // fields stay empty and the photo button gets no listener, since fillFields attaches it.
        LoginResponseModel userModel = TPSettingsUtils.getObjectFromSettings(getActivity(), "session_v2", LoginResponseModel.class);
        if (userModel != null)
            fillFields(userModel.getUser());

        buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                switch (v.getId()) {
                    case R.id.signup_deactivate_account:{
                                // Deactivation is not started here: the dialog's positive button
                                // runs mDisableAccountButtonDialogCallback, which shows loading
                                // and asks the controller to forget the account.
                                Utils.showCustomGNGDialog(getContext(), getString(R.string.deactivate_account_dialog_title), getString(R.string.deactivate_account_dialog_message), getString(R.string.deactivate), getString(R.string.cancel), false, null, mDisableAccountButtonDialogCallback);
                                break;
                            }
                }
            }
        };

        deativateAccountButton.setOnClickListener(buttonClickListener);

        // showData comes from the base class; accountDeletedFailed calls it too, pairing with
        // showLoading in the dialog callback.
        showData();

        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // shouldRunOnAttach runs before the host-type checks; because it casts the activity, the
        // host must be both a BaseActivity and an ActivityInterface or a ClassCastException is
        // thrown.
        shouldRunOnAttach(activity);
        if(activity instanceof  ProfileActivity){
            mProfileActivity = (ProfileActivity) activity;
        } else if(activity instanceof  SettingsActivity){
            mSettingsActivity = (SettingsActivity) activity;
        }
    }

    /**
     * Protected so a subclass can replace the title, back button and analytics screen name set
     * here for the hosting activity.
     */
    protected void shouldRunOnAttach(Activity activity) {
        BaseActivity baseActivity = (BaseActivity)activity;
        activityInterface = (ActivityInterface) activity;

        // Set title
        baseActivity.setActionBarTitle(getString(R.string.settings_row_edit_profile));
        baseActivity.setActionBarBack(true);
        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_sett_ac_edit_profile));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller is built here, not in onAttach, after activityInterface and the host
        // reference are set; requestAllCountries below needs it to exist.
        controller = new EditProfileController(getActivity(), activityInterface, this,
                mProfileActivity == null ? mSettingsActivity : mProfileActivity);

        // Get all countries
        requestAllCountries();

        // Restores the chooser state written by onSaveInstanceState, needed if a photo result
        // arrives after the fragment was recreated.
        if (savedInstanceState != null) {
            chooserType = savedInstanceState.getInt("chooser_type");
            filePath = savedInstanceState.getString("media_path");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the controller drops its reference once the fragment leaves its activity.
        controller = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes the currently focused view when the fragment view still exists, otherwise null,
        // to Utils.hideKeyboard.
        Utils.hideKeyboard(getContext(), getView() != null ? getView().getRootView().findFocus() : null);
    }

    @Override
    public String getFirstName() {
        return firstNameField.getText().toString().trim();
    }

    @Override
    public String getLastName() {
        return lastNameField.getText().toString().trim();
    }

    @Override
    public String getMail() {
        return mailField.getText().toString().trim();
    }

    @Override
    public String getCountryCode() {
        return mSelectedCountry;
    }

    @Override
    public GenderModel.Gender getGender() {
        if (genderMale.isChecked()) {
            return GenderModel.Gender.MALE;
        } else if (genderFemale.isChecked()) {
            return GenderModel.Gender.FEMALE;
        }

        return GenderModel.Gender.UNKNOWN;
    }

    @Override
    public String getBirthDate() {
        return birthdateField.getText().toString().trim();
    }

    @Override
    public String getCell() {
        return mobileField.getText().toString().trim();
    }

    @Override
    public String getZipCode() {
        return postalCode.getText().toString().trim();
    }

    /**
     * This screen has no tax fields, so both tax getters return null to the controller.
     */
    @Override
    public String getNIF() {
        return null;
    }

    @Override
    public String getTaxName() {
        return null;
    }

    @Override
    public void fillFields(UserModel user) {
        CountryModel country = user.getCountry();
        if( country != null) {
            mSelectedCountry = country.getTypeId();
            countryHint.setVisibility(View.INVISIBLE);
            this.country.setText(country.getName());
        }
        firstNameField.setText(user.getFirst_name());
        lastNameField.setText(user.getLast_name());
        mailField.setText(user.getEmail());
        postalCode.setText(user.getPostal_code());

        GenderModel.Gender gender = user.getGender().getType();
        if( gender == GenderModel.Gender.FEMALE) {
            genderFemale.setChecked(true);
        } else if( gender == GenderModel.Gender.MALE) {
            genderMale.setChecked(true);
        }

        if( user.getBirthday() != null) {
            // The stored birthday is converted to dd/MM/yyyy, the same pattern showDatePicker
            // parses when the picker is reopened.
            birthdateField.setText(convertDateToEuropeanFormat(user.getBirthday()));
        }

        if( user.getMobilePrefix() != null) {
            countryMobileField.setText(user.getMobilePrefix());
        }

        if( user.getPhone() != null) {
            mobileField.setText(user.getPhone());
        }

        // Without a profile object the plain placeholder is shown; otherwise the thumbnail is
        // loaded with the placeholder while loading and as fallback, and cropped to a circle.
        if (user.getProfile() == null) {
            Glide.with(this).load(R.drawable.placeholder_profile_photo).centerCrop().into(photo);
        } else {
            Glide.with(this)
                    .load(user.getProfile().getThumb())
                    .placeholder(R.drawable.placeholder_profile_photo)
                    .fallback(R.drawable.placeholder_profile_photo)
                    .centerCrop()
                    .bitmapTransform(new CropCircleTransformation(getContext()))
                    .into(photo);
        }

        marketingChecBox.setChecked(user.isMarketing_compliance());

        // The photo edit listener is attached only here, so the button does nothing until fields
        // have been filled at least once.
        editPhotoButton.setOnClickListener(editPhotoButtonClick);
    }

    @Override
    public String getPrefix() {
        return countryMobileField.getText().toString().trim();
    }

    @Override
    public void setAllCountries(List<CountryModel> countries) {
        // Returns early when the fragment is no longer added, so a late controller callback does
        // not build an adapter without a context.
        if(!isAdded())
            return;

        // Kept so the item click listener can look up the clicked country by position; the adapter
        // is built from this same list, so positions line up.
        mCountries = countries;

        CountriesArrayAdapter adapter = new CountriesArrayAdapter(getContext(), R.layout.country_list_item, countries, true);
        countriesList.setAdapter(adapter);
        countriesList.setOnItemClickListener(getCountryOnItemClickListener());
    }

    @Override
    public boolean getMarketingComplianceChecked() {
        return marketingChecBox.isChecked();
    }

    /**
     * Expects a ten-character yyyy-MM-dd style string and reorders it by position; for example
     * "1990-05-17" gives "17" + "/" + "05" + "/" + "1990" = "17/05/1990". Any other length gives
     * an empty string.
     */
    private String convertDateToEuropeanFormat(String birthday) {
        if( birthday.length() == 10) {
            return birthday.substring(8) + "/" + birthday.substring(5, 7) + "/" + birthday.substring(0, 4);
        }

        return ""; // invalid
    }

    /**
     * The two gender boxes act as a pair: clicking one always clears the other, and clicking a
     * checked box to uncheck it leaves both clear, which getGender reports as UNKNOWN.
     */
    private  View.OnClickListener onGenderMaleCheckedChanged = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            genderFemale.setChecked(false);
        }

    };

    private  View.OnClickListener onGenderFemaleCheckedChanged = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            genderMale.setChecked(false);
        }
    };

    protected void saveProfile() {
        // The session is read again on each save so the current access token is used; without a
        // stored session nothing is sent.
        LoginResponseModel userModel = TPSettingsUtils.getObjectFromSettings(getActivity(), "session_v2", LoginResponseModel.class);
        if (userModel != null) {
            controller.edit(userModel.getAccess_token(), mUserPic);
        }
    }

    private View.OnClickListener onBirthdateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showDatePicker();
        }
    };

    protected void requestAllCountries() {
        controller.getAllCountries();
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        Log.d("GNG", chosenImage.getFilePathOriginal());

        final File imgFile = new File(chosenImage.getFilePathOriginal());
        if (imgFile.exists()) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(chosenImage.getExtension());

            if (mimeType == null || !mimeType.contains("image")) {
                // Toasts and Glide calls are posted with runOnUiThread so they run on the main
                // thread whatever thread delivers this callback.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.unsuported_picture_file_format , Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                // First decode reads only the image bounds; the sample size is then computed from
                // those bounds and the 500 target, and the second decode loads the reduced bitmap.
                bitmapOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bitmapOptions);
                bitmapOptions.inSampleSize = BitmapUtils.calculateInSampleSize(bitmapOptions, PROFILE_IMAGE_MAX_SIZE, PROFILE_IMAGE_MAX_SIZE);
                bitmapOptions.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bitmapOptions);
                // mUserPic holds the ExifUtil.rotateBitmap result, which is what gets uploaded,
                // while the preview below is loaded by Glide straight from the file.
                mUserPic = ExifUtil.rotateBitmap(imgFile.getAbsolutePath(), bitmap);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(getContext())
                                .load(imgFile)
                                .placeholder(R.drawable.placeholder_profile_photo)
                                .fallback(R.drawable.placeholder_profile_photo)
                                .centerCrop()
                                .bitmapTransform(new CropCircleTransformation(getContext()))
                                .into(photo);
                    }
                });
            }
        }
    }

    @Override
    public void onError(String s) {
        Log.d("GNG", "FALHOU: " + s);
    }

    private void chooseImage() {

        // Image chooser request code for picking a picture
        chooserType = 291;
        // The manager is kept in a field so onActivityResult can submit the result to it; the path
        // returned by choose() is saved for recreation.
        imageChooserManager = new ImageChooserManager(this, chooserType, getString(R.string.app_name), false);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void takePicture() {

        // Image chooser request code for capturing a picture
        chooserType = 294;
        // Same setup as chooseImage except for the request code stored in chooserType, which is
        // what onActivityResult and reinitializeImageChooser rely on.
        imageChooserManager = new ImageChooserManager(this, chooserType, getString(R.string.app_name), false);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("On Activity Result", requestCode + "");
        // Only successful results with one of the two chooser request codes are passed to the
        // manager; all others go straight to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 291 || requestCode == 294) {
                // The manager can be null when the fragment was recreated while the chooser was
                // open; it is then rebuilt from the restored chooserType and filePath before
                // submitting.
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                imageChooserManager.submit(requestCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Listener to retrieve the result from the countryList item clicked
     *
     * @return The listener with the click callback
     */
    private AdapterView.OnItemClickListener getCountryOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long id) {
                CountryModel country = mCountries.get(index);
                // In prefix mode only the mobile prefix text changes and focus moves to the
                // number; otherwise the country id, name and hint change and focus moves to the
                // postal code.
                if (hasPhonePrefixes) {
                    countryMobileField.setText(country.getPhonePrefix());
                    mobileField.requestFocus();
                }
                else {
                    mSelectedCountry = country.getTypeId();
                    EditProfileSettingsUIFragment.this.country.setText(country.getName());
                    countryHint.setVisibility(View.INVISIBLE);

                    postalCode.requestFocus();
                }

                // Closing the panel also brings back the save button hidden by showCountriesList.
                hideCountriesList();
            }
        };
    }

    /**
     * Listener to show the countriesList
     */
    private View.OnClickListener countrySelectorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CountriesArrayAdapter arrayAdapter = (CountriesArrayAdapter) countriesList.getAdapter();
            // The mode flag and the adapter's prefix display are updated only once countries are
            // loaded; before that the empty panel still opens and the flag keeps its previous
            // value.
            if (null != arrayAdapter) {
                hasPhonePrefixes = view.getId() == R.id.signup_countrycode_mobile_field;
                arrayAdapter.showPhonePrefix(hasPhonePrefixes);
            }
            showCountriesList();
        }
    };

    private View.OnClickListener editPhotoButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getActivity() == null) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(R.array.edit_profile_choose_picture_options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {

                    // Item 0 of the options array picks an existing image; any other item goes to
                    // takePicture.
                    if (which == 0) {
                        chooseImage();
                    } else {
                        takePicture();
                    }
                }
            });
            final AlertDialog chooseDialog = builder.create();
            chooseDialog.show();
        }
    };

    /**
     * Lets callers check whether the country panel is open, for example before handling a back
     * press.
     */
    public boolean isCountriesListVisible() {
        return countriesPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * The save button is hidden while the panel is open and shown again here, so a save cannot
     * start during country selection.
     */
    public void hideCountriesList() {
        countriesPanel.setVisibility(View.GONE);

        saveButton.setVisibility(View.VISIBLE);
    }

    private void showCountriesList() {
        countriesPanel.setVisibility(View.VISIBLE);

        saveButton.setVisibility(View.GONE);
    }

    private void reinitializeImageChooser() {
        // Unlike chooseImage and takePicture, this passes true as the last constructor argument,
        // then reinitialize restores the manager with the saved path.
        imageChooserManager = new ImageChooserManager(this, chooserType, getString(R.string.app_name), true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar current = Calendar.getInstance();
        Calendar date = GregorianCalendar.getInstance();
        date.set(year, monthOfYear, dayOfMonth);

        int compare = date.compareTo(current);
        if (compare >= 0) {
            Toast.makeText(getContext(), R.string.register_date_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        birthdateField.setText(TPDateUtils.dateToString(date.getTime(), BIRTH_DATE_FORMAT_OUTPUT));
    }

    private void showDatePicker() {

        // The initial picker date defaults to today; the variable minYear carries the initial year
        // until it is reset to the lower bound of the range after newInstance.
        Calendar current = Calendar.getInstance();
        int maxYear = current.get(Calendar.YEAR);
        int minYear = current.get(Calendar.YEAR);
        int month = current.get(Calendar.MONTH);
        int day = current.get(Calendar.DAY_OF_MONTH);

        String birthdate = birthdateField.getText().toString();
        // When the field has text it is parsed with the same dd/MM/yyyy pattern that onDateSet and
        // fillFields produce, and that date becomes the picker's start date.
        if (!TextUtils.isEmpty(birthdate)) {
            Date oldBirthdate = TPDateUtils.stringToDate(birthdate, BIRTH_DATE_FORMAT_OUTPUT);
            Calendar birthCalendar = Calendar.getInstance();
            birthCalendar.setTime(oldBirthdate);
            minYear = birthCalendar.get(Calendar.YEAR);
            month = birthCalendar.get(Calendar.MONTH);
            day = birthCalendar.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, minYear, month, day);
        // The selectable range is the current year minus VALID_MAX_AGE up to the current year; for
        // example in a year Y it runs from Y-100 to Y.
        minYear = maxYear - VALID_MAX_AGE;
        datePickerDialog.setYearRange(minYear, maxYear);
        datePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void accountDeleted() {
        // After deactivation this activity finishes and ProfileActivity is started with CLEAR_TOP
        // and NEW_TASK, so an existing ProfileActivity in the task is brought forward with the
        // activities above it cleared.
        getActivity().finish();

        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void accountDeletedFailed() {
        // Switches from the loading view shown by the dialog callback back to the form so the user
        // can retry.
        showData();
    }

    // Dialog Callback
    private Utils.GNGCustomDialogCallback mDisableAccountButtonDialogCallback = new Utils.GNGCustomDialogCallback() {
        @Override
        public void onPositiveButtonClick() {
            // Loading is shown before the controller request; the controller then calls
            // accountDeleted or accountDeletedFailed.
            showLoading();
            controller.forgetAccount();
        }

        @Override
        public void onNegativeButtonClick() {

        }
    };


}
