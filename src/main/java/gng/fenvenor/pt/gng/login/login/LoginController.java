/*
 * Runs the login screen's server calls and decides where the user goes afterwards. Email login,
 * Facebook login and password recovery each enqueue a request on the LoginWebService obtained from
 * the activity callback. On success, the two login paths store the returned session under the
 * settings key session_v2, post a login event on the bus and then navigate, while recovery hands
 * its data back to the fragment through LoginControllerInterface. Every failure goes through
 * showError, which picks the toast text. facebookLogin only opens the Facebook dialog and shows
 * loading; loggedIn sends the resulting token and id to the server.
 */
package gng.fenvenor.pt.gng.login.login;

import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.login.LoginActivity;
import gng.fenvenor.pt.gng.login.LoginWebService;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.ErrorType;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.utils.OttoBus;
import gng.fenvenor.pt.gng.utils.SharedPrefsUtils;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.Arrays;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;

public class LoginController {

    /**
     * Used for settings, resources, toasts and the Application object, and as the activity passed
     * to the Facebook login manager.
     */
    private LoginActivity context;
    private LoginControllerInterface mCallback;
    /**
     * Supplies the web service; the navigation calls cast it to LoginActivity, so it must be one.
     */
    private ActivityInterface mActivityCallback;

    public LoginController(LoginActivity context, ActivityInterface activityCallback, LoginControllerInterface callback) {
        this.context = context;
        this.mCallback = callback;
        this.mActivityCallback = activityCallback;
    }

    /**
     * Manual performs the login
     *
     * @param email    user's email
     * @param password user's password
     */
    public void login(String email, String password, String access_token_facebook) {
        ((LoginWebService) mActivityCallback.getService().getService()).login(SharedPrefsUtils.getPushNotificationsDeviceToken(context), Utils.getLanguage(), access_token_facebook, email, password, Globals.PLATFORM_ID, "gng.fenvenor.pt.gng", "user,profile,target_gender_id,cover").enqueue(new GNGCallback<BaseModel<LoginResponseModel>>() {
            @Override
            public void onSuccess(BaseModel<LoginResponseModel> response) {
                // Saved before the bus event and navigation; LoginUIFragment reads this same key
                // to pass a stored access token on later email logins.
                TPSettingsUtils.saveObjectToSettings(context, "session_v2", response.getData());

                OttoBus.getInstance().post("login");

                //redirect the user if he came from the checkout - for guests
                if (((GNGApplication) context.getApplication()).isCheckoutWaitingForLogin()) {
                    ((GNGApplication) context.getApplication()).setCheckoutWaitingForLogin(false);
                    // A pending checkout comes first: the flag is cleared and the activity goes
                    // back, skipping the terms check and initApp. Otherwise, a returned user who
                    // has not accepted the privacy terms goes to acceptTerms, and a null or
                    // accepted user goes to initApp.
                    context.onBackPressed();
                } else if (response.getData().getUser() != null && !response.getData().getUser().isPrivacyPolicyTermsComplianceAccepted())
                    ((LoginActivity) mActivityCallback).acceptTerms();
                else
                    ((LoginActivity) mActivityCallback).initApp();
            }


            @Override
            public void onFailure(GNGResponseError error) {
                showError(error);
            }
        });
    }


    /**
     * Show server error
     *
     * @param error server error
     */
    private void showError(GNGResponseError error) {
        // There are three outcomes. A network error shows the network string; any other error
        // shows the server's message when it is non-null and non-empty; failing that, the generic
        // login_server_error string is shown. For example, a server error with an empty message
        // falls through to login_server_error.
        if (error.getErrorType() == ErrorType.NETWORK) {
            Toast.makeText(context, context.getResources().getString(R.string.error_network_text), Toast.LENGTH_LONG).show();
        } else {
            if (error.getError() != null && !TextUtils.isEmpty(error.getError().getMessage())) {
                Toast.makeText(context, error.getError().getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.login_server_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the signup fragment
     */
    public void signUp() {
        ((LoginActivity) mActivityCallback).openFragment(Globals.FRAGMENT.FRAGMENT_SIGNUP.ordinal(), false);
    }

    /**
     * Calls {@link LoginManager} login
     */
    public void facebookLogin() {
        // Loading is shown before the Facebook dialog opens; if the later loggedIn request fails,
        // its onFailure calls showData to undo this.
        mCallback.showLoading();
        LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile", "email"));
    }

    /**
     * Logins with the given facebook id and token
     *
     * @param token token from facebook login
     * @param id    id from facebook login
     */
    public void loggedIn(String token, String id) {
        ((LoginWebService) mActivityCallback.getService().getService()).loginFacebook(SharedPrefsUtils.getPushNotificationsDeviceToken(context), id, token, TPToolsUtils.getScale(context), Utils.getLanguage(), Globals.PLATFORM_ID, "gng.fenvenor.pt.gng", "user,profile,target_gender_id").enqueue(new GNGCallback<BaseModel<LoginResponseModel>>() {
            @Override
            public void onSuccess(BaseModel<LoginResponseModel> response) {
                // Same save, event and navigation sequence as the success path of the email login.
                TPSettingsUtils.saveObjectToSettings(context, "session_v2", response.getData());

                OttoBus.getInstance().post("login");

                //redirect the user if he came from the checkout - for guests
                if (((GNGApplication) context.getApplication()).isCheckoutWaitingForLogin()) {
                    ((GNGApplication) context.getApplication()).setCheckoutWaitingForLogin(false);
                    context.onBackPressed();
                } else if (response.getData().getUser() != null && !response.getData().getUser().isPrivacyPolicyTermsComplianceAccepted())
                    ((LoginActivity) mActivityCallback).acceptTerms();
                else
                    ((LoginActivity) mActivityCallback).initApp();
            }


            @Override
            public void onFailure(GNGResponseError error) {
                // Restores the content hidden by showLoading in facebookLogin before the error
                // toast appears.
                mCallback.showData();
                showError(error);
            }
        });
    }


    /**
     * Gets a email and sends to the server to recover the password
     *
     * @param email user email
     */
    public void recoverPassword(String email) {
        ((LoginWebService) mActivityCallback.getService().getService()).recover("gng.fenvenor.pt.gng", TPToolsUtils.getScale(context), Utils.getLanguage(), email).enqueue(new GNGCallback<BaseModel<RecoverResponseModel>>() {
            @Override
            public void onSuccess(BaseModel<RecoverResponseModel> response) {
                // The fragment shows the returned message and closes the recovery panel.
                mCallback.recoverSuccessResponse(response.getData());
            }


            @Override
            public void onFailure(GNGResponseError error) {
                showError(error);
            }
        });
    }
}
