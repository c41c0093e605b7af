/*
 * Shows one look with its cover image and a pager of the look's models, plus share and analytics.
 * onAttach stores the host, which must be both a BaseActivity and an ActivityInterface.
 * onActivityCreated reads the look id and names from the arguments, prepares the action bar and
 * views, and asks a BrandLookBooksController for the look's details. The controller answers
 * through setLookDetails, which fills the screen and stores the look. shareContent relies on that
 * stored look. The list-related interface callbacks are left empty here.
 */
package gng.fenvenor.pt.gng.discover.lookbooks.looks;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Share;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.discover.lookbooks.controller.BrandLookBooksController;
import gng.fenvenor.pt.gng.discover.lookbooks.controller.BrandLookBooksControllerInterface;
import gng.fenvenor.pt.gng.discover.lookbooks.looks.widget.LookBooksLookPagerAdapter;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Look;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBook;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBookGenderModel;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBookModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;
import gng.fenvenor.pt.gng.views.TPViewPager;

import java.util.ArrayList;
import java.util.List;

import pt.fenvenor.utilsminimal.TPShareUtils;

public class BrandLookBooksLookDetailsFragment extends BaseUIFragment implements BrandLookBooksControllerInterface {

    private BaseActivity mActivity;
    private ActivityInterface mInter;

    public static final String LOOK_ID = "lookId";
    public static final String LOOKBOOK_NAME = "lookbook_name";
    public static final String BRAND_NAME = "brand_name";
    /**
     * Stays -1 when the fragment has no arguments; with arguments but no LOOK_ID entry it becomes
     * 0.
     */
    private int lookId = -1;

    private ViewFlipper mContentFlipper;

    private Look look;
    private TPViewPager mLookArticlesPager;
    private String lookbookName;
    private String brandName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is cast to ViewFlipper, so the layout's top element must be one; the four state
        // layouts looked up below are fields of BaseUIFragment.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_lookbooks_look_details, container, false);

        errorLayout = mRootView.findViewById(R.id.brands_error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.brands_error_network_layout);
        dataLayout = mRootView.findViewById(R.id.brands_layout);

        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle mDefaultArguments = getArguments();
        if (mDefaultArguments != null) {
            // If the names are missing they stay null and are formatted as such into the analytics
            // screen name below.
            lookId = mDefaultArguments.getInt(LOOK_ID, 0);
            lookbookName = mDefaultArguments.getString(LOOKBOOK_NAME);
            brandName = mDefaultArguments.getString(BRAND_NAME);
        }

        // initView must run before setContent, because setLookDetails later uses the flipper and
        // pager it looks up.
        initView();
        setContent();

        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_discover_lookbooks_look, brandName, lookbookName));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeated on every resume so the action bar is transparent and shadowless again after
        // other screens change it.
        mActivity.hideActionBarShadow();
        mActivity.setActionBarColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
    }

    @Override
    public void addNextLooksInformation(List<Look> looks) {

    }

    @Override
    public void setContent(List<LookBookModel> content) {

    }

    @Override
    public void setGenders(List<LookBookGenderModel> genderList) {

    }

    @Override
    public void setLookBooksByBrandGender(List<LookBook> lookBooks) {

    }

    @Override
    public void setLooksInformation(List<Look> looks) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both casts require the host activity to implement BaseActivity and ActivityInterface, or
        // attaching throws ClassCastException.
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;

        mActivity.hideActionBarShadow();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so setLookDetails, which checks mActivity, ignores results that arrive after
        // detach.
        mActivity = null;
    }

    @Override
    public void setRefreshEnable(boolean enable) {
    }

    private void initView() {
        mActivity.removeToolBarAnchor();
        mActivity.setActionBarTitle("");
        mInter.setActionBarMenuResource(R.menu.look_details_share);
        mActivity.showActionBar();
        mContentFlipper = (ViewFlipper) mRootView.findViewById(R.id.contentFlipper);
        mLookArticlesPager = (TPViewPager) mRootView.findViewById(R.id.fragment_lookbooks_look_viewpager);
        mActivity.setActionBarBack(true);
        mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.white));
    }

    private void setContent(){
        // The controller is created per load and gets this fragment as its view callback, so
        // results come back through setLookDetails.
        BrandLookBooksController controller = new BrandLookBooksController(mActivity, mInter, this);
        controller.getLookDetails(lookId);
    }

    @Override
    public void setLookDetails(Look look) {
        // Results can arrive after the fragment has detached; this guard skips touching views
        // then.
        if (!isDetached() && mActivity != null) {
            this.look = look;
            if (look.getCover() != null){

                ImageView lookImageView = (ImageView) mRootView.findViewById(R.id.fragment_lookbooks_look_image);

                if (look.getCover() !=null && !TextUtils.isEmpty(look.getCover().getMainColor())) {
                    // The main colour must be in a form Color.parseColor accepts, such as #RRGGBB,
                    // otherwise it throws IllegalArgumentException.
                    lookImageView.setBackgroundColor(Color.parseColor(look.getCover().getMainColor()));
                } else {
                    lookImageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gng_background_default));
                }

                // Glide is given the application context and the cover image as its source,
                // cropping it to fill the image view.
                Glide.with(getActivity().getApplicationContext())
                        .load(look.getCover().getImage())
                        .centerCrop()
                        .into(lookImageView);
            }

            // Stays null when the look has no models, and the adapter is then built with null.
            List<CollectionItem> articles = null;
            if (look.getModels() != null) {
                articles = new ArrayList<>();
                articles.addAll(look.getModels());
            }
            // Child 0 holds the pager and is shown only when there is at least one model; a null
            // or empty models list shows child 1.
            if(look.getModels() != null && !look.getModels().isEmpty()){
                mContentFlipper.setDisplayedChild(0);
            } else {
                mContentFlipper.setDisplayedChild(1);
            }
            LookBooksLookPagerAdapter adapter = new LookBooksLookPagerAdapter(articles, mInter);
            mLookArticlesPager.setAdapter(adapter);
            // A null list skips this, but an empty list counts: 0, 1 or 2 articles start a fake
            // drag on the pager, while 3 or more do not.
            if (articles != null && articles.size() < 3) {
                mLookArticlesPager.beginFakeDrag();
            }
        }
    }

    public void shareContent() {
        // Needs setLookDetails to have stored the look first; the share entry it reads was
        // requested with the look's details.
        Share share = look.getShare();
        if (share != null){
            TPShareUtils.shareNative(mActivity, getString(R.string.share), share.getTitle(), share.getShareContent());
            AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_share), getString(R.string.analytics_event_action_share_look), share.getTitle());
        } else {
            // Without share data, subject and body are built from string resources that take the
            // look's name.
            TPShareUtils.shareNative(mActivity, getString(R.string.share),
                    getString(R.string.share_look_subject, look.getName()),
                    getString(R.string.share_look_body, look.getName()));

            AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_share), getString(R.string.analytics_event_action_share_look), look.getName());
        }
    }
}
