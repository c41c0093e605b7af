/*
 * Hosts the MyGNG screen: a ViewFlipper root holding error views and a ViewPager tied to a
 * TabLayout, fed by a MyGNGController that calls back setUser, setVouchers and processError.
 * onResume reads the stored session and asks the controller to load. setVouchers then creates or
 * updates the MyGNGPagerAdapter, rebuilds the tab views with the active-voucher count and picks
 * the action bar menu for the current page. setUser must have run before setVouchers can build
 * anything, because setVouchers stops early while user is null. The selected tab and the
 * list/stack voucher mode are kept across view recreation through the arguments bundle and a
 * field.
 */
package gng.fenvenor.pt.gng.mygng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.database.UserVouchers;
import gng.fenvenor.pt.gng.login.LoginActivity;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.mygng.controller.MyGNGController;
import gng.fenvenor.pt.gng.mygng.controller.MyGNGControllerInterface;
import gng.fenvenor.pt.gng.mygng.model.VoucherModel;
import gng.fenvenor.pt.gng.utils.OttoBus;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

/**
 * Main fragment for MyGNG tab
 */
public class MyGNGUIFragment extends BaseUIFragment implements MyGNGControllerInterface {


    /**
     * Key of the selected tab in the arguments bundle: newInstance and onPause write it, and
     * onCreateView reads it.
     */
    private static final String BUNDLE_SELECT_TAB = "bundle_select_tab";

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private BaseActivity mActivity;
    private ActivityInterface mInter;

    private MyGNGController mController;
    private View.OnClickListener clickListener;
    private Object ottoEventListener = null;

    /**
     * Applied only once, when setVouchers first creates the adapter; later updates keep the
     * pager's current page.
     */
    private int mSelectedTabPosition;

    private UserModel user;
    private UserVouchers vouchers;
    /**
     * Starts true, so the first resume with a session calls loadPager(true) and then clears it;
     * later resumes call loadPager(false). Any Otto String message sets it back to true.
     */
    private boolean shouldNotForceLayout = true;

    private MyGNGPagerAdapter adapter = null;
    /**
     * True means the stacked slides mode and false means the list mode. It is read from the
     * adapter in onResume and onPause and passed into each new adapter, so the mode survives view
     * recreation.
     */
    private boolean vouchers3DView = true;

