/*
 * Drives the login screen: an email and password form, a Facebook button, a sign-up link and a
 * slide-up password recovery panel, all inside the ViewFlipper root. onAttach creates a
 * LoginController with the host activity as both context and navigation callback and this fragment
 * as UI callback; the click listeners built in onCreateView forward to it. While the recovery
 * panel is visible, the email and Facebook login buttons do nothing. The controller reports a
 * successful recovery through recoverSuccessResponse, which shows the server message and closes
 * the panel.
 */
package gng.fenvenor.pt.gng.login.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.login.LoginActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.utils.DebouncedOnClickListener;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

/**
 * A {@link BaseUIFragment} subclass to display the center account panel that
 * will allow the user to login in the app
 */
public class LoginUIFragment extends BaseUIFragment implements LoginControllerInterface {
    private LoginActivity mActivity;

    /**
     * Created in onAttach, which runs before onCreateView, so it exists by the time any listener
     * fires.
     */
    private LoginController controller;
    private View.OnClickListener loginButtonListener;
    private View.OnClickListener signUpButtonListener;
    private View.OnClickListener forgotPasswordButtonListener;
    private View.OnClickListener facebookLoginButtonListener;
    /**
     * Its click listener is set each time the recovery panel opens and removed when the panel
     * closes, so sending only works while the panel is open.
     */
    private TextView recoverPasswordConfirm;

    //fields
    private EditText emailField;
    private EditText passwordField;
    private EditText recoverPasswordEmail;
    private RelativeLayout recoverPasswordPanel;


    public static LoginUIFragment newInstance() {
        return new LoginUIFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is inherited from BaseUIFragment; the layout root must be a ViewFlipper or
        // this cast throws.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_login, container, false);

        //toolbar
        ImageView arrowImage = mRootView.findViewById(R.id.back_login_fragment);

        //center panel
        TextView signUpField = mRootView.findViewById(R.id.login_signup_field);
        TextView forgotPasswordField = mRootView.findViewById(R.id.login_forgot_password_field);
        Button loginButton = mRootView.findViewById(R.id.login_button);
        emailField = mRootView.findViewById(R.id.login_email_field);
        passwordField = mRootView.findViewById(R.id.login_password_field);
        Button facebookLoginButton = mRootView.findViewById(R.id.login_facebook_button);

        //recover password
        recoverPasswordEmail = mRootView.findViewById(R.id.recover_password_email);
        recoverPasswordConfirm = mRootView.findViewById(R.id.recover_password_send);
        recoverPasswordPanel = mRootView.findViewById(R.id.recover_password_panel);
        ImageView closeRecoverPanel = mRootView.findViewById(R.id.close_recover_panel);


        // The back arrow delegates to the activity's back handling.
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });


        // The close icon hides the recovery panel through the same path used after a successful
        // recovery.
        closeRecoverPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRecoverPasswordButton();
            }
        });


        // Records a registration analytics event before asking the controller to open sign-up.
        signUpButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //register analytics
                AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_session),
                        getString(R.string.analytics_event_action_registration),
                        getString(R.string.analytics_event_label_registration));

                controller.signUp();
            }
        };


        facebookLoginButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //if the recover password panel is shown, the login is blocked
                if (recoverPasswordPanel.getVisibility() != View.VISIBLE) {
                    //register analytics
                    AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_session),
                            getString(R.string.analytics_event_action_login),
                            getString(R.string.analytics_event_label_login_facebook));
                    // Reached only when the recovery panel is not VISIBLE; GONE and INVISIBLE both
                    // let the Facebook login go ahead.
                    controller.facebookLogin();
                }
            }
        };


        forgotPasswordButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecoverPasswordPanel();
            }
        };


        loginButtonListener = new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                //if the recover password panel is shown, the login is blocked
                if (recoverPasswordPanel.getVisibility() != View.VISIBLE) {
                    //register analytics
                    AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_session),
                            getString(R.string.analytics_event_action_login),
                            getString(R.string.analytics_event_label_login_custom));

                    // A session saved by an earlier login under session_v2 supplies its access
                    // token as the third argument; with no stored session, null is sent instead.
                    // Email and password are passed as typed, without trimming.
                    LoginResponseModel data = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
                    if (data != null) {
                        controller.login(getUsername(), getPassword(), data.getAccess_token());
                    } else {
                        controller.login(getUsername(), getPassword(), null);
                    }
                }
            }
        };


        //set listeners
        signUpField.setOnClickListener(signUpButtonListener);
        forgotPasswordField.setOnClickListener(forgotPasswordButtonListener);
        loginButton.setOnClickListener(loginButtonListener);
        facebookLoginButton.setOnClickListener(facebookLoginButtonListener);

        showData();

        //register analytics
        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_login));

        return mRootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a LoginActivity. It is passed twice because LoginController takes it
        // both as the context and as the ActivityInterface whose service and navigation it uses.
        mActivity = (LoginActivity) activity;
        controller = new LoginController(mActivity, mActivity, this);
    }


    @Override
    public void onDestroyView() {
        signUpButtonListener = null;
        forgotPasswordButtonListener = null;
        loginButtonListener = null;
        facebookLoginButtonListener = null;
        // Hides the keyboard for whichever view holds focus; when the view is already gone, null
        // is passed instead.
        Utils.hideKeyboard(getContext(), getView() != null ? getView().getRootView().findFocus() : null);
        super.onDestroyView();
    }

    private String getUsername() {
        // Returned untrimmed, unlike the recovery email, so surrounding spaces reach the server.
        return emailField.getText().toString();
    }

    private String getPassword() {
        return passwordField.getText().toString();
    }


    public LoginController getController() {
        return controller;
    }


    /**
     * Opens the recover password panel
     */
    private void openRecoverPasswordPanel() {
        // The panel is made visible before the slide-in starts so the animation has something to
        // show; this VISIBLE state is also what blocks the login buttons.
        recoverPasswordPanel.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp)
                .duration(500)
                .interpolate(new DecelerateInterpolator())
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Runs after the 500 ms slide-in, hiding the keyboard and recording the
                        // recovery screen view.
                        Utils.hideKeyboard(getContext(), getView() != null ? getView().getRootView().findFocus() : null);
                        //register analytics
                        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_recover_password));
                    }
                })
                .playOn(recoverPasswordPanel);

        // A new listener replaces the previous one on each opening. It sends the trimmed email, so
        // leading and trailing spaces are dropped before the request.
        recoverPasswordConfirm.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                String email = recoverPasswordEmail.getText().toString().trim();
                //register analytics
                AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_session),
                        getString(R.string.analytics_event_action_recover),
                        getString(R.string.analytics_event_label_email));
                controller.recoverPassword(email);
            }
        });
    }


    /**
     * Close the recover password panel
     */
    private void closeRecoverPasswordButton() {
        // Removing the listener first stops a send while the panel closes; the email field is also
        // emptied.
        recoverPasswordConfirm.setOnClickListener(null);
        recoverPasswordEmail.setText("");
        // Visibility is set to GONE before the slide-out starts, so the login buttons unblock at
        // once; the end listener sets GONE again.
        recoverPasswordPanel.setVisibility(View.GONE);
        YoYo.with(Techniques.SlideOutDown)
                .duration(500)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        recoverPasswordPanel.setVisibility(View.GONE);
                    }
                })
                .interpolate(new DecelerateInterpolator())
                .playOn(recoverPasswordPanel);
    }


    @Override
    public void recoverSuccessResponse(RecoverResponseModel response) {
        // Shows the server's message for the recovery request, then closes the panel, which also
        // clears the typed email.
        Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
        closeRecoverPasswordButton();
    }
}
