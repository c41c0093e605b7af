/*
 * Hosts the sign-up form and acts as SignupController's data source: the controller reads each
 * field through the getters when the debounced sign-up button is pressed. A single country panel
 * serves two purposes, chosen by the view that opened it. Opened from the phone-prefix field it
 * fills in a dialling prefix; opened from the country selector it sets the country code and name.
 * The birthdate field is filled only through a date picker, in dd/MM/yyyy, which the controller
 * converts before sending. The controller is created once the activity exists, fetches countries
 * at once, and is dropped on detach.
 */
package gng.fenvenor.pt.gng.login.signup;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.GenderModel;
import gng.fenvenor.pt.gng.login.LoginActivity;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.settings.address.CountriesArrayAdapter;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.utils.DebouncedOnClickListener;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pt.fenvenor.utilsminimal.TPDateUtils;

public class SignupUIFragment extends BaseUIFragment implements SignupControllerInterface, com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {

    /**
     * Must match the dd/MM/yyyy pattern SignupController validates, or the birthdate is sent
     * without conversion.
     */
    private static final String BIRTH_DATE_FORMAT_OUTPUT = "dd/MM/yyyy";
    /**
     * Number of years the date picker reaches back from the current year.
     */
    private static final int VALID_MAX_AGE = 100;
    private EditText firstNameField, lastNameField, mailField, postalCode, passwordField, confirmPasswordField, birthdateField, mobileField, countryMobileField;
    private CheckBox agreementField;
    private TextView country, agreementFieldText, countryHint;
    private Button signUpButton;
    private CheckBox genderMale, genderFemale;
    private ListView countryList;
    private SignupController controller;
    private LoginActivity mActivity;
    private View countryPanel;
    private View.OnClickListener signUpButtonClickListener;
    private ImageView backFromFragmentButton;
    /**
     * True while the country panel is serving the phone-prefix field; decides what a tapped
     * country fills in.
     */
    private boolean hasPhonePrefixes;
    /**
     * Type id of the chosen country; null until one is picked, and sent as the country code.
     */
    private String mSelectedCountry;
    /**
     * Same list handed to the adapter, so list positions index straight into it.
     */
    private List<CountryModel> mCountries;
    private ActivityInterface activityInterface;

    public static SignupUIFragment newInstance() {
        return new SignupUIFragment();
    }

