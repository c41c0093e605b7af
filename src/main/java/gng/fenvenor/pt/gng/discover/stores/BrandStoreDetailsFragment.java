/*
 * Shows one store's details on a screen where the header image fades and drifts as the user
 * scrolls, while the toolbar fills in with the primary color. onAttach must run first because it
 * keeps the activity that initView and the scroll handler use. onActivityCreated then reads the
 * arguments, builds the controller, binds the views in initView and asks for the store. The store
 * comes back through setStoreDetails, which fills the views in setContent and wires the
 * directions, call and email buttons. Each button reads the kept Store when it is clicked.
 */
package gng.fenvenor.pt.gng.discover.stores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Cover;
import gng.fenvenor.pt.gng.database.Share;
import gng.fenvenor.pt.gng.discover.stores.controller.BrandStoresController;
import gng.fenvenor.pt.gng.discover.stores.controller.BrandStoresControllerInterface;
import gng.fenvenor.pt.gng.discover.stores.model.Store;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.List;
import java.util.Locale;

import pt.fenvenor.utilsminimal.TPShareUtils;

public class BrandStoreDetailsFragment extends BaseUIFragment implements ObservableScrollViewCallbacks,
        BrandStoresControllerInterface {

    /**
     * Keys under which callers put the arguments that onActivityCreated reads.
     */
    public static final String STORE_ID = "storeIdKey";
    public static final String STORE_NAME = "store_name";
    public static final String MARKER_ON_KEY = "marker_on_key";
    public static final String MARKER_OFF_KEY = "marker_off_key";
    public static final String DISTANCE_KEY = "distanceKey";
    public static final String BRAND_NAME = "brand_name";


    private ObservableScrollView mScrollView;
    private int mParallaxImageHeight;
    private ImageView mImageView;

    private View mToolbarView;
    private ActivityInterface mInter;
    private BaseActivity mActivity;
    private TextView mDetailsTitle;
    private TextView mDetailsSubtitle;

    private TextView mDetailsDistance;
    private RelativeLayout goToButton;
    private RelativeLayout callButton;
    private RelativeLayout emailButton;
    private TextView mAddressSubtitle;
    private TextView mOpenCloseSubtitle;
    private LinearLayout addressContainer;
    private LinearLayout openClosedContainer;

    private BrandStoresController mController;
    /**
     * Stays -1 when there are no arguments, and that -1 is still passed to getStoreDetails.
     */
    private int storeId = -1;
    /**
     * Null until setStoreDetails runs. setContent and shareContent read it without a null check,
     * so they rely on it having been set.
     */
    private Store store = null;
    private String storeName;
    /**
     * Bundle.getString can replace this with null. setContent treats null and empty the same way
     * and hides the distance view.
     */
    private String calculatedDistance = "";
    private Cover markerOn;
    private Cover markerOff;
    private String brandName;

    /**
     * ObservableScrollViewCallbacks requires this, but only the scroll position in onScrollChanged
     * matters here.
     */
    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is a ViewFlipper. The layout fields assigned below are inherited from
        // BaseUIFragment.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_brand_store_details, container, false);
        errorLayout = mRootView.findViewById(R.id.brands_error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.brands_error_network_layout);
        dataLayout = mRootView.findViewById(R.id.brands_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);
        mImageView = (ImageView) mRootView.findViewById(R.id.store_details_image);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume. As the page scrolls, onScrollChanged sets the shadow's alpha
        // again.
        mActivity.hideActionBarShadow();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            storeId = bundle.getInt(STORE_ID);
            storeName = bundle.getString(STORE_NAME);
            markerOn = bundle.getParcelable(MARKER_ON_KEY);
            markerOff = bundle.getParcelable(MARKER_OFF_KEY);
            calculatedDistance = bundle.getString(DISTANCE_KEY);
            brandName = bundle.getString(BRAND_NAME);
        }

        // This fragment is the callback, so the answer to getStoreDetails arrives in
        // setStoreDetails.
        mController = new BrandStoresController(mActivity, mInter, this);
        initView();

        // The comma-separated field list goes to the controller together with the id.
        mController.getStoreDetails(storeId, "annotation,address,city,cover,postal_code,location,latitude,longitude,email,phone,closes_at,opens_at,sociable");

        // brandName and storeName stay null when there were no arguments, so they are formatted
        // into the screen name as null.
        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(
                getString(R.string.analytics_view_discover_stores_detail, brandName, storeName));
    }

    @Override
    public void setStoreDetails(Store store) {
        this.store = store;
        setContent();
    }

    @Override
    public void setStoresInformation(List<Store> stores, boolean wantToRefresh) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not extend BaseActivity and
        // implement ActivityInterface.
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) mActivity;
    }

    private void initView() {
        mActivity.removeToolBarAnchor();
        mActivity.setActionBarTitle("");
        mActivity.showActionBar();
        mActivity.setActionBarBack(true);


        // 0 clears the menu. setContent sets the store_details menu once the store turns out to
        // have share data.
        mInter.setActionBarMenuResource(0);

        mToolbarView = mActivity.getActionBarView();
        // The toolbar starts fully transparent over the image, and onScrollChanged raises its
        // alpha.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, ContextCompat.getColor(getContext(), R.color.primary)));
        mScrollView = (ObservableScrollView) mRootView.findViewById(R.id.store_details_scroll);
        mScrollView.setScrollViewCallbacks(this);
        mDetailsTitle = (TextView) mRootView.findViewById(R.id.store_details_info_title);
        mDetailsSubtitle = (TextView) mRootView.findViewById(R.id.store_details_info_subtitle);

        mDetailsDistance = (TextView) mRootView.findViewById(R.id.store_details_info_distance);

        mAddressSubtitle = (TextView) mRootView.findViewById(R.id.store_address_info_subtitle);
        mOpenCloseSubtitle = (TextView) mRootView.findViewById(R.id.store_openclose_info_subtitle);

        addressContainer = (LinearLayout) mRootView.findViewById(R.id.store_address_info_container);
        openClosedContainer = (LinearLayout) mRootView.findViewById(R.id.store_openclose_info_container);

        // The scroll distance over which the fade runs. For example, a 250 px image under a 56 px
        // action bar gives 194 px.
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.news_details_image_height) - mActivity.getActionBarSize();
        goToButton = (RelativeLayout) mRootView.findViewById(R.id.goto_button_click);
        callButton = (RelativeLayout) mRootView.findViewById(R.id.call_button_click);
        emailButton = (RelativeLayout) mRootView.findViewById(R.id.email_button_click);

        // The call button is hidden when no app handles ACTION_DIAL or the device lacks telephony.
        // setContent still attaches a listener to it.
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
        if (!Utils.hasIntentHandler(this.getActivity(), phoneIntent) ||
                !this.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            callButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Reapplies the toolbar color and the image offset for the restored scroll position.
        // Otherwise the toolbar would look transparent over content that is already scrolled.
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int primaryColor = ContextCompat.getColor(getContext(), R.color.primary);
        // Alpha runs from 0 at the top to 1 once scrollY reaches mParallaxImageHeight. With a
        // height of 194: scrollY 0 gives 0, scrollY 97 gives 1 - 97/194 = 0.5, and scrollY 194 or
        // more makes the max 0, so alpha is 1.
        float alpha = 1 - (float) Math.max(0, mParallaxImageHeight - scrollY) / mParallaxImageHeight;
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, primaryColor));
        // The image fades as the toolbar becomes opaque.
        mImageView.setAlpha(1 - alpha);
        // Moving the image down by half the scroll makes it rise at half speed. The integer
        // division drops odd pixels.
        ViewHelper.setTranslationY(mImageView, scrollY / 2);

        // Mixes the primary and accent colors by the same alpha, so the menu and right icon change
        // color along with the toolbar.
        int menuColor = Utils.blendColors(primaryColor, ContextCompat.getColor(getContext(), R.color.colorAccent), alpha);
        if (mActivity.getActionBarRightIcon() != null)
            mActivity.getActionBarRightIcon().setColorFilter(menuColor);
        mActivity.setActionBarMenuColor(menuColor);
        mActivity.setActionBarShadowAlpha(alpha);

    }


    public void setContent() {
        // The store can arrive after the fragment is detached. getContext and resources are then
        // unusable, so nothing is drawn.
        if (!isAdded()) {
            return;
        }
        if (store.getShare() != null) {
            mInter.setActionBarMenuResource(R.menu.store_details);
        }
        if (store.getCover() != null && !TextUtils.isEmpty(store.getCover().getMainColor())) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as one without a leading '#'.
            mImageView.setBackgroundColor(Color.parseColor(store.getCover().getMainColor()));
        } else {
            mImageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gng_background_default));
        }
        Glide.with(this)
                .load(store.getCover() != null ? store.getCover().getImage() : null)
                .into(mImageView);

        // Locale.US gives the same uppercase on every device, whatever the device locale. The name
        // is assumed non-null.
        mDetailsTitle.setText(store.getName().toUpperCase(Locale.US));

        if (store.getLocation() != null) {
            mDetailsSubtitle.setText(store.getLocation().toUpperCase(Locale.US));
        }
        if (calculatedDistance != null && !calculatedDistance.isEmpty()) {
            mDetailsDistance.setText(calculatedDistance);
        } else {
            mDetailsDistance.setVisibility(View.GONE);
        }

        // Address on the first line, then postal code and location on the next. For example, "Rua
        // A", "4000-1" and "Porto" give "Rua A\n4000-1 Porto". Without a postal code this gives
        // "Rua A\nPorto". With only a location it gives "\nPorto".
        String addressString = "";

        if (store.getAddress() != null) {
            addressString += store.getAddress();

        }
        if (store.getPostalCode() != null) {
            addressString += "\n" + store.getPostalCode();

        }
        if (store.getLocation() != null) {
            if (addressString.contains("\n")) {
                addressString += " " + store.getLocation();

            } else {
                addressString += "\n" + store.getLocation();
            }

        }

        // The container is made visible only when at least one address part exists.
        if (!TextUtils.isEmpty(addressString)) {
            mAddressSubtitle.setText(addressString);
            addressContainer.setVisibility(View.VISIBLE);
        }
        // Hours are shown only when both the opening and closing times are present.
        if (store.getOpensAt() != null && store.getClosesAt() != null) {
            mOpenCloseSubtitle.setText(store.getOpensAt() + " - " + store.getClosesAt());
            openClosedContainer.setVisibility(View.VISIBLE);
        }


        goToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("goToButton", "clicked");
                AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(brandName,
                        getString(R.string.analytics_event_action_stores),
                        getString(R.string.analytics_event_label_store_navigate));
                openNavigationIntent(getContext(), store.getLatitude(), store.getLongitude());
            }
        });


        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("callButton", "clicked");
                if (TextUtils.isEmpty(store.getPhone())) {
                    Toast.makeText(mActivity, mActivity.getResources().getText(R.string.error_no_phone).toString(), Toast.LENGTH_SHORT).show();
                } else {
                    AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(brandName,
                            getString(R.string.analytics_event_action_stores),
                            getString(R.string.analytics_event_label_store_phone));
                    // ACTION_DIAL opens the dialer with the trimmed number filled in but does not
                    // place the call.
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.fromParts("tel", store.getPhone().trim(), null));
                    startActivity(phoneIntent);
                }
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("emailButton", "clicked");
                if (TextUtils.isEmpty(store.getEmail())) {
                    Toast.makeText(mActivity, mActivity.getResources().getText(R.string.error_no_email).toString(), Toast.LENGTH_SHORT).show();
                } else {
                    AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(brandName,
                            getString(R.string.analytics_event_action_stores),
                            getString(R.string.analytics_event_label_store_email));
                    // Hands the address and store name to the controller with an empty third
                    // argument.
                    mController.sendEmail(store.getEmail(), store.getName(), "");
                }
            }
        });


    }


    /**
     * Uses the share data whose presence made setContent show the store_details menu. Both store
     * and its share must be non-null.
     */
    public void shareContent() {
        Share share = store.getShare();
        TPShareUtils.shareNative(mActivity, getString(R.string.share), share.getTitle(), share.getShareContent());
    }

    public static void openNavigationIntent(Context context, double latitude, double longitude) {
        // Locale.ENGLISH keeps a decimal point in the coordinates. %f prints six decimals, so
        // 41.15 and -8.61 become "daddr=41.150000,-8.610000".
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", latitude, longitude);
        // startActivity throws ActivityNotFoundException if no app can view the URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        context.startActivity(intent);
    }


}
