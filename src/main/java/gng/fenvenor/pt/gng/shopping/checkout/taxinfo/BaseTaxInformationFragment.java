package gng.fenvenor.pt.gng.shopping.checkout.taxinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;

/**
 * Base Fragment for the tax information screens.
 */
public abstract class BaseTaxInformationFragment extends BaseUIFragment {

    public static final String SPACE_SEPARATOR = " ";
    public static final String POSTCODE_SEPARATOR = " - ";
    public static final String ADDRESS_SEPARATOR = ", ";
    protected View saveButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The root is a ViewFlipper; showLoading, showData and the error layouts below switch
        // between its children, so the layout must keep these ids.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_tax_information, container, false);

        /* No Data View */
        errorLayout = mRootView.findViewById(R.id.cart_error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.cart_error_network_layout);
        dataLayout = mRootView.findViewById(R.id.cart_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);

        // Change listener for the continue button.
        saveButton = mRootView.findViewById(R.id.checkout_button_container);
        // Subclasses supply the listener, so getSaveButtonListener is called during onCreateView,
        // before onActivityCreated has run.
        saveButton.setOnClickListener(getSaveButtonListener());

        mRootView.findViewById(R.id.tax_address_button).setOnClickListener(getChooseAddressListener());

        // Starts on the loading child; setTaxInfoData calls showData once values are known.
        showLoading();
        return mRootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so the subclass can fill views from the country request.
        requestAllCountries();
    }

    /**
     * Method that populates the tax information values.
     *
     * @param name
     *            Tax information name.
     * @param number
     *            Tax information number.
     * @param address
     *            {@link AddressModel} Tax information address.
     */
    protected void setTaxInfoData(final String name, final String number, final AddressModel address) {

        // Null name or number leaves the existing text unchanged rather than clearing it.
        if (name != null) {
            ((TextView) mRootView.findViewById(R.id.tax_info_name_value)).setText(name);
        }

        if (number != null) {
            ((TextView) mRootView.findViewById(R.id.tax_info_number_value)).setText(number);
        }

        // With an address the summary block replaces the select prompt; without one only the
        // prompt is shown.
        if (address != null) {
            mRootView.findViewById(R.id.tax_select_address).setVisibility(View.GONE);
            mRootView.findViewById(R.id.tax_address).setVisibility(View.VISIBLE);
            ((TextView) mRootView.findViewById(R.id.list_address_name)).setText(address.getFirstName()
                    + SPACE_SEPARATOR + address.getLastName());
            ((TextView) mRootView.findViewById(R.id.list_address_info)).setText(address.getStreet() + ADDRESS_SEPARATOR
                    + address.getCity());
            ((TextView) mRootView.findViewById(R.id.list_address_postcode)).setText(address.getPostcode()
                    + SPACE_SEPARATOR + address.getCity() + POSTCODE_SEPARATOR + address.getCountry().getName());

            // The contact line is hidden when there is no number; a non-empty prefix gives
            // "+prefix number", e.g. prefix 351 and number 912 shows "+351 912".
            if (address.getNumber() != null) {
                ((TextView) mRootView.findViewById(R.id.list_address_contact)).setText((!TextUtils.isEmpty(address
                        .getPrefix()) ? "+".concat(address.getPrefix()).concat(" ").concat(address.getNumber())
                        : address.getNumber()));
                mRootView.findViewById(R.id.list_address_contact).setVisibility(View.VISIBLE);
            } else {
                mRootView.findViewById(R.id.list_address_contact).setVisibility(View.GONE);
            }

            ((TextView) mRootView.findViewById(R.id.list_address_email)).setText(address.getEmail());
        } else {
            mRootView.findViewById(R.id.tax_select_address).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.tax_address).setVisibility(View.GONE);
        }
        // Called on every path, so any call to this method leaves the data view showing.
        showData();
    }

    /**
     * Method that defines the listener for the save button.
     */
    protected abstract View.OnClickListener getSaveButtonListener();

    /**
     * Method that defines the listener for the choose address button that opens the address list.
     */
    protected abstract View.OnClickListener getChooseAddressListener();

    /**
     * Method that defines the listener for the country list.
     */
    protected abstract AdapterView.OnItemClickListener getCountryOnItemClickListener();

    /**
     * Method that shows the country list.
     */
    protected abstract void showCountriesList();

    /**
     * Method that hides the country list.
     */
    protected abstract void hideCountriesList();

    /**
     * Method that returns true if the country list is being displayed. False otherwise.
     */
    protected abstract boolean isCountriesVisible();

    /**
     * Method that requests all countries.
     */
    protected abstract void requestAllCountries();
}
