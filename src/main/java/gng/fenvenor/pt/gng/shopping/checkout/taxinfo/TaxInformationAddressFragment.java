/*
 * Lets the user choose, from their saved addresses, the address stored in an order's tax
 * information during checkout. onAttach takes the host activity as ShoppingActivity,
 * ActivityInterface and AddressServiceProvider. onActivityCreated reads the OrderModel from the
 * arguments, builds the controllers and asks for the addresses. The address controller answers
 * through setAddresses, which builds the adapter and attaches the row click listener. A click
 * either opens the edit-address screen (the add row, or any row in edit mode) or writes the chosen
 * address into the order's TaxInfo and goes back.
 */
package gng.fenvenor.pt.gng.shopping.checkout.taxinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.DeliveryMethod;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.settings.address.AddressAdapter;
import gng.fenvenor.pt.gng.settings.address.AddressServiceProvider;
import gng.fenvenor.pt.gng.settings.address.ManageAddressesUIFragment;
import gng.fenvenor.pt.gng.settings.address.controller.AddressController;
import gng.fenvenor.pt.gng.settings.address.controller.AddressControllerInterface;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.shopping.ShoppingActivity;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderModel;
import gng.fenvenor.pt.gng.shopping.checkout.model.TaxInfo;
import gng.fenvenor.pt.gng.shopping.controller.ShoppingController;
import gng.fenvenor.pt.gng.shopping.controller.ShoppingControllerInterface;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.shopping.model.CartArticle;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

public class TaxInformationAddressFragment extends ManageAddressesUIFragment

