/*
 * Hosts the shared edit-profile settings screen inside `ProfileActivity` and routes its save and
 * country-list requests to a `ProfileEditController`. It passes itself to the controller as the
 * interface that supplies field values and receives the countries. The controller is built when
 * the fragment attaches, so it exists before either request runs.
 */
package gng.fenvenor.pt.gng.profile.edit;

import android.app.Activity;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.profile.ProfileActivity;
import gng.fenvenor.pt.gng.settings.profile.EditProfileSettingsUIFragment;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

public class ProfileEditUIFragment extends EditProfileSettingsUIFragment {

    private ProfileEditController controller;
    private ProfileActivity mActivity;

    @Override
    protected void shouldRunOnAttach(Activity activity) {
        // The cast requires the host to be a `ProfileActivity` that also implements
        // `ActivityInterface`.
        mActivity = (ProfileActivity) activity;
        activityInterface = (ActivityInterface) activity;
        controller = new ProfileEditController(mActivity, activityInterface, this);

        mActivity.setActionBarTitle(getString(R.string.settings_row_edit_profile));
        mActivity.setActionBarBack(true);
        // Resource 0 clears the action bar menu on this screen.
        activityInterface.setActionBarMenuResource(0);

        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_profile_edit));
    }


    @Override
    protected void saveProfile() {

        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        // Without a stored session there is no access token, so the save is silently skipped.
        if (session == null)
            return;

        // `mUserPic` may be null, in which case no image is sent.
        controller.edit(session.getAccess_token(), mUserPic);

    }


    @Override
    protected void requestAllCountries() {
        controller.getAllCountries();
    }

}
