package gng.fenvenor.pt.gng.login.splash;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonSyntaxException;

import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.login.LoginActivity;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.main.WebService;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

/**
 * The Splash screen Fragment is shown at the time the application is started and is responsible to:
 * Make sure the API server is working
 */

public class SplashFragment extends BaseUIFragment implements SplashView {

    private LoginActivity mActivity;

    public static SplashFragment newInstance(){
        return new SplashFragment();
    }

    private static final int MSG_CONTINUE = 1234;
    private static final long DELAY = 3000;
    private static final String FRAG_TAG = "SplashFragment";

    private boolean hasAPIStatus;

    /**
     * Handler used to delay loading process
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both conditions must hold: the delay has elapsed and a status answer (good or
            // failed) has arrived. If the timer fires first, the status callback reposts the
            // message to advance.
            if (msg.what == MSG_CONTINUE && hasAPIStatus) {
                finishSplash(); // This will execute after the starting delay
            }
            // Consumes every message, including unknown ones, so none falls through to a default
            // handler.
            return true;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set the layout
        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assumes the host is always a LoginActivity; any other host throws ClassCastException
        // here.
        mActivity = (LoginActivity) getActivity();

        // A new Retrofit proxy is built per fragment from the shared application adapter.
        SplashService splashService = GNGApplication.restAdapter.create(SplashService.class);
        WebService<SplashService> mService = new WebService<>(splashService);

        Context context = getContext();
        // The request starts once per activity creation, so a recreated activity checks the status
        // again.
        SplashController mController= new SplashController(context, mService, this);

        // Start checking the server status
        mController.getAPIStatus();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start countdown to stay in this screen (minimum)
        if (!mHandler.hasMessages(MSG_CONTINUE)) {
            mHandler.sendEmptyMessageDelayed(MSG_CONTINUE, DELAY);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the timer so the splash never navigates while paused; onResume restarts it.
        mHandler.removeMessages(MSG_CONTINUE);
    }

    @Override
    public void onAPIStatusReceived(boolean isResult) {
        Log.i(FRAG_TAG, "API status is good. Let's go!");
        // A good status only sets the flag; the boolean value passed in is not used to decide
        // navigation.
        hasAPIStatus = true;

        // Try to advance from this screen if the timeout has finished
        if (!mHandler.hasMessages(MSG_CONTINUE) && isResumed()) {
            mHandler.sendEmptyMessage(MSG_CONTINUE);
        }
    }

    @Override
    public void onAPIStatusFailure() {
        Log.w(FRAG_TAG, "Checking API status has failed!");
        // Failure is treated like success so the app never stays stuck on the splash screen.
        hasAPIStatus = true;

        // Try to advance from this screen if the timeout has finished
        if (!mHandler.hasMessages(MSG_CONTINUE) && isResumed()) {
            mHandler.sendEmptyMessage(MSG_CONTINUE);
        }
    }

    /**
     * Finish loading after the splash delay.
     * Opens the intro if no user is logged in, asks the logged user to accept the terms if he
     * hasn't yet, otherwise starts the app.
     */
    private void finishSplash() {
        // Check if the fragment is actually added to the activity BEFORE advancing
        if (!isAdded()) {
            // A late message after detach would otherwise call into a null or stale activity.
            return;
        }
        // Get current logged user (if has none this will be null)
        LoginResponseModel response = null;
        try {
            // A stored session that cannot be parsed is logged and treated as no user, sending the
            // user to the intro.
            response = TPSettingsUtils.getObjectFromSettings(getActivity(), "session_v2", LoginResponseModel.class);
        } catch (JsonSyntaxException e) {
            Log.e(FRAG_TAG, "Error parsing local user info. " + e.getMessage());
        }
        if (response == null || response.getUser() == null) {
            // Move to Intro fragment if we have no user logged in (a guest session has none)
            mActivity.openFragment(Globals.FRAGMENT.FRAGMENT_INTRO.ordinal(), false);
        } else if (!response.getUser().isPrivacyPolicyTermsComplianceAccepted()) {
            // A logged user who has not accepted the privacy terms must do so before the app
            // starts.
            mActivity.acceptTerms();
        } else {
            mActivity.initApp();
        }
    }

}
