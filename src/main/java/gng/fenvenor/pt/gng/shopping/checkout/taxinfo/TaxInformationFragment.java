/*
 * Edits the fiscal data of a checkout order: name, tax number, country and billing address. The
 * order arrives as a parcelable argument, and setOrderModel backs up its original tax info once
 * before filling the form; resetCheckoutDataValues can later write that backup back. Saving checks
 * that a number was typed and, when a stored session with a user exists, asks the shopping
 * controller to validate billing. The controller answers through onValidBilling, which posts the
 * updated order on the bus and returns to the checkout screen. Countries load into a panel list
 * through setAllCountries, and that panel swaps visibility with the save button.
 */
package gng.fenvenor.pt.gng.shopping.checkout.taxinfo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.DeliveryMethod;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.settings.address.CountriesArrayAdapter;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.shopping.ShoppingActivity;
import gng.fenvenor.pt.gng.shopping.checkout.CheckoutFragment;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderModel;
import gng.fenvenor.pt.gng.shopping.checkout.model.TaxInfo;
import gng.fenvenor.pt.gng.shopping.controller.ShoppingController;
import gng.fenvenor.pt.gng.shopping.controller.ShoppingControllerInterface;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.shopping.model.CartArticle;
import gng.fenvenor.pt.gng.utils.DebouncedOnClickListener;
import gng.fenvenor.pt.gng.utils.OttoBus;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

public class TaxInformationFragment extends BaseTaxInformationFragment implements ShoppingControllerInterface
{
    /**
     * Argument key under which onActivityCreated reads the parcelable order.
     */
    public static final String ORDER = "order";
    private OrderModel orderModel;
    private ActivityInterface mInter;
    private EditText txtTaxName, txtTaxNumber, txtTaxCountryIso;
    private ListView countryList;
    private List<CountryModel> mCountries;
    private View countryPanel;
    private ShoppingActivity mActivity;
    private CountryModel taxCountry;

    /**
     * These three values are captured by setOrderModel and written back by
     * resetCheckoutDataValues.
     */
    private String oldTaxInfoName;
    private String oldTaxInfoNumber;
    private AddressModel oldAddress;

    /**
     * Keeps the backup from being taken again when setOrderModel runs more than once on the same
     * instance.
     */
    private boolean oldInfoBackedUp = false;

    /**
     * Address whose id is sent on save; it is re-read from the order's tax info on every onResume.
     */
    private AddressModel selectedTaxAddress;

    /**
     * Country whose type id is sent on save; it starts as the order's tax country and is replaced
     * by taps in the country list.
     */
    private CountryModel selectedCountry;

