/*
 * Runs the sign-in flow. On creation it wraps the shared REST adapter in a web service, registers
 * a Facebook login callback, shows the intro, login or splash fragment according to intent extras,
 * and publishes three launcher shortcuts. Fragments move through the flow with openFragment and
 * end it with initApp or acceptTerms. currentFragment holds the last fragment opened, so callbacks
 * can reach the login fragment's controller. Results from the terms screen and from Facebook come
 * back through onActivityResult, where any cancelled result clears the stored session and returns
 * to the intro.
 */
package gng.fenvenor.pt.gng.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.login.gdpr.GDPRActivity;
import gng.fenvenor.pt.gng.login.intro.IntroUIFragment;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.login.login.LoginUIFragment;
import gng.fenvenor.pt.gng.login.signup.SignupUIFragment;
import gng.fenvenor.pt.gng.login.signup.TermsUIFragment;
import gng.fenvenor.pt.gng.login.splash.SplashFragment;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.WebService;
import gng.fenvenor.pt.gng.mygng.MyGNGActivity;
import gng.fenvenor.pt.gng.profile.ProfileActivity;

import java.util.Arrays;

import pt.fenvenor.utilsminimal.TPNetworkUtils;
import pt.fenvenor.utilsminimal.TPSettingsUtils;

public class LoginActivity extends FragmentActivity implements ActivityInterface {

    /**
     * Intent extra key. When it is true the activity starts at the intro, or at the login screen
     * if "CHECKOUT_REQUIRED_LOGIN_KEY" is also true.
     */
    public static final String LOGIN_ACTIVITY_INTRO = "LoginActivity:Intro";
    /**
     * Set only by the two openFragment overloads. Popping the back stack does not change it, and
     * setCurrentFragment leaves it alone, so callbacks check its type before casting.
     */
    private Fragment currentFragment;
    private WebService<LoginWebService> service;
    /**
     * Created in onCreate before any result can arrive; onActivityResult forwards every result to
     * it so the Facebook callback below fires.
     */
    public CallbackManager callbackManager;
    /**
     * Request code for the GDPR terms screen, matched in onActivityResult to continue into the
     * app.
     */
    private static final int ACCEPT_TERMS_REQUEST_CODE = 2001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Built once per activity creation from the application-wide adapter and handed to
        // fragments through getService.
        LoginWebService loginWebService = GNGApplication.restAdapter.create(LoginWebService.class);
        service = new WebService<>(loginWebService);

        // The SDK is initialised before the CallbackManager and LoginManager are used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A successful Facebook login is handled only while the login fragment is
                        // current; otherwise it is dropped.
                        if(currentFragment instanceof LoginUIFragment){
                            // A saved "session_v2" that has an access token but no user has its
                            // token passed along: token present and user null gives
                            // loggedIn(facebookToken, storedToken). Any other case passes null as
                            // the second argument.
                            LoginResponseModel loginModel = TPSettingsUtils.getObjectFromSettings(getApplicationContext(), "session_v2", LoginResponseModel.class);
                            if(loginModel != null && loginModel.getUser() == null && loginModel.getAccess_token() != null){
                                ((LoginUIFragment)currentFragment).getController().loggedIn(loginResult.getAccessToken().getToken(), loginModel.getAccess_token());
                            } else {
                                ((LoginUIFragment)currentFragment).getController().loggedIn(loginResult.getAccessToken().getToken(), null);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Passes the network error text to the connection-check helper, then
                        // restores the login fragment's content with showData.
                        TPNetworkUtils.checkInternetConnectionToast(LoginActivity.this, true, LoginActivity.this.getString(R.string.error_network_text));
                        if(currentFragment instanceof LoginUIFragment){
                            ((LoginUIFragment)currentFragment).showData();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Shows the Facebook error message as a toast and restores the login
                        // fragment's content the same way.
                        Toast.makeText(LoginActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                        if(currentFragment instanceof LoginUIFragment){
                            ((LoginUIFragment)currentFragment).showData();
                        }
                    }
                });

        Intent intent = getIntent();
        // Intro flag true and checkout flag false opens the intro. Both true opens the login
        // screen. A null intent or a false or missing intro flag opens the splash, whatever the
        // checkout flag is. None of these go on the back stack.
        if(intent != null && intent.getBooleanExtra(LOGIN_ACTIVITY_INTRO, false) && !intent.getBooleanExtra("CHECKOUT_REQUIRED_LOGIN_KEY", false)){
            openFragment(Globals.FRAGMENT.FRAGMENT_INTRO.ordinal(), false);
        } else if(intent != null && intent.getBooleanExtra(LOGIN_ACTIVITY_INTRO, false) && intent.getBooleanExtra("CHECKOUT_REQUIRED_LOGIN_KEY", false)){
            openFragment(Globals.FRAGMENT.FRAGMENT_LOGIN.ordinal(), false);
        } else {
            openFragment(Globals.FRAGMENT.FRAGMENT_SPLASH.ordinal(), false);
        }

        // Rebuilds the shortcuts on every creation, including recreation after a configuration
        // change.
        setStaticShortcuts();
    }

