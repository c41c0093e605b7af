/*
 * Hosts the screen where the user accepts the privacy terms. onCreate requires non-empty intent
 * extras, wraps a new LoginWebService in a WebService, reads the page type and, on first creation
 * only, adds GDPRFragment with those same extras as its arguments. The fragment's controller
 * reaches the service through getService. The fragment reports acceptance through
 * termsAcceptedSuccessfully, which sets RESULT_OK and finishes. On the API-error page, it also
 * opens MyGNGActivity first, and Back raises a confirmation dialog instead of closing.
 */
package gng.fenvenor.pt.gng.login.gdpr;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.login.LoginManager;

import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.login.LoginWebService;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.WebService;
import gng.fenvenor.pt.gng.mygng.MyGNGActivity;
import gng.fenvenor.pt.gng.utils.Utils;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

public class GDPRActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener,
        GDPRInterface, GDPRActivityInterface {

    public static final String EXTRA_BUTTON_TEXT = "EXTRA_BUTTON_TEXT";
    private WebService<LoginWebService> mService;
    public static final String PAGE_TYPE_API_ERROR = "PageApiError";
    public static final String PAGE_TYPE_LOGIN = "PageLogin";
    public static final String EXTRA_PAGE_TYPE = "EXTRA_PAGE_TYPE";
    private String mPageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added into R.id.scanner_container, so this layout must contain that
        // view.
        setPageLayout(R.layout.activity_scanner);

        final Bundle bundle = getIntent().getExtras();
        // The fragment runs the same non-empty check on its arguments, since it receives this
        // bundle.
        if (bundle == null || bundle.isEmpty()) {
            throw new IllegalArgumentException("Bundle must not be empty!");
        }

        // A new wrapper is built on each creation and is shared with the fragment's controller
        // through getService.
        LoginWebService loginWebService = GNGApplication.restAdapter.create(LoginWebService.class);
        mService = new WebService<>(loginWebService);

        // Without this key mPageType stays null, so Back closes normally and success only sets the
        // result and finishes.
        if (bundle.containsKey(EXTRA_PAGE_TYPE)) {
            mPageType = bundle.getString(EXTRA_PAGE_TYPE);
        }

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            openGDPRFragment(false, bundle);
        }
    }

    @Override
    public void onBackStackChanged() {

    }

    @Override
    public void onBackPressed() {
        // Only the API-error page intercepts Back, so the terms cannot simply be dismissed there.
        if (!TextUtils.isEmpty(mPageType) && mPageType.equals(PAGE_TYPE_API_ERROR)) {
            Utils.showCustomGNGDialog(this, getString(R.string.gdpr_not_accept_dialog_title),
                    getString(R.string.gdpr_not_accept_dialog_message),
                    getString(R.string.gdpr_not_accept_dialog_positive_button),
                    getString(R.string.gdpr_not_accept_dialog_negative_button), false, null, mDisableAccountButtonDialogCallback);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the dialog raised by Back; only the negative button acts.
     */
    private Utils.GNGCustomDialogCallback mDisableAccountButtonDialogCallback = new Utils.GNGCustomDialogCallback() {
        @Override
        public void onPositiveButtonClick() {

        }

        @Override
        public void onNegativeButtonClick() {
            LoginManager.getInstance().logOut();
            // Writing null under "session_v2" removes the session that GDPRController reads its
            // access token from.
            TPSettingsUtils.saveObjectToSettings(getApplicationContext(), "session_v2", null);
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    /**
     * onCreate passes false, so Back is not consumed by popping this fragment out of the
     * container.
     */
    public void openGDPRFragment(boolean showOnStack, Bundle bundle) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        GDPRFragment fragment = GDPRFragment.newInstance();
        transaction.add(R.id.scanner_container, fragment, fragment.getClass().getName());
        if (showOnStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        if (bundle != null) {
            // Arguments are set before commit, while the fragment is not yet attached, which the
            // fragment API requires.
            fragment.setArguments(bundle);
        }

        // While finishing, the transaction is dropped without committing.
        if (!isFinishing()) {
            transaction.commit();
        }
    }

    @Override
    public WebService getService() {
        return mService;
    }

    @Override
    public void termsAcceptedSuccessfully() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        if (!TextUtils.isEmpty(mPageType)) {
            if (PAGE_TYPE_API_ERROR.equals(mPageType)) {
                // MyGNGActivity is started before finish so that the user lands there instead of
                // on the calling screen.
                startActivity(new Intent(this, MyGNGActivity.class));
            }
        }

        finish();
    }
}
