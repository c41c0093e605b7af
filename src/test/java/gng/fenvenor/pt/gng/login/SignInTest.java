/*
 * Robolectric tests of LoginActivity's sign-in, sign-up and password recovery, and of server
 * errors that redirect to the terms, maintenance and login screens. Robolectric does not launch
 * started activities, so assertStarted takes the next started intent and checks its class. The
 * tests then build the target activity from that intent and, where a result matters, hand its
 * result back with receiveResult. introScreen opens LoginActivity directly on the intro,
 * loginScreen goes on to the login form, and submitLogin fills and submits it. Faults are set on
 * the server before the call they should break, and each lasts for one request.
 */
package gng.fenvenor.pt.gng.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.login.FacebookLoginActivity;
import com.facebook.login.LoginManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import gng.fenvenor.pt.gng.AppTestCase;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.login.gdpr.GDPRActivity;
import gng.fenvenor.pt.gng.login.intro.IntroUIFragment;
import gng.fenvenor.pt.gng.login.login.LoginUIFragment;
import gng.fenvenor.pt.gng.login.signup.SignupUIFragment;
import gng.fenvenor.pt.gng.main.MaintenanceActivity;
import gng.fenvenor.pt.gng.mygng.MyGNGActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Sign-in and account: from the launcher's login and sign-up screens against
 * the stub server, and the server errors that GNGCallback turns into the terms, maintenance and
 * login screens.
 */
public class SignInTest extends AppTestCase {