    private ShoppingController mShoppingController;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The order must be read before setContent, because setOrderModel returns early while
        // orderModel is null.
        Bundle b = getArguments();
        if (b != null) {
            orderModel = b.getParcelable(ORDER);
        }
        // This relies on mActivity from onAttach and on the views from onViewCreated, both of
        // which run before onActivityCreated.
        setContent();

        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_checkout_fiscal_info));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        this.txtTaxName = (EditText) view.findViewById(R.id.tax_info_name_value);
        this.txtTaxNumber = (EditText) view.findViewById(R.id.tax_info_number_value);
        this.txtTaxCountryIso = (EditText) view.findViewById(R.id.tax_info_number_country_iso_value);
        this.countryList = (ListView) view.findViewById(R.id.country_list);
        this.countryPanel = view.findViewById(R.id.country_panel);

        View saveButtonContainer = view.findViewById(R.id.checkout_button_container);
        saveButtonContainer.setBackgroundResource(R.drawable.login_button_background_selector);

        TextView saveButtonTxt = view.findViewById(R.id.checkout_button);
        saveButtonTxt.setTextColor(ContextCompat.getColorStateList(getContext(), R.drawable.login_button_text_color_selector));

        txtTaxCountryIso.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCountriesList();
            }
        });
    }

    @Override
    protected View.OnClickListener getSaveButtonListener()
    {
        return new DebouncedOnClickListener()
        {
            @Override
            public void onDebouncedClick(View v)
            {
                String txtName = TaxInformationFragment.this.txtTaxName.getText().toString();
                String txtNumber = TaxInformationFragment.this.txtTaxNumber.getText().toString();
                // Only the number is required. For example, an empty name with number "123" still
                // goes on to validation.
                if (TextUtils.isEmpty(txtNumber)) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.empty_nif), Toast.LENGTH_SHORT).show();
                    return;
                }

                LoginResponseModel lrm = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
                // With no stored session, or a session without a user, the click does nothing and
                // shows no message.
                if ((lrm != null) && (lrm.getUser() != null)) {
                    // A missing country or address is sent as a null id rather than blocking the
                    // request.
                    mShoppingController.validateBilling(lrm.getAccess_token(), txtName, txtNumber, selectedCountry != null ? selectedCountry.getTypeId() : null, selectedTaxAddress != null ? selectedTaxAddress.getAddressId() : null);
                }

            }
        };
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Without an order nothing is refreshed. Otherwise the address and the form fields are
        // re-applied from the order each time the screen resumes.
        if (orderModel != null) {
            showLoading();
            selectedTaxAddress = orderModel.getTaxInfo() != null ? orderModel.getTaxInfo().getAddress() : null;
            initView();

            showData();
        }
    }

    private void initView()
    {
        // Both references come from onAttach and are cleared in onDetach, so this is skipped while
        // the fragment is detached.
        if (mInter != null && mActivity != null) {

            mInter.setActionBarMenuResource(0);

            mActivity.addToolBarAnchor();
            mActivity.setActionBarTitle(getResources().getString(R.string.tax_info).toUpperCase());
            mActivity.setActionBarBack(true);
            mActivity.showActionBarShadow();
            TaxInfo taxInfo = orderModel.getTaxInfo();
            // Each field falls back to null on its own when the order has no tax info.
            setTaxInfoData(taxInfo != null ? taxInfo.getName() : null, taxInfo != null ? taxInfo.getNumber() : null, taxInfo != null ? taxInfo.getAddress() : null);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Avoid leaks.
        this.mActivity = null;
        // setContent and requestAllCountries recreate the controller lazily if it is needed again
        // after detach.
        mShoppingController = null;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.mActivity = (ShoppingActivity)activity;
        mInter = (ActivityInterface) activity;
    }

    @Override
    public View.OnClickListener getChooseAddressListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String txtName = txtTaxName.getText().toString();
                String txtNumber = txtTaxNumber.getText().toString();
                Bundle b = new Bundle();
                // The typed name and number are written into the order before leaving, so they
                // survive the trip to the address screen. If the order has no tax info, they are
                // dropped.
                if (orderModel.getTaxInfo() != null) {
                    TaxInfo taxInfoParaCorrigir = orderModel.getTaxInfo();
                    taxInfoParaCorrigir.setName(txtName);
                    taxInfoParaCorrigir.setNumber(txtNumber);
                }
                // This key differs from ORDER, the key this fragment reads its own argument from.
                b.putParcelable("EXTRA_ORDER", orderModel);
                mInter.openFragment(Globals.FRAGMENT.FRAGMENT_CHOOSE_TAX_MAIL.ordinal(), true, b);
            }
        };
    }

    private void setContent()
    {
        // The controller is created once and reused. It receives this fragment as the callback
        // target for its results.
        if (mShoppingController == null) {
            mShoppingController = new ShoppingController(mActivity, mInter, this, mActivity);
        }
        setOrderModel();
    }

    /**
     * The empty overrides below are controller callbacks this screen does not handle.
     */
    @Override
    public void removeItemFromAdapter(int position) {}

    @Override
    public void setCheckOutData() {}

    @Override
    public void launchCheckOut(OrderModel order) {}

    @Override
    public void updateOrderToConfirmationSuccessful(OrderModel order) {}

    @Override
    public void removeCartFromAdapter() {}

    @Override
    public void setSelectedArticleSizes(List<CartArticle> articles) {}

    @Override
    public void openSizePanel() {}

    @Override
    public void onValidBilling(OrderModel model)
    {
        // With flags 0, the pop removes every entry above the CheckoutFragment back stack entry
        // but keeps that entry itself. The null check covers a result that arrives after detach.
        OttoBus.getInstance().post(model);
        if (mActivity != null) {
            mActivity.getSupportFragmentManager().popBackStack(CheckoutFragment.class.getName(), 0);
        }
    }

    @Override
    public void onValidShipment(OrderModel model) {}

    public void resetCheckoutDataValues()
    {
        // Restores the values backed up by the first setOrderModel call. It does nothing when
        // there is no order or tax info, and it does not touch the country.
        OrderModel orderParaCorrigir = orderModel;
        if (orderParaCorrigir != null && orderParaCorrigir.getTaxInfo() != null) {

            TaxInfo taxInfoParaCorrigir = orderParaCorrigir.getTaxInfo();
            taxInfoParaCorrigir.setAddress(oldAddress);
            taxInfoParaCorrigir.setName(oldTaxInfoName);
            taxInfoParaCorrigir.setNumber(oldTaxInfoNumber);
        }
    }

    @Override
    public void hideRemoveOptions() {}

    public void setOrderModel()
    {
        if (orderModel == null) {
            return;
        }
        // Back up the original tax info once so it can be restored later.
        if (!oldInfoBackedUp) {
            TaxInfo taxInfo = orderModel.getTaxInfo();

            if (oldAddress == null) {
                oldAddress = taxInfo != null ? taxInfo.getAddress() : null;
            }
            if (oldTaxInfoName == null) {
                oldTaxInfoName = taxInfo != null ? taxInfo.getName() : null;
            }
            if (oldTaxInfoNumber == null) {
                oldTaxInfoNumber = taxInfo != null ? taxInfo.getNumber() : null;
            }
            // Besides the backup, this seeds the selected country and the ISO field from the
            // order's tax country.
            if (taxInfo != null) {
                taxCountry = taxInfo.getCountry();
                selectedCountry = taxCountry;
                if (taxCountry != null) {
                    txtTaxCountryIso.setText(taxCountry.getIso2());
                }
            }
        }
        // This is set even when the order has no tax info, so a later call never takes the backup.
        oldInfoBackedUp = true;

        initView();

        showData();
    }

    @Override
    public void setTaxInfo(String name, String number, String iso3166, AddressModel address)
    {
        // This writes straight into the order's tax info, so that info must not be null. initView
        // then copies it back into the form.
        orderModel.getTaxInfo().setNumber(number);
        orderModel.getTaxInfo().setName(name);
        orderModel.getTaxInfo().setAddress(address);
        initView();
    }

    @Override
    public void setCartModelsDetails(Cart cart) {}

    @Override
    public void setDeliveryMethods(ArrayList<DeliveryMethod> deliveryMethods) {}

    @Override
    public void setAllCountries(List<CountryModel> model)
    {
        // The controller may answer after the fragment has been removed, when the list and context
        // are no longer usable.
        if (!isAdded()) {
            return;
        }
        // The click listener indexes this list by position, so it must stay the same list the
        // adapter was built from.
        mCountries = model;

        CountriesArrayAdapter mAdapter = new CountriesArrayAdapter(getContext(), R.layout.country_list_item, mCountries, false);
        countryList.setAdapter(mAdapter);
        countryList.setOnItemClickListener(getCountryOnItemClickListener());
    }

    @Override
    protected AdapterView.OnItemClickListener getCountryOnItemClickListener()
    {
        return new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                CountryModel model = mCountries.get(position);
                selectedCountry = model;
                txtTaxCountryIso.setText(model.getIso2());
                // Focus moves to the number field because the country is usually picked just
                // before the number is typed.
                txtTaxNumber.requestFocus();
                hideCountriesList();
            }
        };
    }

    @Override
    protected boolean isCountriesVisible()
    {
        return countryPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void showCountriesList()
    {
        // The keyboard is hidden before the panel opens, using the view that currently has focus,
        // if any.
        View currentFocusedView = getView() != null ? getView().getRootView().findFocus() : null;
        Utils.hideKeyboard(getContext(), currentFocusedView);

        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_checkout_fiscal_info_address));
        countryPanel.setVisibility(View.VISIBLE);
        // The save button stays hidden while the panel is open, and hideCountriesList restores it
        // once a country is picked.
        saveButton.setVisibility(View.GONE);
    }

    @Override
    protected void hideCountriesList()
    {
        countryPanel.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void requestAllCountries()
    {
        // This is the same lazy creation as in setContent, because it may run before setContent or
        // after onDetach cleared the controller.
        if (mShoppingController == null) {
            mShoppingController = new ShoppingController(this.mActivity, mInter, this, this.mActivity);
        }
        mShoppingController.getAllCountries();
    }

}
