/*
 * Edits the user's tax name, tax number, country and tax address in settings, through
 * SettingsController. On first creation, onActivityCreated asks the controller for the stored tax
 * information. The reply arrives in setTaxInfo, which stores the values, fills the form and shows
 * it. The country comes from an overlay list filled by setAllCountries. The address comes from the
 * tax addresses screen, which leaves its choice on SettingsActivity; refreshSelectedAddress reads
 * it on resume, and onDestroy clears it. Saving checks the fields and sends them to the
 * controller. oldAddressId keeps the last address known to the server so resetTaxInformation can
 * restore it.
 */
package gng.fenvenor.pt.gng.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.settings.address.CountriesArrayAdapter;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.shopping.checkout.taxinfo.BaseTaxInformationFragment;
import gng.fenvenor.pt.gng.utils.DebouncedOnClickListener;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.List;

/**
 * The host must be a SettingsActivity and an ActivityInterface, because onAttach casts the context
 * to both.
 */
public class SettingsTaxInformationFragment extends BaseTaxInformationFragment implements SettingsControllerInterface {

    private SettingsActivity mActivity;
    private ActivityInterface mInter;

    //Tax information
    private String taxName;
    private String taxNumber;
    private AddressModel selectedAddress;
    private CountryModel taxCountry;
    private CountryModel selectedCountry;
    /**
     * This becomes true after the first setTaxInfo reply. It stops onActivityCreated from fetching
     * again when the view is rebuilt, for example after returning from the address list.
     */
    private boolean hasInfo = false;
    /**
     * This is the address id the server last held. It is set from the first reply and updated
     * after each save, and resetTaxInformation compares against it.
     */
    private String oldAddressId;

    //Country
    private List<CountryModel> mCountries;
    private View countryPanel;

    //Components
    private ListView countryList;
    private EditText txtTaxName;
    private EditText txtTaxNumber;
    private EditText txtTaxCountryIso;

    // Controllers
    private SettingsController mSettingsController;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fields survive while the fragment sits on the back stack. After the first load, a
        // rebuilt view reuses them instead of refetching.
        if (!hasInfo) {
            setContent();
        }
        AnalyticsHelper.getInstance(getActivity().getApplication()).
                sendScreenName(getString(R.string.analytics_view_sett_ac_fi));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.txtTaxName = (EditText) view.findViewById(R.id.tax_info_name_value);
        this.txtTaxNumber = (EditText) view.findViewById(R.id.tax_info_number_value);
        this.txtTaxCountryIso = (EditText) view.findViewById(R.id.tax_info_number_country_iso_value);
        this.countryList = (ListView) view.findViewById(R.id.country_list);
        this.countryPanel = view.findViewById(R.id.country_panel);

