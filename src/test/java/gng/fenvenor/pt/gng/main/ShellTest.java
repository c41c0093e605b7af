/*
 * Drives the shell shared by every screen through Robolectric activities built against the test
 * server. Each test signs in when it needs a session, builds an activity with setup(), and then
 * lets time pass through the helpers inherited from AppTestCase (waitFor, settle, advance) or
 * through drawFrame below. The drawer tests click an entry and draw frames until the activity
 * records its next started intent, because the section opens only after the drawer has closed.
 * Effects on the server side are read back through request counts and the stored push token. Each
 * test therefore checks both what the screen shows and how many calls reached the server.
 */
package gng.fenvenor.pt.gng.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.pushwoosh.Pushwoosh;

import gng.fenvenor.pt.gng.AppTestCase;
import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.DiscoverActivity;
import gng.fenvenor.pt.gng.discover.DiscoverWebService;
import gng.fenvenor.pt.gng.login.LoginActivity;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.mygng.MyGNGActivity;
import gng.fenvenor.pt.gng.news.NewsActivity;
import gng.fenvenor.pt.gng.profile.ProfileActivity;
import gng.fenvenor.pt.gng.scanner.ScannerActivity;
import gng.fenvenor.pt.gng.settings.SettingsActivity;
import gng.fenvenor.pt.gng.shopping.ShoppingActivity;
import gng.fenvenor.pt.gng.utils.SharedPrefsUtils;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The shell around every screen (BaseActivity): the drawer, the cart badge, the push token sync,
 * the camera permission gate of the scanner; and the push and analytics stand-ins.
 */
public class ShellTest extends AppTestCase {

    @Test
    public void drawerEntriesOpenTheirSections() {
        signIn("ana@example.com", "ana12345");
        // The camera permission is granted up front so that the scanner entry starts
        // ScannerActivity directly instead of stopping at a permission request, as the scanner
        // tests below show it does without the grant.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        // entries and sections are parallel arrays: entries[i] must open sections[i], so both
        // arrays need the same order and length.
        int[] entries = {R.id.navigation_drawer_news_panel, R.id.navigation_drawer_discover_panel, R.id.navigation_drawer_my_gng_panel,
                R.id.navigation_drawer_scanner_panel, R.id.navigation_drawer_shopping_cart_panel,
                R.id.navigation_drawer_settings_panel, R.id.navigation_drawer_profile_panel_image};
        Class<?>[] sections = {NewsActivity.class, DiscoverActivity.class, MyGNGActivity.class, ScannerActivity.class,
                ShoppingActivity.class, SettingsActivity.class, ProfileActivity.class};

        for (int i = 0; i < entries.length; i++) {
            // A fresh home screen is built for each entry, so every click starts from an open
            // drawer and no intent from the previous pass is still queued.
            MyGNGActivity home = Robolectric.buildActivity(MyGNGActivity.class).setup().get();
            // The drawer is open on the first screens; an entry closes it, then opens its section.
            assertTrue(drawer(home).isDrawerOpen());
            home.findViewById(entries[i]).performClick();
            Intent next = null;
            // Up to 100 frames of 16 ms each, about 1.6 s of animation time, are drawn until the
            // click's intent is recorded; the loop stops at the first one.
            for (int frame = 0; frame < 100 && next == null; frame++) {
                drawFrame(home);
                next = shadowOf(home).getNextStartedActivity();
            }
            assertNotNull(next);
            assertEquals(sections[i].getName(), next.getComponent().getClassName());
            // The section is built from the very intent the drawer started, so any extras it
            // carries reach the section.
            Activity section = Robolectric.buildActivity(sections[i].asSubclass(Activity.class), next).setup().get();
            settle();
            // settle lets the section's own startup work run before the test checks that its
            // container is on screen.
            assertTrue(section.findViewById(R.id.container).isShown());
        }
    }

