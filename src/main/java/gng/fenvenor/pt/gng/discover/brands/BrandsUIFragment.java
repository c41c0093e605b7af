/*
 * Shows the brands as swipeable pages with a tab strip, using the base class's showData and
 * showErrorData for the surrounding layouts. onCreateView builds a BrandsController from the
 * activity references stored in onAttach, and the controller calls back into setContent.
 * setContent installs a new pager adapter and a page listener that updates the search hint, search
 * visibility and analytics for the selected brand. Tapping either error layout forces a reload.
 * selectedBrand holds the title of the last selected page, which getSelectedBrandName and
 * getBrandModelIndex map back to a list position.
 */
package gng.fenvenor.pt.gng.discover.brands;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.List;

public class BrandsUIFragment extends BaseUIFragment implements BrandsControllerInterface {

    private List<BrandModel> brands;
    /**
     * Stays null until the user changes page, and until then getSelectedBrandName falls back to
     * the first brand's name.
     */
    private String selectedBrand = null;
    private BaseActivity mActivity;
    private ActivityInterface mInter;
    private View.OnClickListener clickListener;
    private ViewPager viewPager;
    private BrandsController mController;
    private ViewPager.OnPageChangeListener pageChangeListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_brands, container, false);
        viewPager = mRootView.findViewById(R.id.brands_pager);
        TabLayout tabLayout = mRootView.findViewById(R.id.brands_tabs);
        errorLayout = mRootView.findViewById(R.id.brands_error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.brands_error_network_layout);
        dataLayout = mRootView.findViewById(R.id.brands_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);

        tabLayout.setupWithViewPager(viewPager);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.loadBrands(true);
            }
        };
        errorLayout.setOnClickListener(clickListener);
        errorNetworkLayout.setOnClickListener(clickListener);
        // The controller is built after onAttach has set mActivity and mInter, because it keeps
        // those references. Each new view gets a new controller whose cache starts empty, so each
        // new view requests the brands again.
        mController = new BrandsController(mActivity, mInter, this);
        mController.loadBrands(false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the controller created in onCreateView, and the next onCreateView builds a
        // fresh one.
        mController = null;
        clickListener = null;
        super.onDestroyView();
    }


    @Override
    public void setRefreshEnable(boolean enable) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;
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
        resetActionBar();
        // The flag is cleared before the dialog is shown, so the payment message appears once
        // rather than on every resume.
        if(mActivity.showSuccessfulPaymentMessage()) {
            mActivity.setShowSuccessfulPaymentMessage(false);
            Utils.customDialogGNG(mActivity, getResources().getString(R.string.thank_you), getResources().getString(R.string.successful_payment_message), getResources().getString(R.string.ok), null);
        }
        mInter.setCurrentFragment(this);
    }

    @Override
    public void setContent(final List<BrandModel> result) {
        // The list is stored before the detach check, so getBrands and getSelectedBrandName can
        // still use it even when the UI is not updated.
        brands = result;
        if(isDetached() || mActivity == null) {
            return;
        }

        // A null or empty list shows the error layout, and the click listener turns a tap there
        // into a forced reload.
        if(result == null  || result.isEmpty()) {
            showErrorData();
        } else {
            BrandsPagerAdapter pagerAdapter = new BrandsPagerAdapter(mController, result, getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // Search visibility follows the selected brand's collections flag. A remembered name
            // that is missing from the new list maps to index 0: selectedBrand "A" with the list
            // [B, C] gives index 0, so brand B is used.
            mInter.setSearchViewVisible(result.get(getBrandModelIndex(getSelectedBrandName())).isCollectionsActive());
            // Each call to setContent replaces the listener added by the previous call, so only
            // the latest list is used on page changes.
            if (pageChangeListener != null) {
                viewPager.removeOnPageChangeListener(pageChangeListener);
            }
            pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The page title is the brand's name, so storing it lets getBrandModelIndex
                    // find this brand again after a reload.
                    selectedBrand =  viewPager.getAdapter().getPageTitle(position).toString();
                    mInter.setSearchViewHint(getResources().getString(R.string.discover_search_item_hint, getSelectedBrandName().toUpperCase()));
                    mInter.setSearchViewVisible(result.get(position).isCollectionsActive());
                    AnalyticsHelper.getInstance(getActivity().getApplication())
                            .sendScreenName(getString(R.string.analytics_view_discover, result.get(position).getName()));
                }
            };
            viewPager.addOnPageChangeListener(pageChangeListener);

            // Reports the brand at position 0 when the list loads, and later page changes are
            // reported by the listener above.
            AnalyticsHelper.getInstance(getActivity().getApplication())
                    .sendScreenName(getString(R.string.analytics_view_discover, result.get(0).getName()));
            showData();
        }
    }


    private void resetActionBar() {
        if (!isDetached() && mActivity != null) {
            mInter.setTitle(getString(R.string.discover_action_bar_title));
            mActivity.showActionBar();
            mActivity.addToolBarAnchor();
            mActivity.setActionBarBack(false);
            mActivity.hideActionBarShadow();
            mInter.setActionBarMenuResource(R.menu.discover_search);
        }
    }
    
    public ViewPager getViewPager() {
        return viewPager;
    }

    public List<BrandModel> getBrands() {
        return brands;
    }

    public void setBrands(List<BrandModel> brands) {
        this.brands = brands;
    }

    /**
     * Returns null only when no list is set; a position outside the list still throws from
     * List.get.
     */
    public BrandModel getBrand(int position) {
        if(brands == null) {
            return null;
        }
        return brands.get(position);
    }

    public String getSelectedBrandName(){
        // With neither a list nor a selection, this returns null.
        if(selectedBrand == null && brands != null) {
            return brands.get(0).getName();
        } else {
            return selectedBrand;
        }
    }

    /**
     * Searches the list in order for an exact name match, so with duplicate names the first one
     * wins. An empty list, a null name and a name that is not found all return 0, the same as a
     * match at position 0.
     */
    public int getBrandModelIndex(String brandName){
        if(brands == null || brands.isEmpty()) {
            return 0;
        } else {
            for(int i = 0; i < brands.size(); i++) {
                if(brands.get(i).getName().equals(brandName)) {
                    return i;
                }
            }
        }
        return 0;
    }
}