        // Tapping the country field opens the overlay list instead of the keyboard editing path.
        this.txtTaxCountryIso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountriesList();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActivity != null) {
            mActivity.setActionBarTitle(this.getString(R.string.tax_info).toUpperCase());
        }
        // This runs on every resume, so an address chosen on the tax addresses screen appears once
        // this form returns to the top.
        refreshSelectedAddress();
    }

    public void refreshSelectedAddress() {
        // A non-null value means the address list just stored a choice. Otherwise the form is
        // refilled from the stored address, but only after tax info has arrived. In both cases
        // null is passed for name and number.
        AddressModel newSelectedAddress = mActivity.getNewTaxAddress();
        if (newSelectedAddress != null) {
            this.selectedAddress = newSelectedAddress;
            setTaxInfoData(null, null, selectedAddress);
        } else if (hasInfo) {
            setTaxInfoData(null, null, selectedAddress);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the handed-over address means a later tax form does not start with a stale
        // choice.
        mActivity.saveNewTaxAddress(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = (SettingsActivity) context;
        this.mInter = (ActivityInterface) context;
        // The controller is created here so that setContent and requestAllCountries can use it as
        // soon as the view exists.
        this.mSettingsController = new SettingsController(mActivity, mInter, this);
    }

    private void initView(boolean clean) {
        // This returns early when the host references are not set.
        if (this.mInter == null || this.mActivity == null) return;
        this.mInter.setActionBarMenuResource(0);
        this.mActivity.addToolBarAnchor();
        this.mActivity.setActionBarTitle(this.getString(R.string.tax_info).toUpperCase());
        this.mActivity.setActionBarBack(true);
        this.mActivity.showActionBarShadow();

        // With clean set, null is passed for name and number; otherwise the stored values are
        // passed. setTaxInfo uses the stored values.
        if (clean) {
            setTaxInfoData(null, null, selectedAddress);
        } else {
            setTaxInfoData(taxName, taxNumber, selectedAddress);
        }
    }

    private void setContent() {
        // The reply comes back asynchronously through setTaxInfo or showConnectionError.
        this.mSettingsController.getTaxInformation();

        this.txtTaxName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Utils.hideKeyboard(getActivity(), v);
                }
            }
        });

        this.txtTaxNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Utils.hideKeyboard(getActivity(), v);
                }
            }
        });
    }

    @Override
    public void setTaxInfo(String taxName, String taxNumber, CountryModel country, AddressModel address) {
        this.taxName = taxName;
        this.taxNumber = taxNumber;
        this.taxCountry = country;
        this.selectedCountry = country;
        if (country != null) {
            this.txtTaxCountryIso.setText(country.getIso2());
        }
        this.selectedAddress = address;
        // Only the first address received is recorded as the old one; later replies do not
        // overwrite it.
        if (oldAddressId == null && selectedAddress != null) {
            oldAddressId = selectedAddress.getAddressId();
        }
        this.hasInfo = true;
        initView(false);
        showData();
    }

    @Override
    public void setAllCountries(List<CountryModel> allCountries) {

        // The country reply can arrive after the fragment is removed; in that case the views are
        // left alone.
        if (!isAdded()) {
            return;
        }

        this.mCountries = allCountries;

        // This reapplies the tax country's code in case tax info arrived before the country list.
        if (taxCountry != null) {
            this.txtTaxCountryIso.setText(taxCountry.getIso2());
        }

        CountriesArrayAdapter adapter = new CountriesArrayAdapter(
                getContext(),
                R.layout.country_list_item,
                allCountries,
                false);

        this.countryList.setAdapter(adapter);
        this.countryList.setOnItemClickListener(getCountryOnItemClickListener());
    }

    @Override
    protected AdapterView.OnItemClickListener getCountryOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The index matches mCountries because the adapter was built from that same list
                // in setAllCountries.
                CountryModel selectedCountry = mCountries.get(index);
                SettingsTaxInformationFragment.this.selectedCountry = selectedCountry;
                txtTaxCountryIso.setText(selectedCountry.getIso2());
                // After a country is picked, focus moves to the tax number field and the overlay
                // closes.
                txtTaxNumber.requestFocus();
                hideCountriesList();
            }
        };
    }

    @Override
    protected boolean isCountriesVisible() {
        return this.countryPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void showCountriesList() {
        if (getView() != null) {
            // Clearing focus first stops an edit field from keeping the keyboard open behind the
            // overlay.
            getView().getRootView().clearFocus();
        }
        this.countryPanel.setVisibility(View.VISIBLE);
        // Save is hidden while the list covers the form and comes back in hideCountriesList.
        this.saveButton.setVisibility(View.GONE);
    }

    @Override
    protected void hideCountriesList() {
        this.countryPanel.setVisibility(View.GONE);
        this.saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void requestAllCountries() {
        this.mSettingsController.getAllCountries();
    }

    @Override
    public void passwordChanged(UserModel response) {
        // Do nothing
    }

    @Override
    public void setProfileVisibility(boolean visible) {
        // Do nothing
    }

    @Override
    public void showLoginButton() {
        // Do nothing
    }

    @Override
    public void showLogoutButton() {
        // Do nothing
    }

    @Override
    public void showConnectionError() {
        showErrorNetwork();
    }

    @Override
    public void validatePhoneNumberSuccess() {
        // Do nothing
    }

    @Override
    public void requestValidatePhoneNumberSuccess() {
        // Do nothing
    }

    @Override
    protected View.OnClickListener getChooseAddressListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is kept in fields before the address list opens, so it is not
                // lost when this view goes away.
                SettingsTaxInformationFragment.this.taxName = SettingsTaxInformationFragment.this.txtTaxName.getText().toString();
                SettingsTaxInformationFragment.this.taxNumber = SettingsTaxInformationFragment.this.txtTaxNumber.getText().toString();
                Bundle args = new Bundle();
                mInter.openFragment(Globals.FRAGMENT.FRAGMENT_SETTINGS_MANAGE_TAX_ADDRESSES.ordinal(), true, args);
            }
        };

        return listener;
    }

    @Override
    protected View.OnClickListener getSaveButtonListener() {
        DebouncedOnClickListener listener = new DebouncedOnClickListener(){

            @Override
            public void onDebouncedClick (View v){
                SettingsTaxInformationFragment.this.taxName = SettingsTaxInformationFragment.this.txtTaxName.getText().toString();
                SettingsTaxInformationFragment.this.taxNumber = SettingsTaxInformationFragment.this.txtTaxNumber.getText().toString();
                // Name, number and address are required; the country is optional. For example, a
                // name "A", an empty number and any address show the toast and send nothing.
                if (SettingsTaxInformationFragment.this.taxName == null ||
                        SettingsTaxInformationFragment.this.taxName.length() <= 0 ||
                        SettingsTaxInformationFragment.this.taxNumber == null ||
                        SettingsTaxInformationFragment.this.taxNumber.length() <= 0 ||
                        SettingsTaxInformationFragment.this.selectedAddress == null) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.edit_address_empty_fields),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // A missing country is sent as a null type id instead of failing.
                mSettingsController.setTaxInfo(
                        SettingsTaxInformationFragment.this.taxName,
                        SettingsTaxInformationFragment.this.taxNumber,
                        SettingsTaxInformationFragment.this.selectedCountry == null ?
                                null : SettingsTaxInformationFragment.this.selectedCountry.getTypeId(),
                        selectedAddress.getAddressId()
                );

                if (SettingsTaxInformationFragment.this.selectedAddress != null) {
                    // After a save, the newly sent address becomes the one resetTaxInformation
                    // compares against.
                    SettingsTaxInformationFragment.this.oldAddressId = selectedAddress.getAddressId();
                }
            }
        };

        return listener;
    }

    public void resetTaxInformation() {
        // This acts only when both ids are known and differ. For example, with old "A" and
        // selected "B", it sends null name, number and country together with "A".
        if (this.oldAddressId != null &&
                this.selectedAddress != null &&
                this.selectedAddress.getAddressId() != null &&
                !this.selectedAddress.getAddressId().equals(this.oldAddressId)) {
            mSettingsController.setTaxInfo(
                    null,
                    null,
                    null,
                    this.oldAddressId
            );
        }
    }
}
