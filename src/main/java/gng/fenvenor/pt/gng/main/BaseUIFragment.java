package gng.fenvenor.pt.gng.main;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.squareup.otto.Subscribe;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.login.LoginActivity;
import gng.fenvenor.pt.gng.login.gdpr.GDPRActivity;
import gng.fenvenor.pt.gng.utils.OttoBus;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

/**
 * Base fragment that implements the basic UI and Controller interface {@link BaseControllerInterface}
 *
 * To override this BaseUIFragment you should call the Super methods on
 * {@link #onCreate(Bundle)} , {@link #onResume()} and {@link #onPause()}.
 *
 * The following events are handled by default through the Otto bus:
 *
 * - {@link #mSessionTokenExpiredEvent} for the session expired error
 * - {@link #mServerUnderMaintenanceEvent} for the server under maintenance error
 * - {@link #mShowTermsAndConditionsEvent} for the terms and conditions not accepted error
 */
public class BaseUIFragment extends Fragment implements BaseControllerInterface {

    /**
     * Also used as the log tag by the maintenance subscriber, since this inside an anonymous
     * Object refers to the subscriber, not the fragment.
     */
    private final static String TAG = "BaseUIFragment";

    // Views for the ViewFlipper (do not change these)
    protected View loading;
    /**
     * Each layout must sit in mRootView at the child index the show methods use: loading 0, error
     * data 1, error login 2, error network 3, data 4.
     */
    protected View errorLayout;
    protected View errorLoginLayout;
    protected View errorNetworkLayout;
    protected View dataLayout;

    /**
     * The root view of this fragment
     */
    protected ViewFlipper mRootView;

    /**
     * Subscribers are built here, before onResume registers them; registering a null field there
     * would not reach any of these handlers.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Otto finds handlers by the @Subscribe annotation on the registered object, so each
        // handler lives in its own anonymous object that onResume and onPause register and
        // unregister independently.
        mSessionTokenExpiredEvent = new Object(){
            @Subscribe
            public void onSessionTokenExpired(SessionTokenExpiredEvent event){

                // close his facebook session (destroy token and authThings)
                LoginManager.getInstance().logOut();

                // send to the system that this user it's logged out
                TPSettingsUtils.saveObjectToSettings(getContext(), "session_v2", null);

                // sending this event to analytics
                AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_session), getString(R.string.analytics_event_action_expired));

                // Change for the Login activity
                Intent intent = new Intent(getContext(), LoginActivity.class);

                // Flags LoginActivity to open on its intro state.
                intent.putExtra("LoginActivity:Intro", true);

                // Mark that a new login is required
                intent.putExtra("CHECKOUT_REQUIRED_LOGIN_KEY", true);

                // This will destroy all activities that are open
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // NEW_TASK with CLEAR_TASK wipes the back stack, so Back cannot return to screens
                // that assumed a valid session.
                startActivity(intent);
            }
        };

        // Receive the Event and change the Activity
        mServerUnderMaintenanceEvent = new Object() {

            @Subscribe
            public void onServerUnderMaintenance(ServerUnderMaintenanceEvent event) {
                Log.e(TAG, "Server is under maintenance! " + event.getMessage());

                // Here this is the anonymous subscriber, not the fragment, which is the object
                // that was registered.
                OttoBus.getInstance().unregister(this); // Unregister Servier Under Maintenance
                // onPause checks this field for null, so the subscriber is not unregistered a
                // second time after this handler has already removed it.
                mServerUnderMaintenanceEvent = null; // Null the event callback so it cannot be unregistered again

                Intent intent = new Intent(getContext(), MaintenanceActivity.class);
                intent.putExtra(MaintenanceActivity.BUNDLE_WARNING_TEXT, event.getMessage());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
                // Finishing the host activity as well keeps it from lingering behind the
                // maintenance screen even if the flags above leave it alive.
                getActivity().finish();
            }
        };

        // Receive the Event and show the terms and conditions
        mShowTermsAndConditionsEvent = new Object(){
            @Subscribe
            public void onShowTermsAndConditions(ShowTermsAndConditionsEvent event){
                // getRunningTasks only reports this app's own tasks on newer Android versions,
                // which is enough to see whether GDPRActivity is already on top.
                ActivityManager am = (ActivityManager) getContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

                if(am != null){
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                    // With no task info the GDPR screen is not opened at all.
                    if(taskInfo != null && taskInfo.size() > 0){
                        ComponentName componentInfo = taskInfo.get(0).topActivity;

                        // the GDPR activity is not on top thus send the events
                        if(!componentInfo.getClassName().equals(GDPRActivity.class.getName())){
                            // Prepare the gdpr activity with the event
                            Intent gdprActivity = new Intent(getContext(), GDPRActivity.class);
                            Bundle mBundle = new Bundle();

                            // Clearing the task means the user has to get through the terms screen
                            // before returning to any earlier screen.
                            gdprActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            mBundle.putString("EXTRA_BUTTON_TEXT", getString((R.string.accept_and_sign_in)));
                            // Tells GDPRActivity that it was opened by an API error, not by the
                            // normal sign up flow.
                            mBundle.putString("EXTRA_PAGE_TYPE", "PageApiError");
                            gdprActivity.putExtras(mBundle);

                            startActivity(gdprActivity);
                        }
                    }
                }
            }
        };
    }

    /**
     * Subscribers are active only while the fragment is resumed, so events posted while it is
     * paused are not handled by it.
     */
    @Override
    public void onResume() {
        // Registering a null subscriber would fail, so the maintenance subscriber, which nulls
        // itself after firing, relies on being fired only once per fragment.
        super.onResume();

        // Register SessionExpired Events
        OttoBus.getInstance().register(mSessionTokenExpiredEvent);

        // Register Servier Under Maintenance
        OttoBus.getInstance().register(mServerUnderMaintenanceEvent);

        // Register Show Terms And Conditions
        OttoBus.getInstance().register(mShowTermsAndConditionsEvent);
    }

