/*
 * Abstract base for screens that list saved addresses: it inflates the list layout, shows loading,
 * and keeps the activity references taken in onAttach. Subclasses supply the item click listener
 * and call prepareAddressesList once their data is ready. The inflated footer is the "add address"
 * row, and the two EXTRA keys are the arguments that EditAddressUIFragment reads.
 */
package gng.fenvenor.pt.gng.settings.address;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;

public abstract class ManageAddressesUIFragment extends BaseUIFragment {

    /**
     * Argument keys read in EditAddressUIFragment.onCreate: the id selects edit mode, and the
     * boolean makes a new address the default.
     */
    public static final String EXTRA_ADDRESS_ID = "EXTRA_ADDRESS_ID";
    public static final String EXTRA_NO_ADDRESSES = "EXTRA_ADDRESS_NO_ADDRESSES";

    private BaseActivity mActivity;
    private ActivityInterface mInter;

    protected ListView mList;
    protected AddressAdapter mAdapter;
    protected View mFooter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_profile_manage_addresses, container, false);
        errorLayout = mRootView.findViewById(R.id.brands_error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.brands_error_network_layout);
        dataLayout = mRootView.findViewById(R.id.brands_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);
        mList = (ListView) mRootView.findViewById(R.id.list);
        // The footer is inflated with no parent and attached to the list only in
        // prepareAddressesList.
        mFooter = inflater.inflate(R.layout.fragment_profile_edit_addresses_footer, null);
        showLoading();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on mActivity, which was set in onAttach before the fragment resumed.
        mActivity.hideActionBarShadow();
    }

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;
    }

    protected abstract AdapterView.OnItemClickListener getOnAddressClickListener();

    /**
     * The footer is added as a selectable row, so its clicks also reach the subclass's item
     * listener with a position after the last address.
     */
    protected void prepareAddressesList() {
        mList.addFooterView(mFooter);
        mList.setOnItemClickListener(getOnAddressClickListener());
    }

    protected View getAddAddressView() {
        return mFooter;
    }

    protected ListView getList() {
        return mList;
    }
}
