/*
 * Shows a brand's lookbooks screen: a header with the brand's picture or cover colour and name,
 * and tabs with one page per gender. onCreate reads the brand and picture URL arguments.
 * onCreateView binds the views and starts loadGenders, which shows loading and asks a new
 * controller for the brand's genders. The controller answers through setGenders, which puts the
 * gender pager adapter on the ViewPager, and the tabs follow it. The action bar is transparent,
 * with white icons and no shadow, over the header; it gains a shadow and black icons while an
 * error view shows, and showData switches it back.
 */
package gng.fenvenor.pt.gng.discover.lookbooks;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Cover;
import gng.fenvenor.pt.gng.discover.brands.BrandModel;
import gng.fenvenor.pt.gng.discover.lookbooks.controller.BrandLookBooksController;
import gng.fenvenor.pt.gng.discover.lookbooks.controller.BrandLookBooksControllerInterface;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Look;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBook;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBookGenderModel;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBookModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.List;

public class BrandLookBooksUIFragment extends BaseUIFragment implements BrandLookBooksControllerInterface {

    private ViewPager viewPager;
    BrandLookBooksGenderNavigationAdapter mPagerAdapter;
    private BaseActivity mActivity;
    private ActivityInterface mInter;

    private BrandModel brand;
    private String pictureURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A "brand" parcelable is required because onCreateView and loadGenders read from it
        // without a null check; pictureURL is optional.
        brand = getArguments().getParcelable("brand");
        pictureURL = getArguments().getString("pictureURL");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume restores the white, shadowless bar used over the header.
        mActivity.hideActionBarShadow();
        mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.white));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_brand_lookbooks_list, container, false);

        errorLayout = (View) mRootView.findViewById(R.id.error_layout);
        errorLoginLayout = (View) mRootView.findViewById(R.id.error_login_layout);
        errorNetworkLayout = (View) mRootView.findViewById(R.id.error_network_layout);
        dataLayout = mRootView.findViewById(R.id.data_layout);

        // Both error views retry the whole genders load.
        View.OnClickListener retryClickListener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGenders();
            }
        };
        errorLayout.setOnClickListener(retryClickListener);
        errorNetworkLayout.setOnClickListener(retryClickListener);

        ImageView headerPicture = (ImageView) mRootView.findViewById(R.id.lookbooks_header_picture);
        TextView headerBrand = (TextView) mRootView.findViewById(R.id.lookbooks_header_brand);
        viewPager = (ViewPager) mRootView.findViewById(R.id.brand_lookbooks_pager);
        TabLayout tabLayout = (TabLayout) mRootView.findViewById(R.id.brand_lookbooks_tabs);
        // The tabs pick up the pager adapter and its page titles once setGenders sets it.
        tabLayout.setupWithViewPager(viewPager);

        Cover cover = brand.getLookbooksCover();
        // A picture URL wins over the cover colour; with neither, the header keeps its layout
        // default.
        if (!TextUtils.isEmpty(pictureURL)) {
            Glide.with(getActivity()).load(pictureURL).into(headerPicture);
        } else if (cover != null && !TextUtils.isEmpty(cover.getMainColor())) {
            headerPicture.setBackgroundColor(Color.parseColor(cover.getMainColor()));
        }
        headerBrand.setText(brand.getName().toUpperCase());

        // Loading starts after all views are bound, so showLoading and the answer's handling act
        // on an inflated layout.
        loadGenders();

        AnalyticsHelper
                .getInstance(getActivity().getApplication())
                .sendScreenName(getString(R.string.analytics_view_discover_lookbooks, brand.getName()));

        return mRootView;
    }

    private void loadGenders() {
        showLoading();
        resetActionBar();

        // A new controller is made for each attempt, with this fragment receiving its callbacks.
        BrandLookBooksController controller = new BrandLookBooksController(mActivity, mInter, this);
        controller.getGendersByBrand(brand.getId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = (BaseActivity) activity;
        this.mInter = (ActivityInterface) activity;

        // Runs after mActivity is set, so the early return in resetActionBar does not skip it.
        resetActionBar();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        mInter = null;
    }

    /**
     * Error views get a shadowed bar with black icons, the reverse of the header style restored in
     * showData.
     */
    @Override
    public void processError(BaseControllerInterface.ERROR error) {
        super.processError(error);
        if (mActivity != null) {
            mActivity.showActionBarShadow();
            mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.black));
        }
    }

    @Override
    public void showData() {
        super.showData();
        if (mActivity != null) {
            mActivity.hideActionBarShadow();
            mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }
    }

    private void resetActionBar() {
        // Without an attached activity there is no bar to restyle.
        if (isDetached() || mActivity == null) {
            return;
        }
        mInter.setTitle("");
        mActivity.setActionBarColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        mActivity.removeToolBarAnchor();
        mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.white));
        mActivity.setActionBarBack(true);
        mActivity.hideActionBarShadow();
        mInter.setActionBarMenuResource(0);
    }

    @Override
    public void showErrorData() {
        super.showErrorData();
        // Like processError, the bar is restyled only while attached.
        if (mActivity != null) {
            mActivity.showActionBarShadow();
            mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.black));
        }
    }

    @Override
    public void setGenders(List<LookBookGenderModel> content) {
        // Null content and answers that arrive after detach are ignored.
        if (isDetached() || mActivity == null || content == null) {
            return;
        }

        // The adapter is built once from the first gender list; a later answer sets that same
        // adapter again.
        if (mPagerAdapter == null) {
            mPagerAdapter = new BrandLookBooksGenderNavigationAdapter(getChildFragmentManager(), content, brand);
        }

        viewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Lookbook and look callbacks belong to the per-gender pages and are empty here.
     */
    @Override
    public void setContent(List<LookBookModel> content) {

    }

    @Override
    public void setLookBooksByBrandGender(List<LookBook> content) {

    }

    @Override
    public void setLooksInformation(List<Look> result) {

    }

    @Override
    public void addNextLooksInformation(List<Look> result) {

    }

    @Override
    public void setLookDetails(Look selectedLook) {

    }

    @Override
    public void setRefreshEnable(boolean active) {

    }
}
