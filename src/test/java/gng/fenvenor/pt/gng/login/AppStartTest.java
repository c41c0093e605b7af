/*
 * Robolectric tests of LoginActivity's start from the launcher: the splash is shown first, asks
 * the server for its status, and moves to the intro only after the clock is advanced 3000 ms. That
 * advance holds even when the status call fails. A guest session saved in settings beforehand must
 * still be there after reaching the intro. Native graphics mode is on so the screenshots are real
 * renders.
 */
package gng.fenvenor.pt.gng.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import gng.fenvenor.pt.gng.AppTestCase;
import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.DiscoverWebService;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.login.intro.IntroUIFragment;
import gng.fenvenor.pt.gng.login.splash.SplashFragment;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import stubserver.StubServer;

/**
 * The app's start (README's start command): the launcher shows the splash, which asks the server
 * for its status, then the intro with its skip, login and sign-up buttons. Each screen is written
 * to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestCase {

    @Test
    public void splashAsksStatusThenShowsIntro() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(shown(activity) instanceof SplashFragment);
        screenshot(activity, "1-splash");

        // Waits for exactly one status request before the clock is moved, so the splash has asked
        // before it is allowed to move on.
        waitFor(() -> server.requestCount("GET status") == 1);
        // The splash moves on only after the scheduler clock advances, so this 3000 ms step is
        // what lets the intro appear.
        advance(3000);
        waitFor(() -> shown(activity) instanceof IntroUIFragment);
        screenshot(activity, "2-intro");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.intro_skip_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.intro_login_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.intro_signup_button).getVisibility());
    }

    @Test
    public void failedStatusStillGoesOnToIntro() {
        // The server fails the next status call only, with a server error.
        server.forceFault("status", StubServer.Fault.SERVER_ERROR, 1);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        advance(3000);
        waitFor(() -> shown(activity) instanceof IntroUIFragment);
    }

    @Test
    public void storedGuestSessionGoesToIntroAndStays() throws IOException {
        // Gets a guest login from the server through a synchronous call and saves it under
        // "session_v2", so LoginActivity finds it at start.
        LoginResponseModel guest = GNGApplication.restAdapter.create(DiscoverWebService.class)
                .anonymousLogin("1", "en", Globals.BUNDLE, "user", Globals.PLATFORM_ID).execute().body().getData();
        TPSettingsUtils.saveObjectToSettings(context(), "session_v2", guest);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        advance(3000);
        waitFor(() -> shown(activity) instanceof IntroUIFragment);
        // The token is unchanged, so the start neither cleared the guest session nor replaced it.
        assertEquals(guest.getAccess_token(), session().getAccess_token());
    }
}