    @Override
    public void onBackPressed() {
        // Looked up by the class-name tag that openFragment assigns. Back first closes the signup
        // fragment's country list if it is showing, and navigates only when it is not.
        SignupUIFragment signupUIFragment = (SignupUIFragment)getSupportFragmentManager().findFragmentByTag(SignupUIFragment.class.getName());
        if (signupUIFragment != null){
            boolean isCountriesListVisible = signupUIFragment.isCountriesListVisible();
            if (isCountriesListVisible){
                signupUIFragment.hideCountriesList();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void setStaticShortcuts() {
        // ShortcutManager exists only from API 25 (N_MR1), so earlier devices skip shortcuts
        // entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

        // The ids "1", "2" and "3" identify the shortcuts, and setDynamicShortcuts replaces the
        // whole published set each time.
        ShortcutInfo shortcutInfo1 = getShortcutInfo(createIntent(MyGNGActivity.class, null), "1",
                R.string.short_label_qr_code, R.string.long_label_qr_code, R.drawable.ic_shortcut_qrcode);

        Bundle bundle = new Bundle();
        // The vouchers shortcut opens the same activity as the first, with "bundle_select_tab" set
        // to 1.
        bundle.putInt("bundle_select_tab", 1);
        ShortcutInfo shortcutInfo2 = getShortcutInfo(createIntent(MyGNGActivity.class, bundle), "2",
                R.string.short_label_vouchers, R.string.long_label_vouchers, R.drawable.ic_shortcut_vouchers);

        ShortcutInfo shortcutInfo3 = getShortcutInfo(createIntent(ProfileActivity.class, null), "3",
                R.string.short_label_wishlists, R.string.long_label_wishlists, R.drawable.ic_shortcut_wishlist);

        shortcutManager.setDynamicShortcuts(Arrays.asList(shortcutInfo1, shortcutInfo2, shortcutInfo3));
    }

    private ShortcutInfo getShortcutInfo(Intent intent, String id, int label, int longLabel, int icon) {
        return new ShortcutInfo.Builder(this, id)
                .setShortLabel(getString(label))
                .setLongLabel(getString(longLabel))
                .setIcon(Icon.createWithResource(this, icon))
                .setIntent(intent)
                .build();
    }

    private Intent createIntent(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // ShortcutInfo.Builder.build rejects an intent without an action, so ACTION_MAIN is set.
        // NEW_TASK lets the launcher start the activity outside this task.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        return intent;
    }

    /**
     * pos is an ordinal of Globals.FRAGMENT. An out-of-range value throws
     * ArrayIndexOutOfBoundsException. Values other than splash, intro, login and signup commit an
     * empty transaction and leave currentFragment unchanged.
     */
    public void openFragment(int pos, boolean addToBackStack){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment newFragment = null;
        Globals.FRAGMENT fragment = Globals.FRAGMENT.values()[pos];
        switch (fragment){
            case FRAGMENT_SPLASH:
                newFragment = SplashFragment.newInstance();
                break;
            case FRAGMENT_INTRO:
                newFragment = IntroUIFragment.newInstance();
                break;
            case FRAGMENT_LOGIN:
                newFragment = LoginUIFragment.newInstance();
                break;
            case FRAGMENT_SIGNUP:
                newFragment = SignupUIFragment.newInstance();
                break;
            default:break;
        }

        if(newFragment != null){
            currentFragment = newFragment;
            // replace removes whatever is in the container. The class-name tag is what
            // onBackPressed searches for.
            transaction.replace(R.id.fragment_container, newFragment, newFragment.getClass().getName());
            if(addToBackStack) transaction.addToBackStack(newFragment.getClass().getName());
        }

        // When the activity is already finishing, the transaction is built but never committed.
        if(!isFinishing()){
            transaction.commit();
        }
    }

    /**
     * Opens the main screen and finishes this activity. The finishing check keeps a second call
     * from starting it twice.
     */
    public void initApp() {
        if(isFinishing()) {
            return;
        }
        startActivity(new Intent(this, MyGNGActivity.class));
        finish();
    }

    /**
     * Opens the GDPR screen with the sign-in button text and the "PageLogin" page type. It
     * restores the login fragment's content at once, without waiting for the result.
     */
    public void acceptTerms(){
        Intent gdprIntent = new Intent(this, GDPRActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_BUTTON_TEXT", getString(R.string.accept_and_sign_in));
        bundle.putString("EXTRA_PAGE_TYPE", "PageLogin");
        gdprIntent.putExtras(bundle);
        startActivityForResult(gdprIntent, ACCEPT_TERMS_REQUEST_CODE);
        if(currentFragment instanceof LoginUIFragment){
            ((LoginUIFragment)currentFragment).showData();
        }
    }

    @Override
    public void openFragment(int pos, boolean addToBackStack, Bundle arguments) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment newFragment = null;
        Globals.FRAGMENT fragment = Globals.FRAGMENT.values()[pos];
        switch (fragment){
            case FRAGMENT_TERMS:
                newFragment = new TermsUIFragment();
                break;
            default:break;
        }

        if(newFragment != null){
            currentFragment = newFragment;
            transaction.add(R.id.fragment_container, newFragment, newFragment.getClass().getName());
            if(addToBackStack) transaction.addToBackStack(newFragment.getClass().getName());
            // Arguments are attached before commit, while the fragment is not yet added.
            if(arguments != null) newFragment.setArguments(arguments);
        }

        if(!isFinishing()){
            transaction.commit();
        }
    }

    @Override
    public WebService getService() {
        return service;
    }

    /**
     * This and the following interface methods are empty, so fragment calls to them have no effect
     * in this activity.
     */
    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setSearchViewHint(String text) {

    }

    @Override
    public void setSearchViewVisible(boolean visible) {

    }

    @Override
    public void setCurrentFragment(Fragment fragment) {

    }

    @Override
    public void setActionBarMenuResource(int menuRes) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before this activity's own handling so Facebook's login result reaches the
        // registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK continues into the app only for the terms request code. RESULT_CANCELED for
        // any request code, including a cancelled Facebook login, logs out, clears "session_v2"
        // and shows the intro. Other result codes are ignored.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){

                case ACCEPT_TERMS_REQUEST_CODE:
                    initApp();
                    break;
            }
        } else if(resultCode == Activity.RESULT_CANCELED){
            switch (requestCode){
                default:
                    LoginManager.getInstance().logOut();
                    TPSettingsUtils.saveObjectToSettings(this, "session_v2", null);
                    openFragment(Globals.FRAGMENT.FRAGMENT_INTRO.ordinal(), false);
                    break;
            }
        }
    }
}
