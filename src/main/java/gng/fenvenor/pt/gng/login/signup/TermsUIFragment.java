/*
 * Shows a web page whose URL comes from the fragment arguments under EXTRA_URL, switching between
 * loading, page and network-error layouts. The first load runs in onActivityCreated. If the
 * connection check fails there, the network-error layout is shown, and tapping it repeats the same
 * check-and-load sequence with the stored url.
 */
package gng.fenvenor.pt.gng.login.signup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.login.LoginActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;

import pt.fenvenor.utilsminimal.TPNetworkUtils;

/**
 * Shows the URL passed in the arguments in a WebView
 */
public class TermsUIFragment extends BaseUIFragment{

    /**
     * Argument key for the page address; getArguments() must be non-null and carry it when
     * onActivityCreated runs.
     */
    public static final String EXTRA_URL = "Settings:url";
    public static final String EXTRA_TITLE = "Settings:title";
    private LoginActivity mActivity;

    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a ViewFlipper for this cast to succeed.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_webview, container, false);
        ImageView backFromFragmentButton = (ImageView) mRootView.findViewById(R.id.back_register_fragment);
        backFromFragmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });

        // dataLayout is cast to WebView wherever it is used, so the web_layout view must be a
        // WebView.
        dataLayout = mRootView.findViewById(R.id.web_layout);
        errorLayout = mRootView.findViewById(R.id.error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.error_network_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);

        ((WebView) dataLayout).setWebViewClient(new WebViewClient());

        errorNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                if(TPNetworkUtils.checkInternetConnectionToast(getActivity(), false, "")){
                    ((WebView) dataLayout).loadUrl(url);
                    // The page layout is shown as soon as loading starts, not when the page
                    // finishes.
                    showData();
                }else{
                    showErrorNetwork();
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        url = this.getArguments().getString(EXTRA_URL);

        TextView signup_page_title = (TextView) mRootView.findViewById(R.id.signup_page_title);
        // The title comes from the privacy string resource, upper-cased, whatever page is loaded.
        signup_page_title.setText(getResources().getString(R.string.settings_row_privacy).toUpperCase());

        showLoading();

        if(TPNetworkUtils.checkInternetConnectionToast(getActivity(), false, "")){
            ((WebView) dataLayout).loadUrl(url);
            showData();
        }else{
            showErrorNetwork();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast must succeed; the back button calls onBackPressed on this LoginActivity.
        mActivity = (LoginActivity) activity;
    }
}
