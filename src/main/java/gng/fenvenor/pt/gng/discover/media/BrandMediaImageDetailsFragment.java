/*
 * Shows one brand media item: a full-width image on a background colour, a title, and a share
 * action. onAttach stores the host as both BaseActivity and ActivityInterface. onActivityCreated
 * then reads the media id, title and brand name, styles the toolbar in initView, and setContent
 * asks a BrandMediaController for the details. The controller answers through the
 * BrandMediaControllerInterface callbacks, mainly setMediumDetails and processError. The loaded
 * Medium is kept in a field so shareContent can build its share text later.
 */
package gng.fenvenor.pt.gng.discover.media;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Cover;
import gng.fenvenor.pt.gng.database.Share;
import gng.fenvenor.pt.gng.discover.media.controller.BrandMediaController;
import gng.fenvenor.pt.gng.discover.media.controller.BrandMediaControllerInterface;
import gng.fenvenor.pt.gng.discover.media.model.Medium;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.List;

import pt.fenvenor.utilsminimal.TPShareUtils;

public class BrandMediaImageDetailsFragment extends BaseUIFragment implements BrandMediaControllerInterface {


	public static final String MEDIA_TITLE = "media_title";
	public static final String BRAND_NAME = "brand_name";
	public static final String MEDIA_ID = "mediaId";
	private BaseActivity mActivity;
	private int mediaId = -1;
	private Medium media;

	private String brandName;
	private String mediaTitle;
	private ActivityInterface mInter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_media_image_details, container, false);
		
		// Fills the base fragment's error, network-error, data and login-error layout fields from
		// this root, for the base class's state handling.
		errorLayout =  mRootView.findViewById(R.id.brands_error_layout);
		errorNetworkLayout = mRootView.findViewById(R.id.brands_error_network_layout);
		dataLayout = mRootView.findViewById(R.id.brands_layout);
		errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);
		
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Get the media id, title and brand name
		Bundle args = getArguments();
		if (args != null) {
			 // When arguments exist but lack the id, it becomes 0; with no arguments at all it
			 // stays -1.
			 mediaId = args.getInt(MEDIA_ID, 0);
			mediaTitle = args.getString(MEDIA_TITLE);
			brandName = args.getString(BRAND_NAME);
		}

		initView();
		setContent();

		AnalyticsHelper analytics = AnalyticsHelper.getInstance(getActivity().getApplication());
		// The screen name is formatted from a string resource filled with the brand name and the
		// media title; either one is null if it was missing from the arguments.
		analytics.sendScreenName(getString(R.string.analytics_view_discover_media_detail, brandName, mediaTitle));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BaseActivity) activity;
		// The same host is used as BaseActivity for toolbar styling and as ActivityInterface for
		// the menu and the controller; a host that is not both fails one of these casts.
		mInter = (ActivityInterface) activity;
		mActivity.hideActionBarShadow();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	private void initView() {
		mActivity.removeToolBarAnchor();
		mActivity.setActionBarTitle("");
		mInter.setActionBarMenuResource(R.menu.media_details_share);
		mActivity.showActionBar();
		mActivity.hideActionBarShadow();
		mActivity.setActionBarColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
		mActivity.setActionBarBack(true);
		mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.white));
	}

	private void setContent() {

		// The fragment passes itself as the callback, so the results arrive later through
		// setMediumDetails or the error methods below.
		BrandMediaController mediaController = new BrandMediaController(mActivity, mInter, this);
		mediaController.getMediaDetails(mediaId);
	}

	@Override
	public void setMediumDetails(Medium media) {
		// The callback can arrive after the fragment has left its activity, so it does nothing
		// once the fragment is detached or onDetach has cleared mActivity.
		if (isDetached() || mActivity == null) return;

		this.media = media;

		if (media != null) {
			Cover info = media.getMedia();

			// Without an image URL nothing is shown, not even the title.
			if (info.getImage() != null) {

				ImageView imageView = (ImageView) mRootView.findViewById(R.id.fragment_media_details_image);
				// An empty main colour falls back to the default background; otherwise the string
				// is parsed, so "#FF0000" gives red.
				if (TextUtils.isEmpty(info.getMainColor())) {
					imageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gng_background_default));
				} else {
					imageView.setBackgroundColor(Color.parseColor(info.getMainColor()));
				}

				if (media.getName() != null) {
					TextView title = (TextView) mRootView.findViewById(R.id.fragment_media_details_title);
					title.setText(media.getName());
				}

				Glide.with(mActivity).load(info.getImage()).centerCrop().into(imageView);
			}
		}
	}

	public void shareContent() {
		Log.e("MEDIA Share", "Pressed");

		// Nothing to share until the details are loaded
		if (media == null) return;

		Share share = media.getShare();
		// When the medium has share data, its title and content are used as they are and the title
		// is the analytics label. Otherwise the subject and body come from string resources filled
		// with the medium's name, which then becomes the label.
		if (share != null) {
			TPShareUtils.shareNative(mActivity, getString(R.string.share), share.getTitle(), share.getShareContent());
			AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_share), getString(R.string.analytics_event_action_share_media), share.getTitle());
		} else {
			TPShareUtils.shareNative(
					mActivity,
					getString(R.string.share),
					getString(R.string.share_model_subject, media.getName()),
					getString(R.string.share_model_body, media.getName()));

			AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_share), getString(R.string.analytics_event_action_share_media), media.getName());
		}
	}

	@Override
	public void processError(BaseControllerInterface.ERROR error) {
		// Errors that arrive after detach are ignored.
		if (mActivity == null) return;
		super.processError(error);
		// The error state uses a black menu and a toolbar shadow; showErrorData restores the
		// white, shadowless look that initView set.
		mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), R.color.bt_black));
		mActivity.showActionBarShadow();
	}

	@Override
	public void showErrorData() {
		super.showErrorData();
		mActivity.hideActionBarShadow();
		mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.white));
	}

	/**
	 * The list-loading callbacks of the controller interface do nothing here, because this screen
	 * asks only for a single medium's details.
	 */
	@Override
	public void setMediasInformation(List<Medium> tutorials) {

	}

	@Override
	public void addNextMediasInformation(List<Medium> tutorials) {

	}

	/**
	 * Refresh toggling is ignored as well, since this screen has no list to refresh.
	 */
	@Override
	public void setRefreshEnable(boolean isRefreshEnable) {

	}

}