    @Test
    public void signInFromLauncherLandsOnHome() {
        // No intro extra is passed, so this path goes through the splash and needs the 3000 ms
        // advance to reach the intro.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        advance(3000);
        waitFor(() -> shown(activity) instanceof IntroUIFragment);
        activity.findViewById(R.id.intro_login_button).performClick();
        submitLogin(activity, "ana@example.com", "ana12345");
        assertStarted(activity, MyGNGActivity.class);
        assertEquals("ana@example.com", session().getUser().getEmail());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity activity = loginScreen();
        submitLogin(activity, "ana@example.com", "wrong-pass");
        // The toast shows the server's message text, and the wait polls because the response
        // arrives asynchronously.
        waitFor(() -> "The email or the password is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(session());
        // A failed sign-in keeps the login screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyPasswordIsRefused() {
        LoginActivity activity = loginScreen();
        submitLogin(activity, "ana@example.com", "");
        // The empty password is submitted, and the refusal comes back as a toast; no session is
        // stored.
        waitFor(() -> "The field password is required.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(session());
    }

    @Test
    public void signInWithFacebook() {
        LoginActivity activity = loginScreen();
        LoginManager.setNextLoginToken("fb-token-ana");
        activity.findViewById(R.id.login_facebook_button).performClick();
        // The Facebook button starts an activity; the test runs that activity from the same
        // intent, then passes its result code and data back as the login activity's result.
        Intent request = shadowOf(activity).getNextStartedActivity();
        Activity facebook = Robolectric.buildActivity(FacebookLoginActivity.class, request).setup().get();
        shadowOf(activity).receiveResult(request, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        assertStarted(activity, MyGNGActivity.class);
        assertEquals("ana@example.com", session().getUser().getEmail());
    }

    @Test
    public void recoverPasswordForKnownAndUnknownEmail() {
        LoginActivity activity = loginScreen();
        activity.findViewById(R.id.login_forgot_password_field).performClick();
        View panel = activity.findViewById(R.id.recover_password_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());

        setText(activity, R.id.recover_password_email, "nobody@example.com");
        activity.findViewById(R.id.recover_password_send).performClick();
        // A failed recovery leaves the panel open so the email can be corrected.
        waitFor(() -> "There is no account with this email.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The clock moves on between the two sends, so the second toast can be told from the first
        // only by its text.
        advance(1000);
        setText(activity, R.id.recover_password_email, "ana@example.com");
        activity.findViewById(R.id.recover_password_send).performClick();
        waitFor(() -> "We sent the steps to choose a new password to ana@example.com.".equals(ShadowToast.getTextOfLatestToast()));
        // A successful recovery hides the panel.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void signUpWithCountryAndBirthDate() {
        LoginActivity activity = introScreen();
        activity.findViewById(R.id.intro_signup_button).performClick();
        waitFor(() -> shown(activity) instanceof SignupUIFragment);
        ListView countries = activity.findViewById(R.id.country_list);
        // The country list is filled asynchronously, so the pickers are used only once it has an
        // adapter.
        waitFor(() -> countries.getAdapter() != null);

        activity.findViewById(R.id.address_country_selector).performClick();
        // The same list serves both pickers. Position 1 sets the address country to Spain;
        // position 0, chosen after opening the mobile prefix picker, gives the prefix "351"
        // checked at the end.
        countries.performItemClick(null, 1, 0);
        assertEquals("Spain", text(activity, R.id.address_country_value));
        activity.findViewById(R.id.signup_countrycode_mobile_field).performClick();
        countries.performItemClick(null, 0, 0);

        activity.findViewById(R.id.signup_birthdate_field).performClick();
        // The date picker is added to the platform FragmentManager by a transaction, which must
        // run before it can be found by tag.
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The month is zero-based, so 2 is March. The field shows "05/03/1990" and the stored
        // birthday is "1990-03-05".
        picker.onDayOfMonthSelected(1990, 2, 5);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals("05/03/1990", text(activity, R.id.signup_birthdate_field));

        setText(activity, R.id.signup_first_name_field, "Carla");
        setText(activity, R.id.signup_last_name_field, "Dias");
        setText(activity, R.id.signup_email_field, "carla@example.com");
        setText(activity, R.id.address_postcode_value, "28001");
        setText(activity, R.id.signup_mobile_field, "612345678");
        setText(activity, R.id.signup_password_field, "carla123");
        setText(activity, R.id.signup_confirm_password_field, "carla123");
        activity.findViewById(R.id.signup_female_option).performClick();
        activity.findViewById(R.id.signup_button).performClick();

        // The user checked below comes from the stored session after sign-up.
        assertStarted(activity, MyGNGActivity.class);
        UserModel user = session().getUser();
        assertEquals("carla@example.com", user.getEmail());
        assertEquals("1990-03-05", user.getBirthday());
        assertEquals("Spain", user.getCountry().getName());
        assertEquals("351", user.getMobilePrefix());
        assertEquals("612345678", user.getPhone());
    }

    @Test
    public void signUpRules() {
        LoginActivity activity = introScreen();
        activity.findViewById(R.id.intro_signup_button).performClick();
        waitFor(() -> shown(activity) instanceof SignupUIFragment);
        setText(activity, R.id.signup_first_name_field, "Eva");
        setText(activity, R.id.signup_last_name_field, "Faria");
        setText(activity, R.id.signup_email_field, "eva@pending.example");
        setText(activity, R.id.signup_password_field, "eva12345");
        setText(activity, R.id.signup_confirm_password_field, "eva1234");
        activity.findViewById(R.id.signup_button).performClick();
        // The mismatch is caught before any request, so the server saw no user creation.
        assertEquals(activity.getString(R.string.signup_password_confirm_different), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount("POST users"));

        advance(1000);
        setText(activity, R.id.signup_confirm_password_field, "eva12345");
        // This email's account needs validation, so sign-up returns to the intro with a warning
        // and stores no session.
        activity.findViewById(R.id.signup_button).performClick();
        waitFor(() -> shown(activity) instanceof IntroUIFragment);
        assertEquals(activity.getString(R.string.signup_account_needs_validation_warning), ShadowToast.getTextOfLatestToast());
        assertNull(session());
    }

    @Test
    public void termsAcceptedAtSignInGoesOn() {
        LoginActivity activity = loginScreen();
        submitLogin(activity, "bruno@example.com", "bruno123");
        // Signing in as this user opens the terms screen in its sign-in mode.
        GDPRActivity gdpr = gdprFor(activity);
        scrollToBottom(gdpr);
        // The box sends privacy_policy_terms_compliance, and says so.
        assertEquals("I accept the privacy policy and the terms", text(gdpr, R.id.conditions_item_accept));
        ((CheckBox) gdpr.findViewById(R.id.conditions_item_accept)).setChecked(true);
        gdpr.findViewById(R.id.accept_button).performClick();
        // Accepting finishes the terms screen after the server answers, so the test polls for it.
        waitFor(gdpr::isFinishing);
        // The stored session is updated with the acceptance.
        assertTrue(session().getUser().isPrivacyPolicyTermsComplianceAccepted());
        // Handing the terms screen's result back is what lets the login activity continue to the
        // home screen.
        shadowOf(activity).receiveResult(gdpr.getIntent(), shadowOf(gdpr).getResultCode(), shadowOf(gdpr).getResultIntent());
        assertStarted(activity, MyGNGActivity.class);
    }

    @Test
    public void termsDeclinedAtSignInSignsOut() {
        LoginActivity activity = loginScreen();
        submitLogin(activity, "bruno@example.com", "bruno123");
        GDPRActivity gdpr = gdprFor(activity);
        // Going back declines, and the returned result signs the user out and shows the intro.
        gdpr.onBackPressed();
        assertTrue(gdpr.isFinishing());
        shadowOf(activity).receiveResult(gdpr.getIntent(), shadowOf(gdpr).getResultCode(), shadowOf(gdpr).getResultIntent());
        assertTrue(shown(activity) instanceof IntroUIFragment);
        assertNull(session());
    }

    @Test
    public void termsErrorOpensTermsScreenWhereDecliningSignsOut() {
        // The user signs in first, so the home screen has a session whose request can fail.
        signIn("bruno@example.com", "bruno123");
        server.forceFault("GET users/me/vouchers", StubServer.Fault.TERMS_NOT_ACCEPTED, 1);
        // The activity manager is made to report MyGNGActivity as the top activity of the only
        // running task, so the error arrives while the home screen is on top.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(context(), MyGNGActivity.class);
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        MyGNGActivity home = Robolectric.buildActivity(MyGNGActivity.class).setup().get();
        // The terms screen is opened with the page type for an API error rather than the sign-in
        // type.
        Intent intent = assertStarted(home, GDPRActivity.class);
        assertEquals(GDPRActivity.PAGE_TYPE_API_ERROR, intent.getStringExtra(GDPRActivity.EXTRA_PAGE_TYPE));

        GDPRActivity gdpr = Robolectric.buildActivity(GDPRActivity.class, intent).setup().get();
        // On this page, going back asks first; the negative button signs out and closes the
        // screen.
        gdpr.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(gdpr::isFinishing);
        assertNull(session());
    }

    @Test
    public void maintenanceShowsServerText() {
        LoginActivity activity = loginScreen();
        // The fault is set after the login screen is open, so only the sign-in request fails.
        server.forceFault("POST sessions", StubServer.Fault.MAINTENANCE, 1);
        submitLogin(activity, "ana@example.com", "ana12345");
        Intent intent = assertStarted(activity, MaintenanceActivity.class);
        MaintenanceActivity maintenance = Robolectric.buildActivity(MaintenanceActivity.class, intent).setup().get();
        // The warning joins the server's title and message on two lines.
        assertEquals("We'll be back soon\nThe shop is under maintenance.", text(maintenance, R.id.warning));
    }

    @Test
    public void expiredSessionGoesBackToLogin() {
        signIn("ana@example.com", "ana12345");
        server.forceFault("GET users/me/vouchers", StubServer.Fault.SESSION_EXPIRED, 1);
        MyGNGActivity home = Robolectric.buildActivity(MyGNGActivity.class).setup().get();
        // An expired session clears the stored session and sends the user to LoginActivity.
        Intent intent = assertStarted(home, LoginActivity.class);
        assertNull(session());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The started intent opens LoginActivity on the login form, not the intro.
        assertTrue(shown(login) instanceof LoginUIFragment);
    }

    // ---- helpers ----

    private static LoginActivity introScreen() {
        // The intro extra makes LoginActivity show the intro right after setup, with no splash or
        // clock advance.
        Intent intent = new Intent(context(), LoginActivity.class).putExtra(LoginActivity.LOGIN_ACTIVITY_INTRO, true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertTrue(shown(activity) instanceof IntroUIFragment);
        return activity;
    }

    private static LoginActivity loginScreen() {
        LoginActivity activity = introScreen();
        activity.findViewById(R.id.intro_login_button).performClick();
        // The login button switches the fragment synchronously, so no wait is needed.
        assertTrue(shown(activity) instanceof LoginUIFragment);
        return activity;
    }

    private static void submitLogin(LoginActivity activity, String email, String password) {
        // Asserting the login form first ensures the field ids below belong to it.
        assertTrue(shown(activity) instanceof LoginUIFragment);
        setText(activity, R.id.login_email_field, email);
        setText(activity, R.id.login_password_field, password);
        activity.findViewById(R.id.login_button).performClick();
    }

    private static GDPRActivity gdprFor(LoginActivity activity) {
        // Sign-in hands control to the terms screen through the started intent, which must carry
        // the sign-in page type.
        Intent intent = assertStarted(activity, GDPRActivity.class);
        assertEquals(GDPRActivity.PAGE_TYPE_LOGIN, intent.getStringExtra(GDPRActivity.EXTRA_PAGE_TYPE));
        return Robolectric.buildActivity(GDPRActivity.class, intent).setup().get();
    }

    /** The terms page loads and is read to its end, which enables the accept button. */
    private static void scrollToBottom(GDPRActivity gdpr) {
        WebView web = gdpr.findViewById(R.id.web_layout);
        // The shadow WebView does not finish loading pages by itself, so the test calls the
        // client's onPageFinished with the last loaded URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The clock advance lets pending work run before the accept button's state is checked.
        advance(1000);
        assertTrue(gdpr.findViewById(R.id.accept_button).isEnabled());
    }

    private static Intent assertStarted(Activity activity, Class<?> screen) {
        // Starts can follow an asynchronous response, so the helper waits by peeking, which leaves
        // the intent queued. getNextStartedActivity then consumes it, so repeated calls see starts
        // in order.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