    /**
     * Every register in onResume needs a matching unregister here, or the bus keeps a reference to
     * the paused fragment.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Remove SessionExpired Events
        OttoBus.getInstance().unregister(mSessionTokenExpiredEvent);

        // Remove Servier Under Maintenance
        if (mServerUnderMaintenanceEvent != null) {
            // Skipped after the maintenance handler has already unregistered itself and cleared
            // the field.
            OttoBus.getInstance().unregister(mServerUnderMaintenanceEvent);
        }

        // Unregister Show Terms And Conditions
        if (mShowTermsAndConditionsEvent != null) {
            OttoBus.getInstance().unregister(mShowTermsAndConditionsEvent);
        }
    }

    /**
     * Presents the loading view for the current state
     */
    @Override
    public void showLoading() {
        // Makes the flipper visible in case it was hidden before switching children.
        mRootView.setVisibility(View.VISIBLE);
        // Index 0 is the loading child, the same view looked up by R.id.loading below.
        mRootView.setDisplayedChild(0);

        //Get ViewGroup
        ViewGroup loadingViewGroup = mRootView.findViewById(R.id.loading);

        //Get animation from first child of ViewGroup
        AnimationDrawable loadingAnimation = (AnimationDrawable)(loadingViewGroup.getChildAt(0)).getBackground();

        //Start animation
        loadingAnimation.start();
    }

    /**
     * Presents the error data view for the current state
     */
    @Override
    public void showErrorData() {
        mRootView.setVisibility(View.VISIBLE);
        mRootView.setDisplayedChild(1);
    }

    /**
     * Presents the error login view for the current state
     */
    @Override
    public void showErrorLogin() {
        mRootView.setVisibility(View.VISIBLE);
        mRootView.setDisplayedChild(2);
    }


    /**
     * Presents the error network view for the current state
     */
    @Override
    public void showErrorNetwork() {
        mRootView.setVisibility(View.VISIBLE);
        mRootView.setDisplayedChild(3);
    }

    /**
     * Presents the data view for the current state
     */
    @Override
    public void showData() {
        mRootView.setVisibility(View.VISIBLE);
        mRootView.setDisplayedChild(4);
    }

    @Override
    public void processError(ERROR error) {
        // An unlisted ERROR value falls through and leaves the view unchanged.
        switch (error){
            case ERROR_DATA: showErrorData(); break;
            case ERROR_LOGIN: showErrorLogin(); break;
            case ERROR_NETWORK: showErrorNetwork(); break;
            // Generic errors reuse the data error screen because there is no separate generic
            // layout.
            case ERROR_GENERIC: showErrorData(); break;
        }
    }

    /**
     * Callback for Session expired event from Otto BUS
     */
    private Object mSessionTokenExpiredEvent;

    /**
     * Callback for Server under Maintenance event from Otto Bus
     */
    private Object mServerUnderMaintenanceEvent;

    /**
     * Callback for Terms and Conditions event from Otto Bus
     */
    private Object mShowTermsAndConditionsEvent;

}