    /**
     * Clicking one gender box unchecks the other, so clicks keep the two mutually exclusive; both
     * may still end up unchecked.
     */
    private View.OnClickListener onGenderMaleCheckedChanged = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            genderFemale.setChecked(false);
        }
    };

    private View.OnClickListener onGenderFemaleCheckedChanged = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            genderMale.setChecked(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_signup, container, false);

        backFromFragmentButton = (ImageView) mRootView.findViewById(R.id.back_register_fragment);
        backFromFragmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });

        firstNameField = (EditText) mRootView.findViewById(R.id.signup_first_name_field);
        lastNameField = (EditText) mRootView.findViewById(R.id.signup_last_name_field);
        mailField = (EditText) mRootView.findViewById(R.id.signup_email_field);
        View countrySelector = mRootView.findViewById(R.id.address_country_selector);
        country = (TextView) mRootView.findViewById(R.id.address_country_value);
        countryHint = (TextView) mRootView.findViewById(R.id.address_country_hint);
        postalCode = (EditText) mRootView.findViewById(R.id.address_postcode_value);
        passwordField = (EditText) mRootView.findViewById(R.id.signup_password_field);
        confirmPasswordField = (EditText) mRootView.findViewById(R.id.signup_confirm_password_field);
        birthdateField = (EditText) mRootView.findViewById(R.id.signup_birthdate_field);
        mobileField = (EditText) mRootView.findViewById(R.id.signup_mobile_field);
        countryMobileField = (EditText) mRootView.findViewById(R.id.signup_countrycode_mobile_field);
        agreementField = (CheckBox) mRootView.findViewById(R.id.signup_accept);
        agreementFieldText = (TextView) mRootView.findViewById(R.id.signup_accept_text);
        signUpButton = (Button) mRootView.findViewById(R.id.signup_button);
        genderMale = (CheckBox) mRootView.findViewById(R.id.signup_male_option);
        genderFemale = (CheckBox) mRootView.findViewById(R.id.signup_female_option);
        countryList = (ListView) mRootView.findViewById(R.id.country_list);
        countryPanel = mRootView.findViewById(R.id.country_panel);

        birthdateField.setOnClickListener(onBirthdayClickListener);
        genderMale.setOnClickListener(onGenderMaleCheckedChanged);
        genderFemale.setOnClickListener(onGenderFemaleCheckedChanged);
        // Both the prefix field and the country selector open the same country panel.
        countryMobileField.setOnClickListener(countrySelectorListener);
        countrySelector.setOnClickListener(countrySelectorListener);

        // Debounced to filter rapid repeat taps; the null check covers taps that arrive after
        // onDetach cleared the controller.
        signUpButtonClickListener = new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (controller != null)
                    controller.signUp();
            }
        };
        signUpButton.setOnClickListener(signUpButtonClickListener);

        //------------------------------------------------- Analytics
        AnalyticsHelper mAnalyticsHelper = AnalyticsHelper.getInstance(getActivity().getApplication());
        mAnalyticsHelper.sendScreenName(getString(R.string.analytics_view_register));

        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The same activity is kept under two types, so it must be both a LoginActivity and an
        // ActivityInterface or these casts throw ClassCastException.
        mActivity = (LoginActivity) activity;
        activityInterface = (ActivityInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the controller gone, later sign-up clicks reach nothing.
        controller = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller needs the attached activity and its service; the country request starts
        // as soon as it exists.
        controller = new SignupController(mActivity, activityInterface, this);
        controller.getAllCountries();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        signUpButtonClickListener = null;
        // Hides the keyboard for whichever view still has focus; with no view left, null is
        // passed.
        Utils.hideKeyboard(getContext(), getView() != null ? getView().getRootView().findFocus() : null);
    }

    @Override
    public String getFirstName() {
        return firstNameField.getText().toString();
    }

    @Override
    public String getLastName() {
        return lastNameField.getText().toString();
    }

    @Override
    public String getMail() {
        return mailField.getText().toString();
    }

    @Override
    public String getCountryCode() {
        return mSelectedCountry;
    }

    @Override
    public GenderModel.Gender getGender() {
        // Male wins if both boxes are checked; with neither checked the result is UNKNOWN, so this
        // never returns null.
        if (genderMale.isChecked()) {
            return GenderModel.Gender.MALE;
        } else if (genderFemale.isChecked()) {
            return GenderModel.Gender.FEMALE;
        }
        return GenderModel.Gender.UNKNOWN;
    }

    @Override
    public String getBirthDate() {
        return birthdateField.getText().toString();
    }

    @Override
    public String getCell() {
        return mobileField.getText().toString();
    }

    @Override
    public String getZipCode() {
        return postalCode.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordField.getText().toString();
    }

    @Override
    public String getConfirmPassword() {
        return confirmPasswordField.getText().toString();
    }

    @Override
    public String getPrefixCountryCode() {
        return countryMobileField.getText().toString();
    }

    @Override
    public boolean getMarketingComplianceChecked() {
        return agreementField.isChecked();
    }

    @Override
    public void setAllCountries(List<CountryModel> countries) {
        // The country response may arrive after the fragment has been removed; the list is then
        // ignored.
        if (!isAdded())
            return;
        mCountries = countries;
        CountriesArrayAdapter countryListAdapter = new CountriesArrayAdapter(getContext(), R.layout.country_list_item, mCountries, true);
        countryList.setAdapter(countryListAdapter);
        countryList.setOnItemClickListener(getCountryOnItemClickListener());
    }

    private AdapterView.OnItemClickListener getCountryOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight into mCountries because the adapter was built from that
                // list.
                CountryModel countryModel = mCountries.get(i);
                // Prefix mode only fills the dialling prefix and leaves the chosen country alone;
                // country mode stores the type id sent as the country code and hides the hint.
                if (hasPhonePrefixes) {
                    countryMobileField.setText(countryModel.getPhonePrefix());
                    mobileField.requestFocus();
                } else {
                    mSelectedCountry = countryModel.getTypeId();
                    country.setText(countryModel.getName());
                    countryHint.setVisibility(View.INVISIBLE);
                    postalCode.requestFocus();
                }
                hideCountriesList();
            }
        };
    }

    public boolean isCountriesListVisible() {
        // Null-safe so it can be called before the view exists.
        return countryPanel != null && countryPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Needs the view to be created; the sign-up button reappears when the panel closes.
     */
    public void hideCountriesList() {
        countryPanel.setVisibility(View.GONE);
        signUpButton.setVisibility(View.VISIBLE);
    }

    private void showCountriesList() {
        // The keyboard is hidden first, and the sign-up button stays hidden while the panel covers
        // the form.
        Utils.hideKeyboard(getContext(), getView() != null ? getView().getRootView().findFocus() : null);
        countryPanel.setVisibility(View.VISIBLE);
        signUpButton.setVisibility(View.GONE);
    }

    // The same country list serves the phone prefix field and the country selector
    private View.OnClickListener countrySelectorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Before the countries arrive there is no adapter: the panel still opens, empty, and
            // hasPhonePrefixes keeps its previous value.
            CountriesArrayAdapter adapter = (CountriesArrayAdapter) countryList.getAdapter();
            if (adapter != null) {
                // The clicked view's id picks the mode: the mobile prefix field means prefix mode,
                // any other view means country mode.
                hasPhonePrefixes = view.getId() == R.id.signup_countrycode_mobile_field;
                adapter.showPhonePrefix(hasPhonePrefixes);
            }
            showCountriesList();
        }
    };

    private View.OnClickListener onBirthdayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showDatePicker();
        }
    };


    @Override
    public String getNIF() {
        return null;
    }

    @Override
    public String getTaxName() {
        return null;
    }

    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar now = Calendar.getInstance();
        Calendar calendar = GregorianCalendar.getInstance();
        // monthOfYear is zero-based as in Calendar; March arrives as 2 and is written as 03 in the
        // field.
        calendar.set(year, monthOfYear, dayOfMonth);

        // now is taken before calendar, and calendar keeps the current time of day, so picking
        // today compares as equal or later and is rejected along with any future day.
        if (calendar.compareTo(now) >= 0) {
            // Invalid date, please enter a previous date
            Toast.makeText(getContext(), R.string.register_date_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        java.util.Date date = calendar.getTime();
        String dateString = TPDateUtils.dateToString(date, BIRTH_DATE_FORMAT_OUTPUT);

        birthdateField.setText(dateString);
    }

    private void showDatePicker() {
        Calendar calendarMax = Calendar.getInstance();
        int yearMax = calendarMax.get(GregorianCalendar.YEAR);

        Calendar calendar = Calendar.getInstance();
        int year, month, day;

        // Calendar
        year = calendar.get(GregorianCalendar.YEAR);
        month = calendar.get(GregorianCalendar.MONTH);
        day = calendar.get(GregorianCalendar.DAY_OF_MONTH);

        // Birthdate
        String dateString = birthdateField.getText().toString();
        // An existing birthdate preselects that day; otherwise the picker opens on today.
        if (!TextUtils.isEmpty(dateString)) {
            Date date = TPDateUtils.stringToDate(dateString, BIRTH_DATE_FORMAT_OUTPUT);
            Calendar birthdate = Calendar.getInstance();
            birthdate.setTime(date);

            year = birthdate.get(GregorianCalendar.YEAR);
            month = birthdate.get(GregorianCalendar.MONTH);
            day = birthdate.get(GregorianCalendar.DAY_OF_MONTH);
        }

        com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(SignupUIFragment.this, year, month, day);
        // The picker spans from the current year minus VALID_MAX_AGE up to the current year, so
        // 100 years back.
        datePickerDialog.setYearRange(yearMax - VALID_MAX_AGE, yearMax);
        datePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }
}
