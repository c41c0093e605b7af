/*
 * Runs the profile's network requests: it loads fresh user info, loads notifications and creates
 * wishlists, each through the ProfileWebService the host exposes via getService(). The two loaders
 * first read the saved session under "session_v2" and stop with showErrorLogin when the session or
 * its user is missing. Replies reach the ProfileView callback asynchronously, and success handlers
 * drop the result once the activity is finishing. A user-info failure goes to the view along with
 * cached counters, and other failures show a toast.
 */
package gng.fenvenor.pt.gng.profile;

import android.text.TextUtils;
import android.widget.Toast;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Notification;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.database.Wishlist;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;
import retrofit2.Call;

public class ProfileController {

    private ProfileView mCallback;
    private ActivityInterface mActivityCallback;
    /**
     * Serves as the Context for settings, screen scale and toasts. It is checked with isFinishing
     * before results are delivered.
     */
    private ProfileActivity mActivity;

    public ProfileController(ProfileActivity activity, ActivityInterface callbackActivity, ProfileView callbackProfile) {
        mActivity = activity;
        mCallback = callbackProfile;
        mActivityCallback = callbackActivity;
    }


    public void loadUpdatedUserInfo() {

        // No request is sent without a stored session that has a user.
        final LoginResponseModel loginInfo = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        if (loginInfo == null || loginInfo.getUser() == null) {
            mCallback.showErrorLogin();
            return;
        }

        // The cast relies on the host's service wrapping ProfileWebService, as ProfileActivity's
        // does.
        Call<BaseModel<UserModel>> call = ((ProfileWebService) mActivityCallback.getService().getService()).getUserInfo("gng.fenvenor.pt.gng",
                TPToolsUtils.getScale(mActivity), Utils.getLanguage(), loginInfo.getAccess_token(), "profile");

        call.enqueue(new GNGCallback<BaseModel<UserModel>>() {
            @Override
            public void onSuccess(BaseModel<UserModel> response) {
                // The request can outlive the screen, so a late result is ignored once the
                // activity is finishing or the response is null.
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null && response != null) {
                    UserModel user = response.getData();
                    mCallback.onUserReceived(user);
                    mCallback.refreshCounters(user);

                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                mCallback.processError(error.getMappedError());
                // Counters are refreshed even on failure, using the user saved with the session,
                // so the view shows the last known values.
                mCallback.refreshCounters(loginInfo.getUser());
            }
        });
    }

    public void createNewWishlist(String name, String accessToken) {

        // Unlike the loaders, this makes no session check. The access token is whatever the caller
        // passes.
        Call<BaseModel<Wishlist>> call = ((ProfileWebService) mActivityCallback.getService().getService()).createNewWishlist("gng.fenvenor.pt.gng",
                TPToolsUtils.getScale(mActivity), Utils.getLanguage(), name, accessToken);

        call.enqueue(new GNGCallback<BaseModel<Wishlist>>() {
            @Override
            public void onSuccess(BaseModel<Wishlist> response) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.wishlistCreated(response.getData());
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                showError(error);
            }
        });
    }

    public void loadNotifications() {

        // Same session guard as loadUpdatedUserInfo. Without a stored user the view gets
        // showErrorLogin and no request is made.
        final LoginResponseModel loginInfo = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        if (loginInfo == null || loginInfo.getUser() == null) {
            mCallback.showErrorLogin();
            return;
        }

        Call<BaseModel<List<Notification>>> call = ((ProfileWebService) mActivityCallback.getService()
                .getService()).getNotifications(
                        "gng.fenvenor.pt.gng",
                        TPToolsUtils.getScale(mActivity),
                        Utils.getLanguage(),
                        loginInfo.getAccess_token(),
                        "cover,brand");

        call.enqueue(new GNGCallback<BaseModel<List<Notification>>>() {
            @Override
            public void onSuccess(BaseModel<List<Notification>> response) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    // The delivered list is exactly response.getData(), with no filtering here.
                    mCallback.setNotifications(response.getData());
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                showError(error);
            }
        });

    }

    /**
     * Prefers the server's own message. When the error object is missing or its message is empty,
     * the generic server-error string is shown instead.
     */
    private void showError(GNGResponseError error) {
        if (error.getError() != null && !TextUtils.isEmpty(error.getError().getMessage())) {
            Toast.makeText(mActivity, error.getError().getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_server_error), Toast.LENGTH_LONG).show();
        }
    }
}
