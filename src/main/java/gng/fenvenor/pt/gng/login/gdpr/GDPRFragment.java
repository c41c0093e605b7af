/*
 * Shows the privacy terms in a web view and allows acceptance only after the user has scrolled to
 * the end. onActivityCreated reads the button text and page type from the arguments, sets the
 * action bar and loads the formatted privacy URL, showing a loading state until the page finishes.
 * Reaching the bottom makes the opt-in checkbox visible and enables the accept button. A click
 * sends the checkbox state through GDPRController. On success the fragment tells the activity; on
 * failure it shows the content again with a dialog. onAttach must run first, because it sets
 * mActivity and the controller.
 */
package gng.fenvenor.pt.gng.login.gdpr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.utils.DebouncedOnClickListener;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.views.ScrollableWebView;

public class GDPRFragment extends BaseUIFragment implements GDPRControllerInterface {

    private ScrollableWebView mWebView;
    private GDPRActivity mActivity;
    private GDPRController mController;
    private TextView mAcceptButton;
    private CheckBox mAcceptCheckbox;
    private String pageType;
    /**
     * Pixel tolerance: content counts as read once the scroll is within this distance of the
     * bottom.
     */
    private int SCROLL_Y_DIFF = 30;

    public static GDPRFragment newInstance() {
        return new GDPRFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is a ViewFlipper, and the four layouts are inherited fields filled from this
        // inflated view.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_gdpr_ui, container, false);
        dataLayout = mRootView.findViewById(R.id.data_layout);
        errorLayout = mRootView.findViewById(R.id.error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.error_network_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);

        mWebView = (ScrollableWebView) mRootView.findViewById(R.id.web_layout);
        mAcceptButton = (TextView) mRootView.findViewById(R.id.accept_button);
        mAcceptCheckbox = (CheckBox) mRootView.findViewById(R.id.conditions_item_accept);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle bundle = getArguments();
        if (bundle == null || bundle.isEmpty()) {
            throw new IllegalArgumentException("Bundle must not be empty!");
        }

        // A missing button text gives an empty label rather than null.
        mAcceptButton.setText(bundle.getString(GDPRActivity.EXTRA_BUTTON_TEXT, ""));
        // If this extra is absent, pageType is null and the accept click does nothing.
        pageType = bundle.getString(GDPRActivity.EXTRA_PAGE_TYPE);
        setupUi();
        setContent();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to GDPRActivity; any other host activity throws
        // ClassCastException here.
        mActivity = (GDPRActivity) activity;
        // The activity is passed twice, once as the context and once as the provider of the web
        // service.
        mController = new GDPRController(mActivity, mActivity, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks arriving after detach find a null mActivity and are dropped.
        mActivity = null;
    }

    private void setupUi() {
        mActivity.setActionBarBack(true);
        mActivity.setActionBarTitle(getString(R.string.settings_row_privacy));
    }

    private void setContent() {

        // Fills Globals.PRIVACY_URL with six values in order: package name, two numeric values,
        // language, SDK level, and manufacturer joined directly to model.
        String url = String.format(Globals.PRIVACY_URL, "gng.fenvenor.pt.gng", String.valueOf(98), String.valueOf(98), Utils.getLanguage(),
                String.valueOf(Build.VERSION.SDK_INT), Build.MANUFACTURER + Build.MODEL);
        showLoading();
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
                                      @Override
                                      public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                                          if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                                              Utils.openUrl(getActivity(), url);
                                              return true;
                                          } else if (url != null && url.startsWith("tel:")) {
                                              Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                              startActivity(intent);
                                              return true;
                                          } else if (url != null && url.startsWith("mailto:")) {
                                              webView.getContext().startActivity(
                                                      new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                              return true;
                                          }
                                          return false;
                                      }

                                      @Override
                                      public void onPageFinished(WebView view, String url) {
                                          super.onPageFinished(view, url);
                                          showData();
                                          // Covers pages shorter than the view, where no scroll
                                          // event fires: with content height 800, view height 900
                                          // and scrollY 0, the check is 800 − 900 − 30 = −130 ≤ 0,
                                          // which counts as the bottom.
                                          mWebView.postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  validateBottom(mWebView.getScrollY());
                                              }
                                          }, 1000);

                                      }
                                  }

        );
        mWebView.setListener(new ScrollableWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                validateBottom(y);
            }
        });
        mAcceptButton.setOnClickListener(getSubmitButtonClickListener());
    }

    private void validateBottom(int y) {
        // The first time the bottom is reached, the web view is scrolled to its end 400 ms later.
        if (isAtBottom(y, mWebView)) {
            if (mAcceptCheckbox.getVisibility() != View.VISIBLE) {
                int delay = 400;
                mAcceptCheckbox.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.pageDown(true);
                    }
                }, delay);
            }
            // Nothing hides the checkbox or disables the button again, so later scrolling up keeps
            // them available.
            mAcceptCheckbox.setVisibility(View.VISIBLE);
            mAcceptButton.setEnabled(true);
        }
    }

    private View.OnClickListener getSubmitButtonClickListener() {
        return new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // With an empty page type the click is ignored and no request is sent.
                if (!TextUtils.isEmpty(pageType)) {
                    showLoading();
                    mController.acceptTerms(mAcceptCheckbox.isChecked());
                }
            }
        };
    }

    private boolean isAtBottom(int y, ScrollableWebView mWebView) {
        // Example: content height 2000, view height 600 and a tolerance of 30 give 1370, so any
        // scrollY of 1370 or more counts as the bottom.
        return mWebView.getScrollableContentHeight() - mWebView.getHeight() - SCROLL_Y_DIFF <= y;
    }

    @Override
    public void onTermsAcceptedSuccessfully() {
        // mActivity is null after detach, so late results are ignored.
        if (mActivity != null) {
            mActivity.termsAcceptedSuccessfully();
        }
    }

    @Override
    public void onTermsFailed(GNGResponseError error) {
        if (mActivity == null) {
            return;
        }
        // Replaces the loading state so the user can try again; the dialog message is null when
        // the error carries no body.
        showData();
        Utils.customDialogGNG(mActivity, getString(R.string.settings_row_privacy), error.getError() != null ? error.getError().getMessage() : null, getString(R.string.ok), null);
    }
}
