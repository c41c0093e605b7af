/*
 * Shows one news item with a parallax header image beneath a toolbar that fades in as the user
 * scrolls. The list item passed in the arguments supplies the initial header color and the id to
 * fetch; NewsDetailsController then loads the full item and calls setNews and showData.
 * onScrollChanged maps the scroll position to toolbar opacity, image fade and offset, and menu
 * tint, and it also runs once when view state is restored so the bars match the current scroll.
 * The activity's share button calls shareContent.
 */
package gng.fenvenor.pt.gng.news;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import gng.fenvenor.pt.gng.database.Cover;
import gng.fenvenor.pt.gng.database.Share;
import gng.fenvenor.pt.gng.discover.brands.BrandModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.Locale;

import pt.fenvenor.utilsminimal.TPDateUtils;
import pt.fenvenor.utilsminimal.TPShareUtils;

public class NewsDetailsUIFragment extends BaseUIFragment implements ObservableScrollViewCallbacks, NewsDetailsControllerInterface {
    /**
     * Prefix of the transition name that NewsListAdapter sets on each row image, followed by an
     * underscore and the row position.
     */
    public static final String EXTRA_IMAGE = "DetailActivity:image";
    /**
     * Arguments key for the NewsModel parcel; it is required, because onActivityCreated reads the
     * item from it directly.
     */
    public static final String EXTRA_NEWS = "DetailActivity:news";
    /**
     * Arguments key for the item's list position, which NewsController.newsListItemClick puts in
     * the arguments.
     */
    public static final String EXTRA_NEWS_POSITION = "DetailActivity:newsPosition";

    private View mToolbarView;
    private BaseActivity mActivity;
    private FrameLayout layout;
    private ImageView mImageView;
    private TextView mTitle, mDate, mText, mBrand;

    private NewsDetailsController controller;
    /**
     * The host seen as an ActivityInterface; it supplies the shared WebService to the controller
     * and receives the menu resource.
     */
    private ActivityInterface mInter;

    /**
     * Starts as the list copy taken from the arguments and is replaced by the full item in
     * setNews; retry and shareContent both read it.
     */
    private NewsModel news;
    private ObservableScrollView mScrollView;
    /**
     * Scroll distance over which the toolbar goes from transparent to opaque: the image height
     * minus the action bar height.
     */
    private int mParallaxImageHeight;

