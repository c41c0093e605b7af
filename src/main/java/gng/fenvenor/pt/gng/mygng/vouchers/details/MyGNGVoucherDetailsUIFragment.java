/*
 * Shows one voucher's details on a screen whose header image fades and scrolls away as the user
 * scrolls, while the action bar fades from transparent to the primary color. The fragment reads
 * the voucher id from its arguments, builds a MyGNGController in onActivityCreated and asks it for
 * the voucher. The controller answers through setVoucherDetails on success, or through the
 * inherited error and login handling otherwise. The host activity, captured in onAttach, serves
 * both as the controller's context and as the target for action bar styling. Every scroll event
 * recomputes the colors and the image offset in onScrollChanged.
 */
package gng.fenvenor.pt.gng.mygng.vouchers.details;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.database.UserVouchers;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.mygng.controller.MyGNGController;
import gng.fenvenor.pt.gng.mygng.controller.MyGNGControllerInterface;
import gng.fenvenor.pt.gng.mygng.model.VoucherModel;
import gng.fenvenor.pt.gng.shopping.model.Brand;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.Date;

import pt.fenvenor.utilsminimal.TPDateUtils;

public class MyGNGVoucherDetailsUIFragment extends BaseUIFragment implements ObservableScrollViewCallbacks, MyGNGControllerInterface {

    /**
     * Argument key for the voucher id; it matches the key MyGNGController.voucherClicked puts in
     * its Bundle.
     */
    private static final String BUNDLE_VOUCHER_ID = "voucherId";

    /**
     * Scroll distance over which the fade runs: the header image height minus the action bar
     * height, computed in initView.
     */
    private int mParallaxImageHeight;
    /**
     * Set in onAttach and cleared in onDetach, so callbacks that arrive late must check it for
     * null.
     */
    private BaseActivity mActivity;

    private MyGNGController controller;
    private ActivityInterface mInter;

    private ObservableScrollView mScrollView;

    private View mToolbarView;
    private ImageView mImageView;

    private TextView mBrand;
    private TextView mTitle;
    private TextView mDateTitle;
    private TextView mDateText;
    private TextView mDescriptionTitle;
    private TextView mDescription;
    private TextView mInstructionsTitle;
    private TextView mInstructions;
    private TextView mUsageTitle;
    private TextView mUsage;

    private String voucherId;

