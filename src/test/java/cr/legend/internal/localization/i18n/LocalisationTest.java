package cr.legend.internal.localization.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.util.Log;

import cr.legend.internal.localization.R;
import cr.legend.internal.localization.i18n.models.TPI18nResult;
import cr.legend.internal.localization.i18n.tasks.TPI18nTask;

import gng.fenvenor.pt.gng.AppTestCase;
import gng.fenvenor.pt.gng.login.LoginActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The localisation library against the stub server's GET settings: set up as the README shows, it
 * fetches its dictionary when the launcher activity is created.
 */
// Instrumented so that the library's System.currentTimeMillis() follows the clock that advance() moves.
@Config(instrumentedPackages = "cr.legend.internal.localization.i18n")
public class LocalisationTest extends AppTestCase {

    @Before
    public void forgetInstance() throws Exception {
        // The library keeps one instance per process; each test starts with a new application.
        Field instance = TPI18n.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void readmeExampleReadsRemoteStringAndSetting() {
        Application app = RuntimeEnvironment.getApplication();
        String url = server.baseUrl();

        TPI18n i18n = TPI18n.getInstance(app);
        i18n.setConfigSettings(new TPI18nSettings.Builder().setServerConfiguration(url).build());
        // the task calls all three listeners, so each must be set
        i18n.configure(3600)
                .setOnSuccessListener(result -> Log.i("i18n", "dictionary loaded"))
                .setOnFailureListener(e -> Log.w("i18n", "dictionary not loaded", e))
                .setOnCompleteListener(task -> { });
        // Attached last, once the settings and listeners are in place.
        i18n.attachApplication(app);

        launch();
        String title = i18n.getString("Hello", "welcome_title");
        // Settings take an empty default here; the stub server supplies support_email.
        String email = i18n.getSettingString("", "support_email");

        assertEquals("Welcome", title);
        assertEquals("help@shop.example", email);
    }

    @Test
    public void missingKeyFallsBackToLocalResource() {
        configure();
        launch();
        TPI18n i18n = TPI18n.getInstance(context());
        // welcome_title is served remotely and wins over the resource. news_title is not, so
        // R.string.news gives "News".
        assertEquals("Welcome", i18n.getString(R.string.news, "welcome_title"));
        assertEquals("News", i18n.getString(R.string.news, "news_title"));
    }

    /** The seed's Portuguese dictionary is empty: storing it leaves the app's own settings. */
    @Test
    @Config(qualifiers = "pt")
    public void emptyDictionaryKeepsTheStoredSession() {
        // Sign in first, so that a stored session exists before the dictionary arrives.
        signIn("ana@example.com", "ana12345");
        configure();
        launch();
        // The empty dictionary is still fetched exactly once.
        assertEquals(1, server.requestCount("GET settings"));
        assertNotNull(session());
    }

    /** A failed fetch reports its error; the dictionary is fetched again only once it is missing or expired. */
    @Test
    public void dictionaryIsFetchedWhenMissingOrExpiredAndKeptWhenAFetchFails() {
        TPI18nTask<TPI18nResult> task = configure();
        TPI18n i18n = TPI18n.getInstance(context());
        // With a count of 1, only the next settings request fails.
        server.forceFault("settings", StubServer.Fault.SERVER_ERROR, 1);
        launch();
        assertFalse(task.isSuccessful());
        assertEquals(context().getString(R.string.tpi18n_error_load_dictionariy), task.getException().getMessage());
        // With no dictionary stored, the given default is returned.
        assertEquals("Hello", i18n.getString("Hello", "welcome_title"));

        // No dictionary is stored yet, so this launch fetches again.
        launch();
        assertEquals("Welcome", i18n.getString("Hello", "welcome_title"));
        // Within the 3600 seconds given to configure, a launch fetches nothing.
        launch();
        assertEquals(2, server.requestCount("GET settings"));

        // One second past the lifetime, so the dictionary has expired.
        advance(3601 * 1000L);
        server.forceFault("settings", StubServer.Fault.SERVER_ERROR, 1);
        launch();
        // The expired dictionary is fetched again. That fetch fails, yet the old strings stay.
        assertEquals(3, server.requestCount("GET settings"));
        assertEquals("Welcome", i18n.getString("Hello", "welcome_title"));
    }

    /** The README's set-up, for the tests that do not repeat it; returns configure's task. */
    private static TPI18nTask<TPI18nResult> configure() {
        Application app = RuntimeEnvironment.getApplication();
        TPI18n i18n = TPI18n.getInstance(app);
        i18n.setConfigSettings(new TPI18nSettings.Builder().setServerConfiguration(server.baseUrl()).build());
        TPI18nTask<TPI18nResult> task = i18n.configure(3600)
                .setOnSuccessListener(result -> { })
                .setOnFailureListener(e -> { })
                .setOnCompleteListener(t -> { });
        i18n.attachApplication(app);
        return task;
    }

    /** Creates the launcher activity, which starts a fetch, and waits until the fetch has ended. */
    private static void launch() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // This relies on the library naming its download thread TPI18nDownloadThread. Under
        // another name the wait would end at once.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("TPI18nDownloadThread")));
    }
}