    private View.OnClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_news_details_ui, container, false);
        mImageView = (ImageView) mRootView.findViewById(R.id.news_details_image);
        errorLayout = mRootView.findViewById(R.id.error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.error_network_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);
        layout = (FrameLayout) mRootView.findViewById(R.id.news_layout);

        // A retry from either the generic or the network error view refetches using the current
        // item's id; the login error view gets no listener here.
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.loadNews(news.getId());
            }
        };
        errorLayout.setOnClickListener(listener);
        errorNetworkLayout.setOnClickListener(listener);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onAttach, so mActivity and mInter are already set for the
        // controller.
        news = getArguments().getParcelable(EXTRA_NEWS);
        // The header color comes from the list data, so it appears before the network fetch
        // completes.
        mImageView.setBackgroundColor(getBackgroundColor(news));

        controller = new NewsDetailsController(mActivity, mInter, this);
        initView();
        controller.loadNews(news.getId());

        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_highlights_detail, news.getTitle()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be both a BaseActivity and an ActivityInterface, otherwise these casts
        // throw ClassCastException.
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // setNews checks this field, so results that arrive after detach are ignored.
        mActivity = null;
    }

    private void initView(){
        mActivity.removeToolBarAnchor();
        mActivity.setActionBarTitle("");
        mActivity.showActionBar();
        mActivity.hideActionBarShadow();
        mActivity.setActionBarBack(true);
        // Makes NewsActivity inflate the news_details menu, whose share button is wired to
        // shareContent.
        mInter.setActionBarMenuResource(R.menu.news_details);

        // Configure the ActionBar
        mToolbarView = mActivity.getActionBarView();
        // Alpha 0, so the toolbar starts fully transparent over the image.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, ContextCompat.getColor(getContext(), R.color.primary)));

        mScrollView = (ObservableScrollView) mRootView.findViewById(R.id.news_details_scroll);
        mScrollView.setScrollViewCallbacks(this);

        mTitle = (TextView) mRootView.findViewById(R.id.news_details_title);
        mDate = (TextView) mRootView.findViewById(R.id.news_details_date);
        mText = (TextView) mRootView.findViewById(R.id.news_details_text);
        mBrand = (TextView) mRootView.findViewById(R.id.news_details_brand);

        // For example, a 300px image with a 56px action bar gives 244px of scroll before the
        // toolbar is fully opaque.
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.news_details_image_height) - mActivity.getActionBarSize();
    }

    /**
     * Color priority is the cover's main color, then the brand's default color, then gngPink.
     * Color.parseColor throws IllegalArgumentException on a malformed string, and that case falls
     * back to the same pink.
     */
    private int getBackgroundColor(NewsModel news){
        BrandModel brand = news.getBrand();
        Cover cover = news.getCover();
        try{
            if(cover != null && !TextUtils.isEmpty(cover.getMainColor())){
                return Color.parseColor(cover.getMainColor());
            } else if(brand != null && !TextUtils.isEmpty(brand.getDefaultColor())){
                return Color.parseColor(brand.getDefaultColor());
            } else {
                return ContextCompat.getColor(getContext(), R.color.gngPink);
            }
        } catch (IllegalArgumentException e){
            return ContextCompat.getColor(getContext(), R.color.gngPink);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Initial translation
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean first, boolean dragging) {
        int baseColor = ContextCompat.getColor(getContext(), R.color.primary);
        // With a parallax height of 244: scrollY 0 gives alpha 0, scrollY 122 gives 0.5, and any
        // scrollY of 244 or more gives 1 because Math.max clamps the remaining distance at 0.
        float alpha = 1 - (float) Math.max(0, mParallaxImageHeight - scrollY) / mParallaxImageHeight;
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // The image fades out at the same rate the toolbar fades in.
        mImageView.setAlpha(1 - alpha);
        // Moving the image by half the scroll, using integer division, makes it scroll slower than
        // the content and produces the parallax.
        ViewHelper.setTranslationY(mImageView, scrollY / 2);

        int colorAccent = ContextCompat.getColor(getContext(), R.color.colorAccent);
        // The icon and menu tint is blended between primary and accent in step with alpha.
        int colorBlend = Utils.blendColors(baseColor, colorAccent, alpha);
        if (mActivity.getActionBarRightIcon() != null) {
            mActivity.getActionBarRightIcon().setColorFilter(colorBlend);
        }

        // With a parallax height of 244, the bar is shown from about scrollY 147 upward; below
        // that its shadow is hidden.
        if(alpha >= 0.6f) {
            mActivity.showActionBar();
        } else {
            mActivity.hideActionBarShadow();
        }

        mActivity.setActionBarMenuColor(colorBlend);
        mActivity.setActionBarShadowAlpha(alpha);
    }

    @Override
    public void onDownMotionEvent() { }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) { }

    @Override
    public void setNews(NewsModel news) {
        // Skips the update once the fragment is detached or onDetach has cleared mActivity.
        if(!isDetached() && mActivity != null) {
            this.news = news;
            // The image source is null when the item has no cover.
            Glide.with(mActivity).load(news.getCover() != null ? news.getCover().getImage() : null).into(mImageView);
            mTitle.setText(news.getTitle().toUpperCase(Locale.US));
            // Converts the server's yyyy-MM-dd date to dd.MM.yyyy for display.
            mDate.setText(TPDateUtils.dateToString(TPDateUtils.stringToDate(news.getDate(), "yyyy-MM-dd"), "dd.MM.yyyy"));
            mText.setText(news.getMessage());
            // When the item has no brand, the brand text is left unchanged.
            if(news.getBrand() != null) {
                mBrand.setText(news.getBrand().getName());
            }
        }
    }

    /**
     * Uses the server-supplied share title and content when present; otherwise it builds the
     * subject and body from the title and message through string resources. Both paths send the
     * same analytics event with a title.
     */
    public void shareContent() {
        Share shareObject = news.getShare();

        if(shareObject != null) {
            TPShareUtils.shareNative(mActivity, getString(R.string.share), shareObject.getTitle(), shareObject.getShareContent());
            AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_share), getString(R.string.analytics_event_action_share_highlight), shareObject.getTitle());
        } else {
            TPShareUtils.shareNative(mActivity, getString(R.string.share), getString(R.string.share_highlight_subject, news.getTitle()), getString(R.string.share_highlight_body, news.getMessage()));
            AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_share), getString(R.string.analytics_event_action_share_highlight), news.getTitle());
        }
    }
}
