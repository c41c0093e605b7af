package gng.fenvenor.pt.gng;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gng.fenvenor.pt.gng.discover.DiscoverActivity;
import gng.fenvenor.pt.gng.discover.brands.BrandItemModel;
import gng.fenvenor.pt.gng.discover.brands.BrandModel;
import gng.fenvenor.pt.gng.discover.brands.BrandsUIFragment;
import gng.fenvenor.pt.gng.login.LoginWebService;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.profile.ProfileActivity;
import gng.fenvenor.pt.gng.shopping.ShoppingWebService;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import pt.fenvenor.utilsminimal.TPSettingsUtils;
import stubserver.StubServer;

/**
 * Base of the app's tests: one stub API server for the test JVM, pointed at through the
 * "gng.api.url" setting that GNGApplication reads, with its seed data restored before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Shared by every test class in the JVM; it is started once and only reset between tests.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        // @BeforeClass runs once per test class, so the null check keeps a single server for the
        // whole run rather than one per class.
        if (server == null) {
            server = StubServer.start();
        }
        // Set before any test builds its application, so every test's application reads this
        // server's base URL.
        System.setProperty("gng.api.url", server.baseUrl());
    }

    @Before
    public void resetServer() {
        // Restores the seed data and the request counts, so the counts a test asserts start from
        // this test alone.
        server.reset();
    }

    /** Lets the requests still on their way end before the next test resets the server's counts. */
    @After
    public void letRequestsEnd() {
        // Without this, a reply from this test could land after the next test's reset and change
        // its counts.
        settle();
    }

    /**
     * Drops the animations an earlier test left running: their frame messages went with its
     * looper, and while they stay listed no new animation gets frames.
     */
    @Before
    public void clearAnimations() {
        ValueAnimator.clearAllAnimations();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, and the replies the stub server sends to it, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 30 seconds of wall-clock time, not looper time, because the replies come
        // from real HTTP threads.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling before the check runs the messages already posted. A condition that is
            // already true still returns after one pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once 30 seconds have gone by without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Gives the HTTP threads time to post their replies before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on, firing the delayed messages due in that time. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until no API request is on its way and the main looper has handled every reply. */
    protected static void settle() {
        // Only calls made through this client are counted. The cast holds only while the adapter's
        // call factory is an OkHttpClient.
        Dispatcher calls = ((OkHttpClient) GNGApplication.restAdapter.callFactory()).dispatcher();
        // Loops because handling a reply on the main looper can start another request. It stops
        // only after a pass that leaves none running.
        do {
            waitFor(() -> calls.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() > 0);
    }

    /** Logs in through the stub server's POST sessions and stores the session as the app does. */
    protected static LoginResponseModel signIn(String email, String password) {
        try {
            // Runs synchronously on the test thread, outside the main looper.
            LoginResponseModel session = GNGApplication.restAdapter.create(LoginWebService.class)
                    .login(null, "en", null, email, password, Globals.PLATFORM_ID, Globals.BUNDLE, "user,profile,target_gender_id,cover")
                    .execute().body().getData();
            // Saved under the same key that session() reads back.
            TPSettingsUtils.saveObjectToSettings(context(), "session_v2", session);
            return session;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The cart the server holds for that session. */
    protected static Cart serverCart(String accessToken) {
        try {
            return GNGApplication.restAdapter.create(ShoppingWebService.class)
                    .getCart(Globals.BUNDLE, "1", "en", accessToken, "items").execute().body().getData();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the profile as the drawer's profile picture does, and waits for the user's name in its header. */
    protected static ProfileActivity openProfile(String userName) {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> userName.equals(text(activity, R.id.profile_user_name)));
        return activity;
    }

    /** The session the app keeps, or null. */
    protected static LoginResponseModel session() {
        return TPSettingsUtils.getObjectFromSettings(context(), "session_v2", LoginResponseModel.class);
    }

    /** Keeps the drawer shut on the first screens, as after the user has once opened it. */
    protected static void drawerLearned() {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("navigation_drawer_learned", true).commit();
    }

    /** The device is at that place: location allowed, and the GPS reports it. */
    protected static void locateAt(double latitude, double longitude) {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The fragment in the activity's container, once its pending transactions have run. */
    protected static Fragment shown(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        // DiscoverActivity keeps its fragments in its own container; every other activity uses
        // R.id.fragment_container.
        int container = activity instanceof DiscoverActivity ? R.id.discover_container : R.id.fragment_container;
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** The first view under root, root included, that matches; null if none. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Predicate<View> match) {
        // Depth-first and in child order, so the first match in layout order wins.
        if (match.test(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the view with that id under parent, or null if there is none. */
    protected static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps the row at that position as a finger would. */
    protected static void clickRow(AdapterView<?> list, int position) {
        // Uses a row built fresh by the adapter, not the one on screen, so rows outside the
        // visible part can be clicked too. The idle then runs what the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the brand at that page of the Discover screen, and gives its list of sections. */
    protected static ListView brandRows(DiscoverActivity activity, int page) {
        waitFor(() -> shown(activity) instanceof BrandsUIFragment
                && ((BrandsUIFragment) shown(activity)).getBrands() != null);
        BrandsUIFragment brands = (BrandsUIFragment) shown(activity);
        // false switches the page at once, with no scroll animation to wait out.
        brands.getViewPager().setCurrentItem(page, false);
        String id = brands.getBrands().get(page).getId();
        // A one-element array so the lambda can hand the list back.
        ListView[] rows = new ListView[1];
        waitFor(() -> {
            for (Fragment f : brands.getChildFragmentManager().getFragments()) {
                // The pager also keeps neighbouring pages. The brand argument picks the page asked
                // for, and a null view skips pages not yet built.
                if (f.getView() != null && id.equals(((BrandModel) f.getArguments().getParcelable("brand")).getId())) {
                    rows[0] = (ListView) f.getView();
                }
            }
            return rows[0] != null;
        });
        return rows[0];
    }

    /** Taps the section of that title on the brand's page. */
    protected static void openBrandSection(DiscoverActivity activity, int page, String title) {
        ListView rows = brandRows(activity, page);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (title.equals(((BrandItemModel) rows.getAdapter().getItem(i)).getTitle())) {
                clickRow(rows, i);
                return;
            }
        }
        // Fails the test when no row carries that title.
        throw new AssertionError("no section " + title);
    }

    /** Writes what the activity shows to target/screens/NAME.png. */
    protected static void screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, which an activity that was never
        // laid out has; 1 is the smallest allowed size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result is ignored; a folder that could not be made shows up as an IOException when
        // the file is opened.
        dir.mkdirs();
        // The path is relative to the working directory of the test run.
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