implements ShoppingControllerInterface, AddressControllerInterface {

    /**
     * Argument key for the OrderModel parcelable read in onActivityCreated.
     */
    public static final String ORDER = "EXTRA_ORDER";
    /**
     * Bundle key that gives the edit-address screen the id of the address to edit.
     */
    public static final String EXTRA_ADDRESS_ID = "EXTRA_ADDRESS_ID";

    private ActivityInterface mInter;
    private AddressController mAddressController;
    private ShoppingController mShoppingController;
    private AddressServiceProvider mAddressServiceProvider;
    /**
     * Set in setAddresses; the click listener that reads it is only attached there, after this is
     * assigned.
     */
    private List<AddressModel> addresses;
    private ShoppingActivity mActivity;
    private AnimationAdapter animAdapter;
    /**
     * Flipped by toggleEditMode; decides whether a row click edits an address or selects it.
     */
    private boolean isEditing = false;
    private OrderModel orderModel;

    /**
     * When the first address is the default one, list positions 0 and 2 are headers and position 1
     * is that default address.
     */
    public static final int SECOND_HEADER_POSITION = 2;
    public static final int FIRST_HEADER_POSITION = 0;
    AddressAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnAddressClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add-address row is recognised by view identity, not by position.
                if (view == getAddAddressView()) {
                    Bundle b = new Bundle();
                    // Tells the edit screen that the user has no saved addresses yet.
                    if (addresses.isEmpty())
                        b.putBoolean("EXTRA_ADDRESS_NO_ADDRESSES", true);

                    // Analytics tracking
                    AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(
                            getString(R.string.analytics_view_checkout_fiscal_info_add_address));

                    mInter.openFragment(Globals.FRAGMENT.FRAGMENT_SETTINGS_EDIT_ADDRESS.ordinal(), true, b);
                } else if (isEditing) {
                    Bundle b = new Bundle();
                    // In edit mode the raw position goes straight to the adapter, without the
                    // header mapping used for selection below.
                    b.putString(EXTRA_ADDRESS_ID, mAdapter.getAddress(position).getAddressId());
                    mInter.openFragment(Globals.FRAGMENT.FRAGMENT_SETTINGS_EDIT_ADDRESS.ordinal(), true, b);
                } else {

                    AddressModel address = null;
                    // Example with addresses [A (default), B, C]: rows are 0 header, 1 A, 2
                    // header, 3 B, 4 C. Position 3 gives get(3 - 2) = B, position 4 gives get(2) =
                    // C, and clicks on 0 or 2 return without any change.
                    if (isFirstAddressPrimary()) {
                        if (position == FIRST_HEADER_POSITION || position == SECOND_HEADER_POSITION)
                            return;
                        else if (position == 1)
                            address = addresses.get(0);
                        else
                            address = addresses.get(position - SECOND_HEADER_POSITION);
                    } else {
                        // With no default first entry there are no headers, so positions map one
                        // to one onto the list.
                        address = addresses.get(position);

                    }

                    AnalyticsHelper.getInstance(getActivity().getApplication())
                            .sendScreenName(getString(R.string.analytics_view_checkout_fiscal_info_edit_address));

                    // An existing TaxInfo keeps its other fields and only its address is replaced.
                    // Otherwise a new TaxInfo is built from the address alone.
                    if (orderModel.getTaxInfo() != null) {
                        orderModel.getTaxInfo().setAddress(address);
                    } else {
                        orderModel.setTaxInfo(new TaxInfo(address));
                    }

                    // Returns to the previous screen once the choice is stored.
                    mActivity.onBackPressed();
                }
            }
        };
    }

    /**
     * True only for a non-empty list whose first entry is non-null and flagged as the default.
     * This drives the header offset in the click listener.
     */
    private boolean isFirstAddressPrimary() {
        return addresses.size() > 0 && addresses.get(0) != null && addresses.get(0).isDefaultAddress();
    }

    private void setContent() {
        // Both controllers get this fragment as their callback interface.
        mAddressController = new AddressController(mActivity, mInter, mAddressServiceProvider, this);
        mShoppingController = new ShoppingController(mActivity, mInter,
                this, mActivity);

        // The result comes back later through setAddresses.
        mAddressController.getAddresses();
    }

    /**
     * Does nothing until setAddresses has built the adapter. Otherwise it flips the mode, switches
     * the label and redraws the rows.
     */
    public void toggleEditMode() {
        if (mAdapter == null) {
            return;
        }
        isEditing = !isEditing;
        if (isEditing)
            mAdapter.showEditingLabel();
        else
            mAdapter.hideEditingLabel();
        mAdapter.notifyDataSetChanged();

    }

    private void initView() {
        mFooter.setVisibility(View.VISIBLE);
        resetActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mActivity is null between onDetach and the next onAttach, so the action bar is only
        // reset while attached.
        if (mActivity != null) {
            resetActionBar();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the soft keyboard only when the view is attached to a window.
        hideKeybard();
        showLoading();
        Bundle data = getArguments();
        // Without arguments orderModel stays null.
        if (data != null)
            orderModel = data.getParcelable(ORDER);
        initView();
        // initView runs first so the footer and action bar are set before the address request is
        // sent.
        setContent();

    }

    private void hideKeybard() {
        if (getView() != null && getView().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The casts require a ShoppingActivity host that also implements ActivityInterface and
        // AddressServiceProvider; any other host throws ClassCastException here.
        mActivity = (ShoppingActivity) activity;
        mInter = (ActivityInterface) activity;
        mAddressServiceProvider = (AddressServiceProvider) activity;
        mActivity.setActionBarBack(true);
        if (mActivity != null) {
            resetActionBar();
            mActivity.setActionBarBack(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later controller callbacks can tell the fragment is gone; setAddresses
        // checks mActivity.
        mActivity = null;
        mInter = null;
    }

    private void resetActionBar() {
        mInter.setActionBarMenuResource(0);
        mActivity.addToolBarAnchor();
        mActivity.setActionBarTitle(getResources().getString(R.string.tax_address));
        mActivity.setActionBarBack(true);
        mActivity.showActionBar();
        mActivity.showActionBarShadow();
    }

    /**
     * Unused callback; setAddresses is the only one this screen acts on.
     */
    @Override
    public void addressAddedSuccess(BaseModel<AddressModel> address) {

    }

    @Override
    public void addressDeletedSuccess(BaseModel<AddressModel> address) {

    }

    @Override
    public void setAddress(AddressModel address) {

    }

    @Override
    public void setAddresses(List<AddressModel> addresses, boolean isSelectedAddress) {
        // Drops a result that arrives after the fragment has been detached.
        if (!isDetached() && mActivity != null) {
            this.addresses = addresses;
            // A new adapter is built on every result from an array copy of the list.
            mAdapter = new AddressAdapter(getActivity(), R.layout.address_item_row,
                    addresses.toArray(new AddressModel[addresses.size()]),
                    isSelectedAddress, false);
            // The new adapter must be given the current edit-mode label, or a reload during
            // editing would lose it.
            if (isEditing)
                mAdapter.showEditingLabel();
            else
                mAdapter.hideEditingLabel();
            animAdapter = new SwingBottomInAnimationAdapter(mAdapter);
            animAdapter.setAbsListView(mList);
            prepareAddressesList();
            mList.setAdapter(mAdapter);
            // Rows become clickable only after the addresses have arrived.
            mList.setOnItemClickListener(getOnAddressClickListener());
            showData();
        }

    }

    @Override
    public void setSelectedArticleSizes(List<CartArticle> cartArticleList) {

    }

    @Override
    public void setCartModelsDetails(Cart cart) {

    }

    @Override
    public void setCheckOutData() {

    }

    @Override
    public void setDeliveryMethods(ArrayList<DeliveryMethod> deliveryMethods) {

    }

    @Override
    public void setShoppableCountries(List<CountryModel> shoppableCountries) {

    }

    @Override
    public void launchCheckOut(OrderModel order) {

    }

    @Override
    public void openSizePanel() {

    }

    @Override
    public void removeCartFromAdapter() {

    }

    @Override
    public void setTaxInfo(String taxName, String taxNumber, String taxCountry, AddressModel data) {

    }

    @Override
    public void removeItemFromAdapter(int position) {

    }

    @Override
    public void onValidBilling(OrderModel order) {

    }

    @Override
    public void onValidShipment(OrderModel order) {

    }

    @Override
    public void updateOrderToConfirmationSuccessful(OrderModel order) {

    }

    @Override
    public void setAllCountries(List<CountryModel> countries) {

    }

    @Override
    public void hideRemoveOptions() {

    }

}