    @Test
    public void plainCloseAfterAChoiceOpensNothing() {
        MyGNGActivity home = Robolectric.buildActivity(MyGNGActivity.class).setup().get();
        home.findViewById(R.id.navigation_drawer_news_panel).performClick();
        // getNextStartedActivity removes the intent it returns, so the first choice's intent is
        // consumed here and the queue is empty before the drawer is reopened.
        drawFramesUntil(home, () -> shadowOf(home).getNextStartedActivity() != null);
        drawer(home).openDrawer();
        drawFramesUntil(home, drawer(home)::isDrawerOpen);
        drawer(home).closeDrawer();
        drawFramesUntil(home, () -> !drawer(home).isDrawerOpen());
        // Closing the drawer without picking an entry must not replay the earlier choice, so no
        // second intent may be queued.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void cartBadgeShowsCartCount() throws Exception {
        LoginResponseModel session = signIn("ana@example.com", "ana12345");
        // Two articles with quantities 2 and 1 are added through the REST interface before the
        // screen exists; the badge must show the summed quantity 2 + 1 = 3, not the 2 distinct
        // articles.
        GNGApplication.restAdapter.create(DiscoverWebService.class).addItemsToCart("gng.thingpink.pt.gng", "1", "en",
                "[{\"article_id\":\"2011\",\"quantity\":2},{\"article_id\":\"2012\",\"quantity\":1}]", "items", session.getAccess_token()).execute();

        MyGNGActivity home = Robolectric.buildActivity(MyGNGActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.navigation_drawer_bag_counter).getVisibility() == View.VISIBLE);
        assertEquals("3", text(home, R.id.navigation_drawer_bag_counter_text));
        // Exactly one cart fetch is made while the screen is set up and the badge is filled.
        assertEquals(1, server.requestCount("GET carts"));
    }

    @Test
    public void pushTokenIsSentOnce() {
        LoginResponseModel session = signIn("ana@example.com", "ana12345");
        // Signing in leaves a device token in shared preferences, and the shell uploads it against
        // the session's access token.
        String token = SharedPrefsUtils.getPushNotificationsDeviceToken(context());
        assertNotNull(token);

        ActivityController<MyGNGActivity> home = Robolectric.buildActivity(MyGNGActivity.class).setup();
        waitFor(() -> token.equals(server.pushToken(session.getAccess_token())));
        settle();
        // A pause and resume, plus a second screen, must not upload the same token again, so the
        // count of PUT sessions stays at 1.
        home.pause().resume();
        Robolectric.buildActivity(NewsActivity.class).setup();
        settle();
        assertEquals(1, server.requestCount("PUT sessions"));
    }

    @Test
    public void pushShowsNotificationThatOpensTheApp() {
        Bundle push = new Bundle();
        push.putString("header", "Sale");
        push.putString("message", "Half price today");
        // handlePush returns the id under which the notification was posted, which is used to look
        // it up in the notification manager.
        int id = Pushwoosh.handlePush(context(), push);

        Notification notification = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Half price today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's channel id must name a channel that is registered with the
        // notification manager.
        assertNotNull(((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notification.getChannelId()));
        assertEquals(LoginActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The content intent targets LoginActivity, and the shadow checks that the PendingIntent
        // was created immutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
    }

    @Test
    public void screensSendAnalyticsHits() {
        signIn("ana@example.com", "ana12345");
        // Hits are counted before the screen opens, so only the hits this screen sends are
        // checked, whatever signing in produced.
        int before = GoogleAnalytics.getInstance(context()).getHits().size();
        Robolectric.buildActivity(MyGNGActivity.class, new Intent().putExtra("bundle_select_tab", 1)).setup();
        // Waiting for the vouchers request means the selected tab has loaded before the hits are
        // read; the first hit sent is still the card view and the last is the vouchers stack.
        waitFor(() -> server.requestCount("GET users/me/vouchers") == 1);
        settle();

        List<Map<String, String>> hits = GoogleAnalytics.getInstance(context()).getHits();
        List<Map<String, String>> sent = hits.subList(before, hits.size());
        assertEquals("screenview", sent.get(0).get("type"));
        assertEquals(context().getString(R.string.analytics_view_my_gng_card), sent.get(0).get("screenName"));
        assertEquals(context().getString(R.string.analytics_view_my_gng_vouchers_stack), sent.get(sent.size() - 1).get("screenName"));
    }

    @Test
    public void scannerOpensWhenCameraIsAllowed() {
        MyGNGActivity home = Robolectric.buildActivity(MyGNGActivity.class).setup().get();
        // Without the camera permission the click only requests it; ScannerActivity is started
        // from the permission result.
        home.scannerMenuClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not deliver permission results on its own, so the grant is passed in by
        // hand.
        home.onRequestPermissionsResult(10002, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), next.getComponent().getClassName());

        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, next).setup().get();
        FrameLayout container = scanner.findViewById(R.id.scanner_container);
        // Once the activity is set up, the scanner view is the container's first child.
        assertTrue(container.getChildAt(0) instanceof ZXingScannerView);
    }

    private static NavigationDrawerFragment drawer(BaseActivity activity) {
        // The drawer fragment is looked up by its container id on each call instead of being kept.
        return (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    /** Draws the screen once and lets 16 ms pass, as a display frame would, so animations move on. */
    private static void drawFrame(Activity activity) {
        // Drawing into a 1×1 bitmap runs a draw pass, which moves animations on without a real
        // surface.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        advance(16);
    }

    /** Draws frames, at most 100, until the condition holds. */
    private static void drawFramesUntil(Activity activity, BooleanSupplier condition) {
        // The condition is checked before each frame, so a condition that already holds draws
        // nothing. After 100 frames the method returns without failing, and the caller's
        // assertions report the problem.
        for (int frame = 0; frame < 100 && !condition.getAsBoolean(); frame++) {
            drawFrame(activity);
        }
    }

    @Test
    public void tokenStaysUnsentUntilUploadSucceeds() {
        LoginResponseModel session = signIn("ana@example.com", "ana12345");
        // The first PUT sessions (count 1) fails with a server error, so no token may be stored on
        // the server yet.
        server.forceFault("PUT sessions", StubServer.Fault.SERVER_ERROR, 1);
        ActivityController<MyGNGActivity> home = Robolectric.buildActivity(MyGNGActivity.class).setup();
        waitFor(() -> server.requestCount("PUT sessions") == 1);
        settle();
        assertNull(server.pushToken(session.getAccess_token()));

        // The next resume tries again; a new token is sent again too.
        home.pause().resume();
        waitFor(() -> server.pushToken(session.getAccess_token()) != null);
        settle();
        SharedPrefsUtils.savePushNotificationsDeviceToken(context(), "new-token");
        home.pause().resume();
        waitFor(() -> "new-token".equals(server.pushToken(session.getAccess_token())));
        // Three PUTs in all: the failed one, the retry on resume, and the upload of new-token
        // after the token changed.
        assertEquals(3, server.requestCount("PUT sessions"));
    }

    @Test
    public void deniedCameraKeepsScannerShut() {
        MyGNGActivity home = Robolectric.buildActivity(MyGNGActivity.class).setup().get();
        home.scannerMenuClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Queued intents are cleared so the null checks that follow only see what the denial
        // causes.
        shadowOf(home).clearNextStartedActivities();
        home.onRequestPermissionsResult(10002, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(home).getNextStartedActivity());

        // After a denial the app no longer asks: it points to the app settings.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        home.scannerMenuClick();
        // The snackbar appears asynchronously, so the test waits for its text view before reading
        // it.
        waitFor(() -> home.findViewById(R.id.snackbar_text) != null);
        assertEquals(home.getString(R.string.scanner_camera_permission_request_warning), text(home, R.id.snackbar_text));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
