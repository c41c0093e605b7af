/*
 * Shows the signed-in user's saved addresses during checkout, and turns a tapped address into a
 * shipment validation that returns the user to the checkout screen. Once the activity exists, an
 * AddressController loads the order addresses and hands them back through setAddresses, which
 * builds the list adapter and installs the click listener. A tap either opens the edit-address
 * screen or, outside edit mode, maps the list position to an address and asks a ShoppingController
 * to validate the shipment. When validation succeeds, onValidShipment posts the order and the
 * chosen address on the Otto bus and pops the back stack to CheckoutFragment.
 */
package gng.fenvenor.pt.gng.shopping.checkout.delivery.bymail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.DeliveryMethod;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.settings.address.AddressAdapter;
import gng.fenvenor.pt.gng.settings.address.AddressServiceProvider;
import gng.fenvenor.pt.gng.settings.address.ManageAddressesUIFragment;
import gng.fenvenor.pt.gng.settings.address.controller.AddressController;
import gng.fenvenor.pt.gng.settings.address.controller.AddressControllerInterface;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.shopping.ShoppingActivity;
import gng.fenvenor.pt.gng.shopping.checkout.CheckoutFragment;
import gng.fenvenor.pt.gng.shopping.checkout.model.CheckoutAddressBusEvent;
import gng.fenvenor.pt.gng.shopping.checkout.model.CheckoutBusEvent;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderModel;
import gng.fenvenor.pt.gng.shopping.controller.ShoppingController;
import gng.fenvenor.pt.gng.shopping.controller.ShoppingControllerInterface;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.shopping.model.CartArticle;
import gng.fenvenor.pt.gng.utils.OttoBus;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

public class DeliverByMailFragment extends ManageAddressesUIFragment implements AddressControllerInterface, ShoppingControllerInterface {

    /**
     * Event string posted on the Otto bus on every resume.
     */
    public static final String CHECK_AND_UPDATE_ADDRESS_STATUS = "checkAddressStatus";
    private BaseActivity mActivity;
    private ActivityInterface mInter;
    private AddressServiceProvider mAddressServiceProvider;
    private AddressAdapter mAdapter;
    /**
     * Edit mode decides whether a tap edits an address or selects it, and which menu the action
     * bar shows.
     */
    private boolean isEditing = false;
    /**
     * Set by setAddresses and used to map clicked list positions back to addresses.
     */
    private List<AddressModel> addresses;
    /**
     * Created on the first address selection and cleared in onDestroyView, so a new view creates a
     * new one.
     */
    private ShoppingController mController;

    // List position of the first header when the first address is the primary one
    public static final int FIRST_HEADER_POSITION = 0;
    // List position of the second header when the first address is the primary one
    public static final int SECOND_HEADER_POSITION = 2;

