/*
 * Shows one web page inside a ViewFlipper that switches between loading, page, network-error and
 * login-error layouts. In onActivityCreated it reads the URL and title from the fragment
 * arguments, sets the title through the host's ActivityInterface, checks connectivity, and then
 * either loads the page or shows the network error. Tapping the network-error layout runs the same
 * check-and-load steps again for the stored URL. During a load, the WebViewClient sends http/https
 * links to Utils.openUrl, tel: links to the dialer and mailto: links to a view intent, and it
 * switches to the page layout when loading finishes.
 */
package gng.fenvenor.pt.gng.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewFlipper;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.utils.Utils;

import pt.fenvenor.utilsminimal.TPNetworkUtils;

/**
 * The host activity must implement ActivityInterface, because onAttach casts it without checking.
 */
public class SettingsDetailsUIFragment extends BaseUIFragment {

    private static final String TAG = "SettingsDetailsUIFragment";

    /**
     * These are the argument keys that onActivityCreated reads. A caller must supply EXTRA_URL in
     * the arguments bundle.
     */
    public static final String EXTRA_URL = "Settings:url";
    public static final String EXTRA_TITLE = "Settings:title";

    /**
     * This is filled from the arguments in onActivityCreated, and the retry listener reads it
     * again. Inside the client callbacks, the parameter of the same name hides this field.
     */
    private String url;
    private ActivityInterface mInter;

    public SettingsDetailsUIFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is a ViewFlipper, so the four layouts found below are its children, and the
        // base class's show methods pick which one is visible.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_settings_details_ui, container, false);
        dataLayout = mRootView.findViewById(R.id.web_layout);
        errorLayout = mRootView.findViewById(R.id.error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.error_network_layout);
        // A plain WebViewClient makes the WebView load links itself instead of handing them to a
        // browser, until the routing client below replaces it.
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);

        ((WebView)dataLayout).setWebViewClient(new WebViewClient());

        // This is the retry path: it repeats the connectivity check from onActivityCreated and
        // reinstalls the same link-routing client.
        errorNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // The false flag and the empty message are passed straight to the helper. When
                // there is no connection, the else branch shows the network error layout.
                if (TPNetworkUtils.checkInternetConnectionToast(getActivity(), false, "")) {
                    ((WebView)dataLayout).loadUrl(url);
                    ((WebView)dataLayout).setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Returning true stops the WebView from loading the link itself. Web
                            // links therefore open outside this screen, and only other schemes
                            // fall through to false and load in place.
                            if (url != null && (url.startsWith("http://") || url.startsWith("https://")))
                            {
                                Utils.openUrl(getActivity(), url);
                                return true;
                            } else if (url != null && url.startsWith("tel:")) {
                                final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                startActivity(intent);
                                return true;
                            } else if (url != null && url.startsWith("mailto:")) {
                                view.getContext().startActivity(
                                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);

                            // Without this call the flipper would stay on the loading layout even
                            // after the page has rendered.
                            showData();
                        }
                    });
                } else {
                    showErrorNetwork();
                }
            }
        });
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Both values come from the arguments bundle. For example, arguments holding
        // "Settings:url" load that address and set the "Settings:title" text as the screen title.
        url = args.getString(EXTRA_URL);
        String title = args.getString(EXTRA_TITLE);
        // mInter was assigned in onAttach, which runs before this method.
        mInter.setTitle(title);
        Log.d(TAG, "URL to load: " + url);
        showLoading();
        // The page is requested first and the routing client is installed right after. Until that
        // client is set, the plain client from onCreateView is in place.
        if (TPNetworkUtils.checkInternetConnectionToast(getActivity(), false, "")) {
            ((WebView)dataLayout).loadUrl(url);
            ((WebView)dataLayout).setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        Utils.openUrl(getActivity(), url);
                        return true;
                    } else if (url != null && url.startsWith("tel:")) {
                        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url != null && url.startsWith("mailto:")) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    showData();
                }
            });
        } else {
            showErrorNetwork();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host also turns on the action bar back arrow when it is a BaseActivity; other hosts
        // are only used through ActivityInterface.
        mInter = (ActivityInterface) activity;
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setActionBarBack(true);
        }
    }
}
