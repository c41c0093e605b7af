/*
 * Lists the user's addresses so one can be picked as the tax address in settings. Once the
 * activity is created, the screen shows the footer, sets up the action bar, creates the
 * controllers and asks AddressController for addresses. The controller answers through
 * setAddresses, which builds the adapter and the click listener. A tap on the add row opens the
 * address editor. In edit mode, a tap opens the editor for the tapped address. Otherwise the
 * tapped address is stored on SettingsActivity and the back stack is popped to
 * SettingsTaxInformationFragment, which picks it up when it resumes. The host must be a
 * SettingsActivity, an ActivityInterface and an AddressServiceProvider.
 */
package gng.fenvenor.pt.gng.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.settings.address.AddressAdapter;
import gng.fenvenor.pt.gng.settings.address.AddressServiceProvider;
import gng.fenvenor.pt.gng.settings.address.ManageAddressesUIFragment;
import gng.fenvenor.pt.gng.settings.address.controller.AddressController;
import gng.fenvenor.pt.gng.settings.address.controller.AddressControllerInterface;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.shopping.checkout.delivery.controller.DeliveryController;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.List;

public class SettingsTaxAddressesFragment extends ManageAddressesUIFragment implements AddressControllerInterface,
        SettingsControllerInterface {
    /**
     * This is the argument key carrying the id of the address to edit, passed to the edit-address
     * fragment.
     */
    public static final String EXTRA_ADDRESS_ID = "EXTRA_ADDRESS_ID";

    /**
     * These are the list rows that act as headers when the first address is the default one. Rows
     * 0 and 2 are headers, and row 1 holds the default address.
     */
    public static final int FIRST_HEADER_POSITION = 0;
    public static final int SECOND_HEADER_POSITION = 2;

    private AddressServiceProvider mAddressServiceProvider;
    private SettingsActivity mActivity;
    private ActivityInterface mInter;
    /**
     * This is the list last received in setAddresses. It stays null until the first response
     * arrives, and the click listener reads it.
     */
    private List<AddressModel> addresses;
    /**
     * When true, tapping an address opens it for editing instead of selecting it as the tax
     * address.
     */
    private boolean isEditing = false;

    AddressAdapter mAdapter;
    private AnimationAdapter animAdapter;

    //Controllers
    private AddressController mAddressController;
    private SettingsController mSettingsController;
    private DeliveryController mController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    protected AdapterView.OnItemClickListener getOnAddressClickListener() {
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add-address row is found by comparing views, so it is handled before any
                // position arithmetic.
                if (view == getAddAddressView()) {
                    Bundle args = new Bundle();
                    // This flags the editor when the user has no addresses yet.
                    if (addresses.isEmpty()) {
                        args.putBoolean("EXTRA_ADDRESS_NO_ADDRESSES", true);
                    }

                    AnalyticsHelper.getInstance(getActivity().getApplication()).
                            sendScreenName(getString(R.string.analytics_view_sett_ac_fi_add_address));

                    mInter.openFragment(Globals.FRAGMENT.FRAGMENT_SETTINGS_EDIT_ADDRESS.ordinal(), true, args);
                } else {
                    if (isEditing) {
                        Bundle args = new Bundle();
                        // In edit mode the adapter maps the position to an address, so header rows
                        // are not mapped by hand here.
                        args.putString(EXTRA_ADDRESS_ID,
                                mAdapter.getAddress(position).getAddressId());
                        mInter.openFragment(Globals.FRAGMENT.FRAGMENT_SETTINGS_EDIT_ADDRESS.ordinal(), true,
                                args);
                        return;
                    }

                    AddressModel selectedAddress = null;

                    // When a default address leads the list, the positions include two header
                    // rows. Position 1 maps to addresses[0] and position n≥3 maps to
                    // addresses[n−2], so position 3 gives addresses[1]. Header taps return without
                    // doing anything. With no default address first, the position indexes the list
                    // directly.
                    if (isFirstAddressPrimary()) {
                        if (position == FIRST_HEADER_POSITION || position == SECOND_HEADER_POSITION) return;
                        if (position == 1) {
                            selectedAddress = addresses.get(0);
                        } else {
                            selectedAddress = addresses.get(position - 2);
                        }
                    } else {
                        selectedAddress = addresses.get(position);
                    }

                    AnalyticsHelper.getInstance(getActivity().getApplication()).
                            sendScreenName(getString(R.string.analytics_view_sett_ac_fi_edit_address));

                    // The choice is handed over through the activity, not as a fragment result.
                    // SettingsTaxInformationFragment reads it in refreshSelectedAddress when it
                    // resumes.
                    mActivity.saveNewTaxAddress(selectedAddress);
                    mActivity.setTitle(getString(R.string.tax_info));
                    // Flags of 0 pop every entry above the tax information entry but keep that
                    // entry, so the tax form ends up on top.
                    mActivity.getSupportFragmentManager().popBackStack(SettingsTaxInformationFragment.class.getName(), 0);
                }
            }
        };

        return listener;
    }

    /**
     * This is true only for a non-empty list whose first entry is non-null and marked as the
     * default address. The click position mapping depends on it.
     */
    private boolean isFirstAddressPrimary() {
        return addresses.size() > 0 && addresses.get(0) != null && addresses.get(0).isDefaultAddress();
    }

    /**
     * The order matters: the controllers need mActivity, mInter and mAddressServiceProvider from
     * onAttach, and getAddresses later answers through setAddresses.
     */
    private void setContent() {
        // Set controllers
        mAddressController = new AddressController(mActivity, mInter, mAddressServiceProvider, this);
        mSettingsController = new SettingsController(mActivity, mInter, this);

        mAddressController.getAddresses();
    }

    /**
     * This does nothing until the first setAddresses has built the adapter. The flag is also
     * reapplied whenever the adapter is rebuilt.
     */
    public void toggleEditMode() {
        if (mAdapter == null) return;
        isEditing = !isEditing;
        if (isEditing) {
            mAdapter.showEditingLabel();
        } else {
            mAdapter.hideEditingLabel();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * mFooter comes from the base class; it is shown here before the addresses load.
     */
    private void initView() {
        mFooter.setVisibility(View.VISIBLE);
        resetActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mActivity is cleared in onDetach, so the action bar is reset only while attached.
        if (mActivity != null) {
            resetActionBar();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setContent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = (SettingsActivity) activity;
        this.mInter = (ActivityInterface) activity;
        this.mAddressServiceProvider = (AddressServiceProvider) activity;

        mActivity.setActionBarBack(true);

        if (mActivity != null) {
            resetActionBar();
            mActivity.setActionBarBack(true);
        }
    }

    /**
     * Clearing these references lets setAddresses recognise a response that arrives after detach
     * and ignore it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        mInter = null;
    }

    private void resetActionBar() {
        mInter.setActionBarMenuResource(0);
        mActivity.setActionBarTitle(this.getResources().getString(R.string.tax_address).toUpperCase());
        mActivity.addToolBarAnchor();
        mActivity.setActionBarBack(true);
        mActivity.showActionBar();
        mActivity.showActionBarShadow();
    }

    @Override
    public void setAddresses(List<AddressModel> addresses, boolean toAddAddress) {
        // A controller response can arrive after the fragment has left its activity; in that case
        // nothing is touched.
        if (isDetached() || mActivity == null) return;
        this.addresses = addresses;

        // A new adapter is built on every response from the array copy of the list, and the
        // current edit state is applied to it.
        mAdapter = new AddressAdapter(getActivity(), R.layout.address_item_row,
                addresses.toArray(new AddressModel[addresses.size()]), toAddAddress, false);

        if(isEditing) {
            mAdapter.showEditingLabel();
        } else {
            mAdapter.hideEditingLabel();
        }

        // The animation adapter is attached to the list view, but the plain adapter is the one set
        // on the list.
        animAdapter = new SwingBottomInAnimationAdapter(mAdapter);
        animAdapter.setAbsListView(mList);

        prepareAddressesList();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(getOnAddressClickListener());
        showData();
    }

    /**
     * The remaining controller callbacks are not used by this screen and are left empty; only
     * setAddresses and showConnectionError act.
     */
    @Override
    public void addressAddedSuccess(BaseModel<AddressModel> response) {

    }

    @Override
    public void addressDeletedSuccess(BaseModel<AddressModel> response) {

    }

    @Override
    public void showConnectionError() {
        // This switches to the network error layout from the base class.
        showErrorNetwork();

    }

    @Override
    public void passwordChanged(UserModel response) {

    }

    @Override
    public void setShoppableCountries(List<CountryModel> shoppableCountries) {

    }

    @Override
    public void setAllCountries(List<CountryModel> allCountries) {

    }

    @Override
    public void setTaxInfo(String taxName, String taxNumber, CountryModel country, AddressModel address) {

    }

    @Override
    public void setAddress(AddressModel address) {

    }

    @Override
    public void setProfileVisibility(boolean visible) {

    }

    @Override
    public void showLoginButton() {

    }

    @Override
    public void showLogoutButton() {

    }

    @Override
    public void validatePhoneNumberSuccess() {

    }

    @Override
    public void requestValidatePhoneNumberSuccess() {

    }
}