    /**
     * Bundle key that passes the tapped address id to the edit-address screen.
     */
    public static final String EXTRA_ADDRESS_ID = "EXTRA_ADDRESS_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleanup
		mController = null;
	}

    @Override
    protected AdapterView.OnItemClickListener getOnAddressClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If the clicked item is the add address view
                if (view == getAddAddressView())
                {
                    // Tapping the add-address view opens the edit screen in both edit and select
                    // mode.
                    final Bundle bundle = new Bundle();
                    // If there are no addresses on the list, put extra to inform that to the edit address screen
                    if(addresses.isEmpty())
                        bundle.putBoolean("EXTRA_ADDRESS_NO_ADDRESSES", true);

                    AnalyticsHelper.getInstance(getActivity().getApplication()).
                            sendScreenName(DeliverByMailFragment.this.getString(R.string.analytics_view_checkout_shipment_add_address));
                    mInter.openFragment(Globals.FRAGMENT.FRAGMENT_SETTINGS_EDIT_ADDRESS.ordinal(),
                            true, bundle);
                }
                else if(isEditing)
                {
                    // Edit mode takes the address straight from the adapter by the clicked
                    // position.
                    final Bundle bundle = new Bundle();
                    // Put as extra the id of the selected address
                    bundle.putString(EXTRA_ADDRESS_ID , mAdapter.getAddress(position).getAddressId());
                    mInter.openFragment(Globals.FRAGMENT.FRAGMENT_SETTINGS_EDIT_ADDRESS.ordinal(),
                            true, bundle);
                }
                else
                {
                    // The address selected
                    AddressModel selectedAddress;

                    // If the first address is the primary one
                    if(isFirstAddressPrimary())
                    {
                        // If the first header clicked return
                        if(position == FIRST_HEADER_POSITION)
                            return;

                        // If the second header clicked return
                        if(position == SECOND_HEADER_POSITION)
                            return;

                        // If the primary address clicked
                        if(position == 1)
                            selectedAddress = addresses.get(FIRST_HEADER_POSITION);
                        else
                            selectedAddress = addresses.get(position - SECOND_HEADER_POSITION);
                    }
                    else
                    {
                        // With no primary address first, list positions match indexes in addresses
                        // directly.
                        selectedAddress = addresses.get(position);
                    }

			        // Since we have the address just send to validate the shipment
                    if (mController == null)
                    {
                        // The fourth constructor argument is passed as null.
                        mController = new ShoppingController(mActivity, mInter, DeliverByMailFragment.this, null);
                    }

                    // The access token comes from the "session_v2" settings entry; with no stored
                    // session the tap does nothing and no validation is sent.
                    LoginResponseModel lrm = TPSettingsUtils.getObjectFromSettings(mActivity,
                            "session_v2",
                            LoginResponseModel.class);

                    if (lrm != null)
                    {
                        final String at = lrm.getAccess_token();
                        // The result arrives through onValidShipment.
                        mController.validateShipment(at, 1, null, selectedAddress.getAddressId());
                        AnalyticsHelper.getInstance(getActivity().getApplication())
                                .sendScreenName(DeliverByMailFragment.this.getString(R.string.analytics_view_checkout_shipment_edit_address));
                    }
                }
            }
        };
    }

    /**
     * Needs addresses to be set first; true only when the first entry exists and is the default,
     * which is what shifts click positions past the two headers.
     */
    private boolean isFirstAddressPrimary()
    {
        return addresses.size() > 0 && addresses.get(0) != null && addresses.get(0).isDefaultAddress();
    }

    private void setContent() {
		// A local AddressController, separate from the ShoppingController field of the same name;
		// getOrderAddresses reports back through setAddresses.
		AddressController mController = new AddressController(mActivity, mInter, mAddressServiceProvider, this);
		mController.getOrderAddresses();
	}
	
	/**
	 * Toggle edit mode
	 */
	public void toggleEditMode() {
		// Nothing to relabel until setAddresses has built the adapter.
		if(mAdapter == null)
			return;
		
		isEditing = !isEditing;
		
		if(isEditing) {
			mAdapter.showEditingLabel();
		} else {
			mAdapter.hideEditingLabel();
		}
		
		// Needed so the visible rows redraw with the editing label shown or hidden.
		mAdapter.notifyDataSetChanged();
		
		if(isEditing) {
			mInter.setActionBarMenuResource(R.menu.checkout_edit_address_selected);
		} else {
			mInter.setActionBarMenuResource(R.menu.checkout_edit_address);
		}		
	}
	
	private void initView() {
		// mFooter and the add-address view belong to the superclass, and the footer is shown
		// before any addresses load.
		mFooter.setVisibility(View.VISIBLE);
		// Reset the  Action Bar
		resetActionBar();
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Skipped when not attached, because resetActionBar uses mActivity without a check.
        if(mActivity != null)
		    resetActionBar();
		// Posted on every resume, including when returning from the edit-address screen.
		OttoBus.getInstance().post(CHECK_AND_UPDATE_ADDRESS_STATUS);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view is set up before setContent starts loading addresses.
		initView();
		setContent();
		AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(DeliverByMailFragment.this.getString(R.string.analytics_view_checkout_shipment_addresses));
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any activity other than ShoppingActivity throws ClassCastException; the
        // same activity must also implement ActivityInterface and AddressServiceProvider.
        mActivity = (ShoppingActivity) activity;
        mInter = (ActivityInterface) activity;
        mAddressServiceProvider = (AddressServiceProvider) activity;
        mActivity.setActionBarBack(true);
        if(mActivity != null) {
            resetActionBar();
            mActivity.setActionBarBack(true);
        }
    }

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
		mInter = null;
	}
	
	/**
	 * Shows the menu that matches the current edit mode, so rotation or a resume keeps the right
	 * menu; the calls after the mInter check expect mActivity to be set.
	 */
	private void resetActionBar() {
		if(mInter != null) {
			if(isEditing) {
				mInter.setActionBarMenuResource(R.menu.checkout_edit_address_selected);
				
			} else {
                mInter.setActionBarMenuResource(R.menu.checkout_edit_address);
			}
		}
        mActivity.addToolBarAnchor();
        mActivity.setActionBarTitle(getResources().getString(R.string.checkout_select_address));
		mActivity.setActionBarBack(true);
		mActivity.showActionBar();
		mActivity.showActionBarShadow();
	}

	@Override
	public void setAddresses(List<AddressModel> addresses, boolean isModeFullLine) {

		// The address callback can arrive after the fragment has left its activity, so the result
		// is dropped in that case.
		if(isDetached() || mActivity == null) {
			return;
		}
		
		this.addresses = addresses;
		
		// A new adapter is built on every load, so the current edit mode is applied to it again
		// below.
		mAdapter = new AddressAdapter(getActivity(), R.layout.address_item_row, 
				addresses.toArray(new AddressModel[addresses.size()]), isModeFullLine, false);

		if (isEditing)
			mAdapter.showEditingLabel();
		else
			mAdapter.hideEditingLabel();

		// The animation wrapper is tied to mList, but mList is given the plain mAdapter.
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
		swingBottomInAnimationAdapter.setAbsListView(mList);

		prepareAddressesList();
		mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(getOnAddressClickListener());

		// prepareAddressesList and showData are inherited from ManageAddressesUIFragment.
		showData();
	}

    @Override
    public void onValidShipment(OrderModel order) {
        /* Args to be send */
        final int methodId = 0;
        // Subscribers get the validated order first, then the checkout event with method id 0 and
        // trade name "0", then the new delivery address.
        OttoBus.getInstance().post(order);

        // Post the checkout event with a placeholder trade name
        OttoBus.getInstance().post(new CheckoutBusEvent(methodId, "0"));
        // Post the new delivery address choosen
        OttoBus.getInstance().post(new CheckoutAddressBusEvent(methodId, order.getDeliveryInfo().getAddress()));

        // Go back to the checkout screen
        if (mActivity != null)
            mActivity.getSupportFragmentManager().popBackStack(
                    CheckoutFragment.class.getName(),
                    0);
    }

    /**
     * All controller callbacks from here to the end of the class are empty; this screen reacts
     * only through setAddresses and onValidShipment.
     */
    @Override
    public void addressAddedSuccess(BaseModel<AddressModel> response) {
        // Do Nothing
    }

    @Override
    public void addressDeletedSuccess(BaseModel<AddressModel> response) {
        // Do Nothing
    }

    @Override
    public void hideRemoveOptions() {

    }

    @Override
    public void setShoppableCountries(List<CountryModel> shoppableCountries) {
		
	}

    @Override
    public void setDeliveryMethods(ArrayList<DeliveryMethod> deliveryMethods) {
		
	}
	
	@Override
	public void setCartModelsDetails(Cart article) {
		
	}
	
	@Override
	public void setAddress(AddressModel address) {
		
	}

	@Override
	public void updateOrderToConfirmationSuccessful(OrderModel orderModel) {
		// Do Nothing
	}

	@Override
	public void removeCartFromAdapter() {
		// Do Nothing
	}

	@Override
	public void removeItemFromAdapter(int position) {
		// Do Nothing
		
	}

    @Override
    public void onValidBilling(OrderModel order) {
        /* Do Nothing */
    }

    @Override
    public void launchCheckOut(OrderModel orderModel) {
        /* Do Nothing */
    }

    @Override
    public void setTaxInfo(String taxName, String taxNumber, String taxCountry, AddressModel data) {

    }

    @Override
	public void setCheckOutData() {
		
	}

    @Override
    public void setAllCountries(List<CountryModel> countries) {
        // Do Nothing
    }

    @Override
    public void openSizePanel() {

    }

    @Override
    public void setSelectedArticleSizes(List<CartArticle> list) {

    }
}