    /**
     * Stores the id in the fragment arguments, which onActivityCreated reads back and which
     * Android keeps when it recreates the fragment.
     */
    public static MyGNGVoucherDetailsUIFragment newInstance(String voucherId){
        MyGNGVoucherDetailsUIFragment frag = new MyGNGVoucherDetailsUIFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_VOUCHER_ID, voucherId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // errorLayout, errorLoginLayout, errorNetworkLayout and mRootView are inherited fields,
        // assigned here from this layout.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_voucher_details_ui, container, false);
        mImageView = (ImageView) mRootView.findViewById(R.id.voucher_details_image);
        errorLayout = mRootView.findViewById(R.id.error_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.error_network_layout);

        // Tapping the generic or the network error view retries the same voucher request. The
        // listener reads controller and voucherId at tap time, and both are set in
        // onActivityCreated.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.getVoucher(voucherId);
            }
        };

        errorLayout.setOnClickListener(listener);
        errorNetworkLayout.setOnClickListener(listener);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. The controller needs mActivity and mInter from onAttach, and
        // initView must bind the views before a result can be delivered into them.
        this.voucherId = getArguments().getString(BUNDLE_VOUCHER_ID);
        this.controller = new MyGNGController(mActivity, mInter, this);
        initView();
        this.controller.getVoucher(voucherId);

        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_my_gng_vouchers_detail, voucherId));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts mean the host activity must extend BaseActivity and implement
        // ActivityInterface, or attaching throws ClassCastException.
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;
        mActivity.showActionBarShadow();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that processError and setVoucherDetails stop styling the action bar after
        // detach.
        mActivity = null;
    }

    @Override
    public void processError(ERROR error) {
        // After the base error handling, the action bar switches to the solid style, with anchor,
        // shadow and a black menu color. resetActionBar undoes this when data arrives.
        super.processError(error);
        if (mActivity == null) {
            return;
        }
        mActivity.addToolBarAnchor();
        mActivity.showActionBarShadow();
        mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.black));
    }

    private void initView() {
        resetActionBar();
        mToolbarView = mActivity.getActionBarView();
        // The toolbar starts fully transparent (alpha 0), matching what onScrollChanged computes
        // for scrollY 0.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, ContextCompat.getColor(getContext(), R.color.primary)));

        mScrollView = (ObservableScrollView) mRootView.findViewById(R.id.voucher_details_scroll);
        mScrollView.setScrollViewCallbacks(this);

        mBrand = (TextView) mRootView.findViewById(R.id.voucher_details_brand);
        mTitle = (TextView) mRootView.findViewById(R.id.voucher_details_title);
        mDateTitle = (TextView) mRootView.findViewById(R.id.voucher_details_date);
        mDateText = (TextView) mRootView.findViewById(R.id.voucher_details_date_text);
        mDescriptionTitle = (TextView) mRootView.findViewById(R.id.voucher_details_description);
        mDescription = (TextView) mRootView.findViewById(R.id.voucher_details_description_text);
        mInstructionsTitle = (TextView) mRootView.findViewById(R.id.voucher_details_instructions);
        mInstructions = (TextView) mRootView.findViewById(R.id.voucher_details_instructions_text);
        mUsageTitle = (TextView) mRootView.findViewById(R.id.voucher_details_conditions_usage);
        mUsage = (TextView) mRootView.findViewById(R.id.voucher_details_conditions_usage_text);

        // Example: a 250 px image under a 56 px action bar gives 194, so the toolbar becomes
        // opaque after 194 px of scroll.
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.news_details_image_height) - mActivity.getActionBarSize();
    }

    /**
     * Puts the action bar into the overlay style: empty title, back arrow, white menu, no shadow
     * and no anchor. It is called from initView and again from setVoucherDetails, to undo the
     * style that processError sets.
     */
    private void resetActionBar() {
        mActivity.removeToolBarAnchor();
        mActivity.setActionBarTitle("");
        mActivity.showActionBar();
        mActivity.setActionBarBack(true);
        mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.white));
        mActivity.hideActionBarShadow();
        mInter.setActionBarMenuResource(0);
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Reapplies the scroll-dependent colors for the restored offset. mScrollView is already
        // bound, because initView runs in onActivityCreated, which comes before this callback.
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = ContextCompat.getColor(getContext(), R.color.primary);
        // toolbar fades in and the image fades out while the image scrolls away (parallax)
        float alpha = 1 - (float) Math.max(0, mParallaxImageHeight - scrollY) / mParallaxImageHeight;
        // Example with mParallaxImageHeight 200: scrollY 0 gives alpha 0 (clear toolbar, opaque
        // image), scrollY 50 gives 1 - 150/200 = 0.25, and any scrollY of 200 or more gives 1,
        // because max clamps the remainder at 0.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        mImageView.setAlpha(1-alpha);
        // The image moves down at half the scroll speed. This is integer division, so scrollY 101
        // moves it 50 px.
        ViewHelper.setTranslationY(mImageView, scrollY / 2);
        // The menu and right icon tint follow the same alpha, through Utils.blendColors of primary
        // and colorAccent.
        int finalColor = Utils.blendColors(baseColor, ContextCompat.getColor(getContext(), R.color.colorAccent), alpha);
        if(mActivity.getActionBarRightIcon() != null)
            mActivity.getActionBarRightIcon().setColorFilter(finalColor);
        mActivity.setActionBarMenuColor(finalColor);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * This screen only uses the getVoucher path, which reports through setVoucherDetails, so the
     * list callbacks are left empty.
     */
    @Override
    public void setUser(UserModel user) {

    }

    @Override
    public void setVouchers(UserVouchers vouchers, boolean forceRequest, ERROR error) {

    }

    @Override
    public void setVoucherDetails(VoucherModel voucher) {
        // Drops late or empty results, because after detach there is no activity to style or to
        // load images with.
        if (isDetached() || mActivity == null || voucher == null) {
            return;
        }
        resetActionBar();

        // Glide loads the cover into the header asynchronously. Without a cover image, the image
        // view keeps whatever it already shows.
        if(voucher.getCover()!=null&&voucher.getCover().getImage() != null)
            Glide.with(mActivity).load(voucher.getCover().getImage()).into(mImageView);

        if(voucher.getBrand() != null)
            mBrand.setText(getBrandText(voucher.getBrand()));
        else
            mBrand.setVisibility(View.GONE);

        // An empty or null section hides both its text and its heading, so no bare heading
        // remains; usage and description below follow the same rule.
        if(!TextUtils.isEmpty(voucher.getHowTo()))
            mInstructions.setText(voucher.getHowTo());
        else {
            mInstructions.setVisibility(View.GONE);
            mInstructionsTitle.setVisibility(View.GONE);
        }

        mTitle.setText(voucher.getName());

        if(!TextUtils.isEmpty(voucher.getRedeem()))
            mUsage.setText(voucher.getRedeem());
        else {
            mUsage.setVisibility(View.GONE);
            mUsageTitle.setVisibility(View.GONE);
        }


        if(!TextUtils.isEmpty(voucher.getDescription()))
            mDescription.setText(voucher.getDescription());
        else{
            mDescription.setVisibility(View.GONE);
            mDescriptionTitle.setVisibility(View.GONE);
        }

        // Dates arrive as yyyy-MM-dd and are shown as dd.MM.yyyy. The text is the start alone, the
        // end alone, or "start - end" when both exist; with neither, the date heading and text are
        // hidden.
        String date = "";
        if(!TextUtils.isEmpty(voucher.getStart())){
            Date startDate = TPDateUtils.stringToDate(voucher.getStart(), "yyyy-MM-dd");
            date = TPDateUtils.dateToString(startDate, "dd.MM.yyyy");
        }
        if(!TextUtils.isEmpty(voucher.getEnd())){
            Date endDate = TPDateUtils.stringToDate(voucher.getEnd(), "yyyy-MM-dd");
            if(TextUtils.isEmpty(date))
                date = TPDateUtils.dateToString(endDate, "dd.MM.yyyy");
            else
                date += " - "+TPDateUtils.dateToString(endDate, "dd.MM.yyyy");

        }
        if(TextUtils.isEmpty(date)) {
            mDateTitle.setVisibility(View.GONE);
            mDateText.setVisibility(View.GONE);
        } else
            mDateText.setText(date);

        // Reveals the content only after every view has been filled.
        showData();
    }

    /**
     * Falls back to the app name when there is no brand.
     */
    private String getBrandText(Brand brand) {
        String text;
        if(brand != null)
            text = brand.getName();
        else
            text = getString(R.string.app_name);
        return text;
    }
}
