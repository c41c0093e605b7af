/*
 * Shows the user's saved addresses inside the settings activity and sends taps to the address
 * editor. Once the activity is created, an AddressController is built with this fragment as its
 * callback and asked for the addresses. setAddresses then stores the list, builds the adapter and
 * installs the click listener. Adding and editing both open the same edit-address fragment, and
 * the bundle passed with it tells the two apart. The activity references set in onAttach are
 * cleared in onDetach, and a list that arrives after that is dropped.
 */
package gng.fenvenor.pt.gng.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.settings.SettingsActivity;
import gng.fenvenor.pt.gng.settings.SettingsTaxAddressesFragment;
import gng.fenvenor.pt.gng.settings.address.AddressAdapter;
import gng.fenvenor.pt.gng.settings.address.ManageAddressesUIFragment;
import gng.fenvenor.pt.gng.settings.address.controller.AddressController;
import gng.fenvenor.pt.gng.settings.address.controller.AddressControllerInterface;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.List;

public class SettingsAddressesUIFragment extends ManageAddressesUIFragment implements AddressControllerInterface {
	private SettingsActivity mActivity;
	/**
	 * The last list passed to setAddresses, and null until then. The click listener reads its
	 * size, and setAddresses installs that listener only after assigning this field.
	 */
	private List<AddressModel> addresses;
	ActivityInterface mInter;
	
	@Override
	protected AdapterView.OnItemClickListener getOnAddressClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        	// Adding passes no address id. It passes only a flag when the list is empty, so
	        	// the editor gets an empty bundle whenever other addresses already exist.
	        	if (v == getAddAddressView()) {
	        		Bundle stateBundle = new Bundle();
					if (addresses.isEmpty()) {
						stateBundle.putBoolean("EXTRA_ADDRESS_NO_ADDRESSES", true);
					}
					AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_sett_ac_add_address));
	        		mInter.openFragment(Globals.FRAGMENT.FRAGMENT_SETTINGS_EDIT_ADDRESS.ordinal(), true, stateBundle);
	        	} else {
	        		// Header rows, counted beside the addresses, are not addresses: taps on them open nothing.
	        		if (mAdapter.getCount() > addresses.size()
	        				&& (position == SettingsTaxAddressesFragment.FIRST_HEADER_POSITION || position == SettingsTaxAddressesFragment.SECOND_HEADER_POSITION)) return;
	        		Bundle stateBundle = new Bundle();
	        		// Editing is signalled by the id of the tapped address, looked up through the
	        		// adapter at the position the list reported.
	        		stateBundle.putString("EXTRA_ADDRESS_ID", mAdapter.getAddress(position).getAddressId());
	        		AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_sett_ac_edit_address));
	                mInter.openFragment(Globals.FRAGMENT.FRAGMENT_SETTINGS_EDIT_ADDRESS.ordinal(), true, stateBundle);
	        	}
	        }
	    };
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_sett_ac_addresses));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.mActivity = null;
		this.mInter = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		resetActionBar();
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException unless the hosting activity is a SettingsActivity
        // that also implements ActivityInterface.
        mActivity = (SettingsActivity) activity;
        mInter = (ActivityInterface) activity;

        if (mActivity != null) {
        	mActivity.showActionBarShadow();
        	resetActionBar();
        	
        	mActivity.setActionBarBack(true);
        }
    }
	
	/**
	 * Called on attach and again on every resume, so the toolbar anchor, back arrow, shadow and
	 * upper-cased title are applied each time the fragment returns to the foreground, not only the
	 * first time.
	 */
	private void resetActionBar() {
		mActivity.addToolBarAnchor();
        mActivity.setActionBarBack(true);
        mActivity.showActionBarShadow();
		mActivity.setActionBarTitle(getResources().getString(R.string.settings_manage_addresses).toUpperCase());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContent();
	}
	
	private void setContent() {
		// The activity fills two of the constructor's arguments and ActivityInterface fills
		// another, while this fragment is passed in as the AddressControllerInterface callback.
		AddressController controller = new AddressController(mActivity, mInter, mActivity, this);
		controller.getAddresses();
	}

	/**
	 * The add, delete, single-address and country callbacks are left empty, because this screen
	 * only uses the address list.
	 */
	@Override
	public void addressAddedSuccess(BaseModel<AddressModel> address) {
	}

	@Override
	public void addressDeletedSuccess(BaseModel<AddressModel> address) {
	}

	@Override
	public void setAddresses(List<AddressModel> response, boolean pShoppable) {
		// Ignores a list that arrives while detached or after onDetach has nulled mActivity,
		// instead of building views for a fragment that is gone.
		if (isDetached() || mActivity==null) return;
		this.addresses = response;
		// The adapter is rebuilt from the list, copied to an array, on every call, so a second
		// result replaces the rows rather than adding to them.
		mAdapter = new AddressAdapter(getActivity(), R.layout.address_item_row, response.toArray(new AddressModel[response.size()]), pShoppable, true);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
        swingBottomInAnimationAdapter.setAbsListView(mList);
        prepareAddressesList();
        mList.setAdapter(mAdapter);
        // Set only after addresses is assigned, so clicks that reach this listener through this
        // path always see a non-null list.
        mList.setOnItemClickListener(getOnAddressClickListener());

		showData();
	}

	@Override
	public void setAddress(AddressModel address) {}

	@Override
	public void setAllCountries(List<CountryModel> response) {}

	@Override
	public void setShoppableCountries(List<CountryModel> response) {}

}
