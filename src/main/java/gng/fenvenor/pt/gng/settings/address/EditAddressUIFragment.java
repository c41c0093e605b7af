/*
 * Builds the screen for adding a new delivery address or editing an existing one, and sends it to
 * an AddressController whose results come back through the AddressControllerInterface callbacks.
 * onAttach, which Android calls before onCreate, supplies the activity references that the
 * controller is built from. onActivityCreated either fetches the address by id, and setAddress
 * then asks for the countries, or asks for the two country lists at once. The screen stays on
 * loading until both lists arrive non-empty. Save and update validate the form, copy it into
 * mAddress and hand that to the controller. One country panel serves two pickers: the delivery
 * country from the shoppable list and the phone prefix from all countries.
 */
package gng.fenvenor.pt.gng.settings.address;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.settings.address.controller.AddressController;
import gng.fenvenor.pt.gng.settings.address.controller.AddressControllerInterface;
import gng.fenvenor.pt.gng.settings.address.controller.CheckoutAddressEditNotification;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.utils.DebouncedOnClickListener;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

/**
 * The controller reports back through the AddressControllerInterface methods below, which fill the
 * form, load the countries and leave the screen after a save or delete.
 */
public class EditAddressUIFragment extends BaseUIFragment implements
        AddressControllerInterface {
    private AddressController mController;

    private AddressServiceProvider mAddressServiceProvider;

    /**
     * This field is package-private while its neighbours are private; it is set in onAttach and
     * cleared in onDetach.
     */
    ActivityInterface mInter;
    private BaseActivity mActivity;

    /**
     * A non-null id means edit mode, and the address is then fetched in onActivityCreated; null
     * means a new address is being added.
     */
    private String mAddressId = null;

    /**
     * Both lists stay null until their controller callback arrives, and showData waits until both
     * are non-empty.
     */
    private List<CountryModel> mAllCountries;
    private List<CountryModel> mShoppableCountries;

    private EditText eFirstName;
    private EditText eLastName;
    private EditText eAddress;
    private EditText eCity;
    private EditText ePostcode;
    private EditText eEmail;
    private EditText eContactCountryCode;
    private EditText eContact;
    private TextView eCountry;
    private TextView eCountryHint;
    private LinearLayout ePrimary;
    private ListView eCountryList;
    private View eCountryPanel;

    /**
     * selectedCountryIndex points into mAllCountries for the phone prefix, and
     * selectedShoppableCountryIndex points into mShoppableCountries for the delivery country,
     * where -1 means no match.
     */
    private int selectedCountryIndex;
    private int selectedShoppableCountryIndex;

    /**
     * Set when Enter is pressed on the last name, so that picking a delivery country then moves
     * focus on to the city field.
     */
    private boolean isRunningThroughTheFields = false;
    /**
     * A new address is marked as default when the list screen passed this flag as true.
     */
    private boolean noAddressesAvailable = false;

    private AddressModel mAddress;

    /**
     * Stays null when the host activity does not implement CheckoutAddressEditNotification; only
     * the delete path uses it.
     */
    private CheckoutAddressEditNotification mCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller captures the activity references here, which works because onAttach has
        // already run.
        mController = new AddressController(mActivity, mInter,
                mAddressServiceProvider, this);
        if (getArguments() != null) {
            mAddressId = getArguments().getString(
                    ManageAddressesUIFragment.EXTRA_ADDRESS_ID, null);
            noAddressesAvailable = getArguments().getBoolean(
                    ManageAddressesUIFragment.EXTRA_NO_ADDRESSES, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layouts stored in the base class fields are what showLoading, showData and the error
        // views switch between.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_profile_edit_address, container, false);
        errorLayout = mRootView.findViewById(R.id.error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.error_network_layout);
        dataLayout = mRootView.findViewById(R.id.data_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);
        loading = mRootView.findViewById(R.id.loading);
        showLoading();

        eFirstName = (EditText) mRootView
                .findViewById(R.id.address_name_value);
        eLastName = (EditText) mRootView
                .findViewById(R.id.address_lastname_value);
        eAddress = (EditText) mRootView.findViewById(R.id.address_address_value);
        eCity = (EditText) mRootView.findViewById(R.id.address_city_value);
        ePostcode = (EditText) mRootView
                .findViewById(R.id.address_postcode_value);
        eCountry = (TextView) mRootView
                .findViewById(R.id.address_country_value);
        eCountryHint = (TextView) mRootView
                .findViewById(R.id.address_country_hint);
        eEmail = (EditText) mRootView.findViewById(R.id.address_email_value);
        eContactCountryCode = (EditText) mRootView
                .findViewById(R.id.address_contact_country_code);
        eContact = (EditText) mRootView
                .findViewById(R.id.address_contact_value);
        ePrimary = (LinearLayout) mRootView
                .findViewById(R.id.primary_address);
        eCountryList = (ListView) mRootView.findViewById(R.id.country_list);
        eCountryPanel = mRootView.findViewById(R.id.country_panel);

        // One listener serves two views and tells them apart by id: the country row opens the
        // shoppable list and the prefix field opens the full list.
        View.OnClickListener countryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.address_country_selector:
                        showShoppableCountries();
                    	break;
                    case R.id.address_contact_country_code:
                        showAllCountries();
                        break;
                    default:
                        break;
                }
                hideKeyboard();
            }
        };

        // Save and update differ only in the controller call, putAddress for a new address and
        // updateAddress for an existing one, and both stop at the first validation error.
        DebouncedOnClickListener saveClickListener = new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                ValidationError e = validateFields();
                if(e == ValidationError.NONE) {
                    saveFieldsToAddress();
                    mController.putAddress(mAddress);
                }
                else
                    showErrorMessage(e);
            }
        };
        DebouncedOnClickListener updateClickListener = new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                ValidationError e = validateFields();
                if(e == ValidationError.NONE) {
                    saveFieldsToAddress();
                    mController.updateAddress(mAddress);
                }
                else
                    showErrorMessage(e);
            }
        };
        DebouncedOnClickListener deleteClickListener = new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Deletion needs a confirmation; the negative button has no listener, so it only
                // closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.address_delete_warning_title)
                        .setMessage(R.string.address_delete_warning_message)
                        .setPositiveButton(R.string.address_delete_warning_btn_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mController.deleteAddress(mAddress);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.address_delete_warning_btn_negative, null);
                builder.create().show();
            }
        };

        View.OnClickListener primaryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view's selected state and the model flag are flipped together so that the
                // checkbox look always matches what will be saved.
                boolean isPrimary = mAddress.isDefaultAddress();
                view.setSelected(!isPrimary);
                mAddress.setDefaultAddress(!isPrimary);
            }
        };


        // Enter on the last name skips straight to the country picker and sets
        // isRunningThroughTheFields, so the shoppable country listener then moves on to the city.
        eLastName.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event){
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:

                            eLastName.clearFocus();
                            hideKeyboard(eLastName);

                            showShoppableCountries();

                            isRunningThroughTheFields = true;
                            return true;
                    }
                }
                return false;
            }
        });

        ePrimary.setOnClickListener(primaryClickListener);

        eContactCountryCode.setOnClickListener(countryClickListener);
        mRootView.findViewById(R.id.address_country_selector).setOnClickListener(
                countryClickListener);
        mRootView.findViewById(R.id.address_save_button).setOnClickListener(
                saveClickListener);
        mRootView.findViewById(R.id.address_update_button).setOnClickListener(
                updateClickListener);
        mRootView.findViewById(R.id.address_delete_button).setOnClickListener(
                deleteClickListener);

        // On a first view creation mAddress is still null even in edit mode, because the address
        // is fetched later in onActivityCreated, and setAddress then swaps the save button for the
        // edit buttons. The new address is prefilled from the user stored in settings under
        // "session_v2", copying only the fields that hold valid strings.
        if(mAddress == null || mAddress.getAddressId() == null) {
            mAddress = new AddressModel();
            LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2",
                    LoginResponseModel.class);
            if (session != null && session.getUser() != null) {
                UserModel user = session.getUser();
                if (Utils.isStringValid(user.getFirst_name()))
                    mAddress.setFirstName(user.getFirst_name());
                if (Utils.isStringValid(user.getLast_name()))
                    mAddress.setLastName(user.getLast_name());
                if (Utils.isStringValid(user.getPhone())) {
                    // The phone prefix is copied only together with a phone number, and only when
                    // the prefix itself is valid.
                    if(Utils.isStringValid(user.getMobilePrefix()))
                        mAddress.setPrefix(user.getMobilePrefix());
                    mAddress.setNumber(user.getPhone());
                }
                if (Utils.isStringValid(user.getPostal_code()))
                    mAddress.setPostcode(user.getPostal_code());
                if (Utils.isStringValid(user.getCity()))
                    mAddress.setCity(user.getCity());
                if (Utils.isStringValid(user.getEmail()))
                    mAddress.setEmail(user.getEmail());

                // fillFields runs only when a session user exists, so without a session the form
                // starts empty.
                mAddress.setDefaultAddress(noAddressesAvailable);
                fillFields();
            }

            mRootView.findViewById(R.id.address_save_button).setVisibility(View.VISIBLE);
        } else
            mRootView.findViewById(R.id.address_edit_buttons).setVisibility(View.VISIBLE);

        return mRootView;
    }

    /**
     * The list is scrolled to the current pick. A click at a position equal to the list size, one
     * past the last country, is answered in the listener with the "not available" dialog.
     */
    private void showShoppableCountries() {
        final CountriesArrayAdapter adapter = new CountriesArrayAdapter(getContext(), R.layout.country_list_item, mShoppableCountries, true, false);
        eCountryList.setAdapter(adapter);
        eCountryList.setOnItemClickListener(getShoppableCountryOnItemClickListener());
        eCountryList.setSelection(selectedShoppableCountryIndex);
        eCountryPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Used for the phone prefix: the chosen country only fills the prefix field and does not
     * change the delivery country.
     */
    private void showAllCountries() {
        final CountriesArrayAdapter adapter = new CountriesArrayAdapter(getContext(), R.layout.country_list_item, mAllCountries, true);
        eCountryList.setAdapter(adapter);
        eCountryList.setOnItemClickListener(getCountryOnItemClickListener());
        eCountryList.setSelection(selectedCountryIndex);
        eCountryPanel.setVisibility(View.VISIBLE);
    }

    
    /**
     * Hides the keyboard for the given view, which still works after that view has lost focus.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Acts on whatever view holds focus, and does nothing when no view has focus or the focused
     * view has no window token.
     */
    private void hideKeyboard() {
        if (mActivity.getCurrentFocus() != null && mActivity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mActivity
                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showKeyboard(EditText mEdtSearch) {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mEdtSearch, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Each error maps to a title and a message. NONE has no case, so its title stays null and no
     * dialog is shown.
     */
    private void showErrorMessage(ValidationError error) {
        String title = null, msg = null;
        switch (error){
            case COUNTRY:
                title = getString(R.string.edit_address_country_error);
                msg = getResources().getString(R.string.address_warning);
                break;
            case EMAIL:
                title = getString(R.string.edit_address_email_error);
                msg = getResources().getString(R.string.address_warning);
                break;
            case PHONE_NUMBER:
                title = getString(R.string.edit_address_phone_number_error);
                msg = getResources().getString(R.string.address_warning);
                break;
            case EMPTY:
                title = getString(R.string.edit_address_empty_fields) ;
                msg = getResources().getString(R.string.address_missing_info);
                break;
        }
        if(title != null)
            Utils.customDialogGNG(mActivity,
                    msg,
                    title,
                    getResources().getString(R.string.ok), null);
    }

    /**
     * The checks stop at the first failure, so their order decides the message shown. For example,
     * an empty first name together with a bad email gives EMPTY, not EMAIL. The country index is
     * checked only after every required text field is filled.
     */
    private ValidationError validateFields() {
        if(eFirstName.getText().toString().trim().isEmpty())
            return ValidationError.EMPTY;
        if(eLastName.getText().toString().trim().isEmpty())
            return ValidationError.EMPTY;
        if(eCountry.getText().toString().trim().isEmpty())
            return ValidationError.EMPTY;
        if(eCity.getText().toString().trim().isEmpty())
            return ValidationError.EMPTY;
        if(ePostcode.getText().toString().trim().isEmpty())
            return ValidationError.EMPTY;
        if(eAddress.getText().toString().trim().isEmpty())
            return ValidationError.EMPTY;
        // This check fails when an edited address has a country that is not in the shoppable list.
        if(selectedShoppableCountryIndex < 0)
            return ValidationError.COUNTRY;
        if(eEmail.getText().toString().trim().isEmpty())
            return ValidationError.EMPTY;
        if(!Utils.isValidEmail(eEmail.getText().toString().trim()))
            return ValidationError.EMAIL;
        if(eContactCountryCode.getText().toString().trim().isEmpty())
            return ValidationError.EMPTY;
        if(eContact.getText().toString().trim().isEmpty())
            return ValidationError.EMPTY;
        if(!Utils.isValidPhone(eContact.getText().toString().trim()))
            return ValidationError.PHONE_NUMBER;
        return ValidationError.NONE;
    }

    /**
     * Text is stored untrimmed even though validation trims it. The country comes from the
     * shoppable list by index, which validateFields runs first to keep from being -1.
     */
    private void saveFieldsToAddress() {
        mAddress.setFirstName(eFirstName.getText().toString());
        mAddress.setLastName(eLastName.getText().toString());
        mAddress.setStreet(eAddress.getText().toString());
        mAddress.setCity(eCity.getText().toString());
        mAddress.setPostcode(ePostcode.getText().toString());
        mAddress.setCountry(mShoppableCountries.get(selectedShoppableCountryIndex));
        mAddress.setEmail(eEmail.getText().toString());
        mAddress.setNumber(eContact.getText().toString());
        mAddress.setPrefix(eContactCountryCode.getText().toString());
    }

    /**
     * Copies mAddress into the views, the reverse of saveFieldsToAddress. The delivery country is
     * shown by name only, and its index is resolved later in setShoppableCountries.
     */
    private void fillFields() {
        eFirstName.setText(mAddress.getFirstName());
        eLastName.setText(mAddress.getLastName());
        eAddress.setText(mAddress.getStreet());
        eCity.setText(mAddress.getCity());
        ePostcode.setText(mAddress.getPostcode());
        eEmail.setText(mAddress.getEmail());
        // This requires the address to carry a country. A new address carries an empty one.
        eCountry.setText(mAddress.getCountry().getName());
        eContactCountryCode.setText(mAddress.getPrefix());
        eContact.setText(mAddress.getNumber());
        ePrimary.setSelected(mAddress.isDefaultAddress());
    }

    /**
     * In edit mode the countries are requested only from setAddress, because setShoppableCountries
     * reads mAddress's country to find the index.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mAddressId != null) {
            mActivity.setActionBarTitle(getString(R.string.settings_address_edit_address));
            mController.getAddress(mAddressId);
        } else {
            mActivity.setActionBarTitle(getString(R.string.settings_address_add_address));
            mController.getShoppableCountries();
            mController.getAllCountries();
        }
    }

    /**
     * The casts to AddressServiceProvider, BaseActivity and ActivityInterface throw if the host
     * activity lacks one of them; only the checkout callback is optional.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAddressServiceProvider = (AddressServiceProvider) activity;
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;
        try{
            mCallback = (CheckoutAddressEditNotification) activity;
        }
        catch (Exception e){
            mCallback = null;
        }
        mInter.setActionBarMenuResource(0);
    }

    /**
     * After detach the activity fields are null, and the controller callbacks check mActivity to
     * skip UI work that arrives late.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        mInter = null;
    }

    /**
     * Controller callback for getAddress. It fills the form, shows the update and delete buttons
     * instead of save, and only then asks for the country lists.
     */
    @Override
    public void setAddress(AddressModel address) {
        mAddress = address;
        fillFields();
        mRootView.findViewById(R.id.address_edit_buttons).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.address_save_button).setVisibility(View.INVISIBLE);

        mController.getShoppableCountries();
        mController.getAllCountries();
    }

    @Override
    public void setAddresses(List<AddressModel> result, boolean b) {
        //not available
    }

    /**
     * A null result is treated as failure and shows the network error; a success leaves the
     * screen.
     */
    @Override
    public void addressAddedSuccess(BaseModel<AddressModel> result) {
        if(mActivity == null)
            return;
        if(result != null)
            mActivity.onBackPressed();
        else
            showErrorNetwork();
    }

    /**
     * The host activity is told the deleted id before the fragment pops itself, so it can react,
     * for example in checkout.
     */
    @Override
    public void addressDeletedSuccess(BaseModel<AddressModel> result) {
        if(result != null) {
            if(mCallback != null)
                mCallback.addressDeleted(mAddress.getAddressId());
            if(mActivity != null)
                mActivity.onBackPressed();
        }
        else if(mActivity != null)
            showErrorNetwork();
    }

    @Override
    public void setShoppableCountries(List<CountryModel> countries) {
        mShoppableCountries = countries;

        // The empty check runs before the detach check, so an empty list still switches to the
        // error view.
        if (mShoppableCountries.isEmpty()) {
            showErrorData();
        }
        else if(mActivity == null)
            return;
        else {
            if(mAddressId != null) {
                // An unknown ISO code gives index -1, so validation asks for a shoppable country.
                selectedShoppableCountryIndex = getIndexForCountryWithId(mAddress.getCountry().getIso2());
                eCountryHint.setVisibility(View.INVISIBLE);
            } else {
                // In add mode the country starts blank with the hint visible, so validation
                // reports EMPTY until a country is picked.
                eCountry.setText("");
                eCountryHint.setVisibility(View.VISIBLE);
            }
            // Data is shown from whichever country callback arrives second.
            if (mAllCountries != null && !mAllCountries.isEmpty())
                showData();
        }
    }

    @Override
    public void setAllCountries(List<CountryModel> countries) {
        // Unlike setShoppableCountries, this returns before storing the list when the fragment is
        // detached.
        if(mActivity == null || !isAdded())
            return;

        mAllCountries = countries;

        // Either country callback may finish last. Data is shown only once both lists have arrived
        // non-empty.
        if (mAllCountries.isEmpty()) showErrorData();
        else if (mShoppableCountries != null && !mShoppableCountries.isEmpty()) showData();
    }

    private AdapterView.OnItemClickListener getShoppableCountryOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // That position lies one past the last shoppable country, so instead of a
                // selection it shows the "shipping not available" dialog and leaves the panel
                // open.
                if (position == mShoppableCountries.size()) {
                    Utils.customDialogGNG(mActivity,
                            getResources().getString(R.string.sorry),
                            getString(R.string.shipping_others_not_available),
                            getResources().getString(R.string.ok), null);
                    return;
                }
                selectedShoppableCountryIndex = position;
                eCountry.setText(mShoppableCountries.get(selectedShoppableCountryIndex).getName());
                eCountryHint.setVisibility(View.INVISIBLE);
                hideCountriesSelector();
                // Continues the keyboard flow started by Enter on the last name, then clears the
                // flag so that later picks don't move focus.
                if(isRunningThroughTheFields) {
                    eCity.requestFocus();
                    showKeyboard(eCity);
                    isRunningThroughTheFields = false;
                }
            }
        };
    }

    private AdapterView.OnItemClickListener getCountryOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The index is kept so that reopening the full list scrolls back to this country,
                // and focus moves on to the number field.
                selectedCountryIndex = position;
                eContactCountryCode.setText(mAllCountries.get(position).getPhonePrefix());
                eContact.requestFocus();
                hideCountriesSelector();
            }
        };
    }

    /**
     * Linear search by ISO2 code that returns the first matching position; for example, if the
     * code is at index 2 of the list, the result is 2.
     */
    private int getIndexForCountryWithId(String id) {
        int count = 0;
        for (CountryModel c : mShoppableCountries) {
            if (c.getIso2().equals(id)) {
                return count;
            }
            count++;
        }
        // Returns -1 when no match is found.
        return -1;
    }

    /**
     * Public so that code outside the fragment can ask whether the country picker is open and
     * close it.
     */
    public boolean isCountriesSelectorVisible() {
    	return eCountryPanel.getVisibility() == View.VISIBLE;
    }
    
    public void hideCountriesSelector() {
    	eCountryPanel.setVisibility(View.GONE);
    }

    /**
     * NONE means every check passed; the other values pick the title and message in
     * showErrorMessage.
     */
    private enum ValidationError {NONE, PHONE_NUMBER, EMAIL, COUNTRY, EMPTY}
}
