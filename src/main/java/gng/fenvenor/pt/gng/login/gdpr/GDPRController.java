/*
 * Sends the user's acceptance of the terms for the stored session and routes the result to the
 * fragment. acceptTerms reads the session saved under "session_v2" and calls acceptTerms on the
 * LoginWebService held by the activity's wrapper. On success, the returned user replaces the user
 * inside the stored session, the session is saved back, and the fragment is told. On failure, the
 * error is handed to the fragment. Both callbacks do nothing once the activity is finishing.
 */
package gng.fenvenor.pt.gng.login.gdpr;

import android.util.Log;

import com.google.gson.JsonSyntaxException;

import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.login.LoginWebService;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.utils.Utils;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;

public class GDPRController {

    /**
     * Serves both as the Android context for settings and service parameters, and as the liveness
     * check in the callbacks.
     */
    private GDPRActivity context;
    private GDPRControllerInterface mCallback;
    private GDPRActivityInterface mActivityCallback;

    public GDPRController(GDPRActivity context, GDPRActivityInterface activityFragmentInteraction,
                          GDPRControllerInterface controllerFragmentInteraction) {
        this.context = context;
        mCallback = controllerFragmentInteraction;
        mActivityCallback = activityFragmentInteraction;
    }

    /**
     * isOptIn is the checkbox state, sent as "1" when true and "0" when false; the cast is needed
     * because getService returns a raw WebService.
     */
    public void acceptTerms(boolean isOptIn) {

        LoginResponseModel loggedUser = TPSettingsUtils.getObjectFromSettings(context,
                "session_v2", LoginResponseModel.class);

        ((LoginWebService) mActivityCallback.getService().getService()).acceptTerms("gng.fenvenor.pt.gng",
                TPToolsUtils.getScale(context), Utils.getLanguage(), loggedUser.getAccess_token(), isOptIn ? "1" : "0").enqueue(new GNGCallback<BaseModel<UserModel>>() {
            @Override
            public void onSuccess(final BaseModel<UserModel> baseModel) {
                if ((context == null) || context.isFinishing()) {
                    return;
                }

                if (mCallback != null) {
                    LoginResponseModel loginInfo = null;
                    try {
                        // The session is read again and only its user is replaced, so the other
                        // stored fields, such as the access token, are kept.
                        loginInfo = TPSettingsUtils.getObjectFromSettings(context, "session_v2", LoginResponseModel.class);
                        loginInfo.setUser(baseModel.getData());
                    } catch (JsonSyntaxException ex) {
                        Log.e(GDPRController.class.getSimpleName(), "Error parsing local user info. " + ex.getMessage());
                    }
                    TPSettingsUtils.saveObjectToSettings(context, "session_v2", loginInfo);
                    // The fragment is notified even when the local update above failed to parse.
                    mCallback.onTermsAcceptedSuccessfully();
                }
            }


            @Override
            public void onFailure(GNGResponseError error) {
                // Dropped, as in onSuccess, once the activity has gone.
                if ((context == null) || context.isFinishing() || (mCallback == null)) {
                    return;
                }
                mCallback.onTermsFailed(error);
            }
        });
    }
}