    /**
     * Static builder
     *
     * @param selectedTab the tab to select when the pager is first filled
     * @return an instance with a Bundle holding the selected tab of the view.
     */
    public static MyGNGUIFragment newInstance(int selectedTab) {
        MyGNGUIFragment f = new MyGNGUIFragment();
        Bundle b = new Bundle();
        b.putInt(BUNDLE_SELECT_TAB, selectedTab);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_my_gng, container, false);
        errorLayout = mRootView.findViewById(R.id.error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.error_network_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);
        // Used only by the login error view: it opens LoginActivity with the intro extra set to
        // true.
        View.OnClickListener loginClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("LoginActivity:Intro", true);
                startActivity(intent);
            }
        };
        // Shared by the generic and network error views; each tap retries by asking the controller
        // to load with true.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mController.loadPager(true);
            }
        };

        errorLayout.setOnClickListener(clickListener);
        errorLoginLayout.setOnClickListener(loginClick);
        errorNetworkLayout.setOnClickListener(clickListener);

        viewPager = (ViewPager) mRootView.findViewById(R.id.my_gng_pager);

        // mActivity and mInter were set in onAttach, which runs before onCreateView. The
        // controller is built once per fragment instance and reused if the view is recreated.
        if (mController == null) {
            mController = new MyGNGController(mActivity, mInter, this);
        }

        ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The voucher menu is shown only on page 1 with vouchers, choosing list or slides
                // from the adapter's state; every other case clears the menu with 0. hasVouchers
                // counts empty but non-null lists as vouchers.
                if (position == 1 && hasVouchers()) {
                    if (((MyGNGPagerAdapter) viewPager.getAdapter()).isListVisible()) {
                        ((MyGNGActivity) mActivity).setActionBarMenuResource(R.menu.vouchers_list);
                        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_my_gng_vouchers_list));
                    } else {
                        ((MyGNGActivity) mActivity).setActionBarMenuResource(R.menu.vouchers_slides);
                        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_my_gng_vouchers_stack));
                    }
                } else {
                    ((MyGNGActivity) mActivity).setActionBarMenuResource(0);
                }

                if (position == 0) {
                    AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_my_gng_card));
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabLayout = (TabLayout) mRootView.findViewById(R.id.my_gng_tabs);
        tabLayout.setupWithViewPager(viewPager);

        resetActionBar();

        // Otto finds the @Subscribe method on this anonymous object. On a "logout" message it
        // shows the login error and drops the user, so later setVouchers calls stop before
        // touching the pager.
        ottoEventListener = new Object() {
            @Subscribe
            public void receiveContent(String message) {
                shouldNotForceLayout = true;
                if (message.equals("logout")) {
                    showErrorLogin();
                    user = null;
                }
            }
        };
        OttoBus.getInstance().

                register(ottoEventListener);

        // Falls back to tab 0 when the bundle has no saved tab.
        mSelectedTabPosition = getArguments().getInt(BUNDLE_SELECT_TAB, 0);
        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_my_gng_card));

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        clickListener = null;
        // Pairs with the register call in onCreateView, so each recreated view registers exactly
        // one listener.
        OttoBus.getInstance().unregister(ottoEventListener);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;
        resetActionBar();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        mInter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        showLoading();
        mActivity.hideActionBarShadow();
        resetActionBar();

        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        // The current view mode is captured before reloading, so a rebuilt adapter opens in the
        // same mode.
        if (adapter != null) {
            vouchers3DView = !adapter.isListVisible();
        }

        //check if is logged in
        if (!shouldNotForceLayout && session != null && session.getUser() != null) {
            // Trace: on the first resume with a session, the flag is true, so the second branch
            // runs loadPager(true) and sets the flag to false. On the next resume the first branch
            // runs loadPager(false). With no session or no user, the login error is shown.
            mController.loadPager(false);
        } else if (session != null && session.getUser() != null) {
            mController.loadPager(true);
            shouldNotForceLayout = false;
        } else if (session != null && session.getUser() != null) {
            showData();
        } else {
            showErrorLogin();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //save the current item
        if (viewPager != null && getArguments() != null) {
            // Writing into the arguments bundle lets onCreateView restore this page after the view
            // is destroyed and rebuilt.
            getArguments().putInt(BUNDLE_SELECT_TAB, viewPager.getCurrentItem());
        }
        if (adapter != null) {
            vouchers3DView = !adapter.isListVisible();
        }
    }

    @Override
    public void setUser(UserModel user) {
        // Controller callbacks can arrive after the fragment has left its activity; they are
        // ignored then.
        if (isDetached() || mActivity == null) {
            return;
        }
        this.user = user;
    }

    @Override
    public void setVouchers(UserVouchers vouchers, boolean isEmpty, BaseControllerInterface.ERROR error) {
        if (isDetached() || mActivity == null) {
            return;
        }
        this.vouchers = vouchers;
        // Vouchers are stored even without a user, but the pager waits until a user is known.
        if (user == null) {
            return;
        }
        // The first call builds the adapter and jumps to the saved tab. Later calls update the
        // data in place, so the page the user is on stays put.
        if (viewPager.getAdapter() == null) {
            adapter = new MyGNGPagerAdapter(mActivity, mController, user, this.vouchers, error, vouchers3DView);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(mSelectedTabPosition);
        } else {
            MyGNGPagerAdapter adapter = (MyGNGPagerAdapter) viewPager.getAdapter();
            adapter.updateUserData(user);
            adapter.updateVouchersData(this.vouchers);
        }
        // The tab badge counts only active vouchers, not history.
        inflateTabs(vouchers != null ? vouchers.getActive() : null);

        PagerAdapter adapter = viewPager.getAdapter();
        // The vouchers view is shown if either list has items; for example, no active vouchers and
        // one history voucher still calls showVouchers. The no-vouchers view is used only when
        // there is no error, leaving error cases to the adapter.
        if (adapter != null && vouchers != null && ((vouchers.getActive() != null && !vouchers.getActive().isEmpty()) || (vouchers.getHistory() != null && !vouchers.getHistory().isEmpty()))) {
            ((MyGNGPagerAdapter) adapter).showVouchers();
        } else if (adapter != null && error == null) {
            ((MyGNGPagerAdapter) adapter).showNoVouchers();
        }

        // The menu is set again here because the data change may have altered the list/stack state
        // seen by the page listener.
        if (viewPager.getCurrentItem() == 0) {
            ((MyGNGActivity) mActivity).setActionBarMenuResource(0);
        } else if (this.adapter.isListVisible()) {
            ((MyGNGActivity) mActivity).setActionBarMenuResource(R.menu.vouchers_list);
        } else {
            ((MyGNGActivity) mActivity).setActionBarMenuResource(R.menu.vouchers_slides);
        }

    }

    private void inflateTabs(ArrayList<VoucherModel> vouchers) {
        // setupWithViewPager created one tab per adapter page, so this replaces each tab's view
        // with a custom one.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(getTabView(i, vouchers));
            }
        }
    }

    /**
     * Position 0 gets the QR code title with no badge. Position 1 gets a count badge: with 3
     * active vouchers it shows "3", and with a null or empty list it is hidden. Any other position
     * gets a blank TextView.
     */
    private View getTabView(int position, ArrayList<VoucherModel> vouchers) {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View v = mInflater.inflate(R.layout.circle_number, null, false);
        TextView voucherNum = (TextView) v.findViewById(R.id.voucher_num);
        switch (position) {
            case 0:
                voucherNum.setVisibility(View.GONE);
                TextView voucherTitle = (TextView) v.findViewById(R.id.voucher_title);
                voucherTitle.setText(R.string.my_gng_tab_qr_code_title);
                return v;
            case 1:
                voucherNum.setVisibility(vouchers == null || vouchers.isEmpty() ? View.GONE : View.VISIBLE);
                voucherNum.setText(vouchers != null ? String.valueOf(vouchers.size()) : null);
                return v;
            default:
                return new TextView(getContext());
        }
    }

    /**
     * Runs from onAttach, onCreateView and onResume, and does nothing while no activity is
     * attached.
     */
    private void resetActionBar() {
        if (isDetached() || mActivity == null) {
            return;
        }
        mInter.setTitle(getString(R.string.my_gng_action_bar_title));
        mActivity.addToolBarAnchor();
        mActivity.setActionBarBack(false);
        mInter.setActionBarMenuResource(0);
    }

    /**
     * True when either list object exists, even if it is empty.
     */
    private boolean hasVouchers() {
        return vouchers != null && (vouchers.getActive() != null || vouchers.getHistory() != null);
    }

    /**
     * The mode is recorded even before an adapter exists, so the adapter created later in
     * setVouchers starts in slides mode.
     */
    public void switchToSlide() {
        if (viewPager == null) {
            return;
        }
        vouchers3DView = true;
        MyGNGPagerAdapter adapter = (MyGNGPagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.showPager();
        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_my_gng_vouchers_stack));
    }

    /**
     * Mirrors switchToSlide: the list mode is stored first so that a later adapter also opens as a
     * list.
     */
    public void switchToList() {
        if (viewPager == null) {
            return;
        }
        vouchers3DView = false;
        MyGNGPagerAdapter adapter = (MyGNGPagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.showList();

        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_my_gng_vouchers_list));
    }

    @Override
    public void processError(BaseControllerInterface.ERROR e) {
        // Passing null vouchers with the error makes setVouchers skip showNoVouchers, because
        // error is non-null. showData then switches the flipper to the content view.
        this.setVouchers(null, false, e);
        showData();
    }

    @Override
    public void setVoucherDetails(VoucherModel voucherDetails) {


    }
}
