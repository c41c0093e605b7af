/*
 * Drives the app's profile screens under Robolectric against the stub server, with every test
 * signed in as one user whose token is kept for direct reads of the server's state. Tests reach
 * screens by building activities from started intents or by calling onOptionsItemSelected with
 * fake menu items, then poll with waitFor until the view or toast they expect appears. Several
 * tests then check the server too, through the private get helper or request counts, so a passing
 * screen alone does not pass them. Five of the tests use openSummer as their shared path into the
 * wishlist details.
 */
package gng.fenvenor.pt.gng.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import gng.fenvenor.pt.gng.AppTestCase;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.mygng.MyGNGActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The profile as reached from the drawer's profile picture: overview, edit, account deletion,
 * notifications, and the wishlists with their details.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestCase {

    /**
     * Access token of the signed-in user, set before each test and appended by get to every direct
     * server read.
     */
    private String token;

    @Before
    public void signInAna() {
        drawerLearned();
        // Only the token is kept from the sign-in; the stored session is read back later through
        // session().
        token = signIn("ana@example.com", "ana12345").getAccess_token();
    }

    @Test
    public void overviewFromDrawerPicture() {
        // The home activity is built only to follow the drawer's profile picture; the profile
        // activity is then built from the intent that click started rather than launched directly.
        MyGNGActivity home = Robolectric.buildActivity(MyGNGActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        home.findViewById(R.id.navigation_drawer_profile_panel_image).performClick();
        // Robolectric draws no frames, so the drawer's closing slide is ended at once.
        drawer.closeDrawer(GravityCompat.START, false);
        // The picture click must have started ProfileActivity; the test fails here if the next
        // started activity is any other.
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());

        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        // The user name arrives asynchronously, so the test polls for it before the screenshot and
        // counter checks.
        waitFor(() -> "Ana Costa".equals(text(activity, R.id.profile_user_name)));
        screenshot(activity, "profile-overview");
        assertEquals("4", text(activity, R.id.profile_whishes_counter));
        assertEquals("2", text(activity, R.id.profile_vouchers_counter));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.profile_pager)).getAdapter().getCount());
    }

    @Test
    public void editProfileChangesHeader() {
        ProfileActivity activity = openProfile("Ana Costa");
        // The menu handler is called directly with a fake item instead of tapping the toolbar; the
        // edit form appears asynchronously, hence the wait for its first-name field.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        waitFor(() -> activity.findViewById(R.id.signup_first_name_field) != null);
        ((EditText) activity.findViewById(R.id.signup_first_name_field)).setText("Anabela");
        activity.findViewById(R.id.save_button).performClick();
        waitFor(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        // The stored session must now hold the new first name; the header is checked separately
        // after going back.
        assertEquals("Anabela", storedUserName());

        // Going back returns to the overview, which must show the new first name joined with the
        // unchanged last name, "Anabela" and "Costa".
        activity.onBackPressed();
        waitFor(() -> "Anabela Costa".equals(text(activity, R.id.profile_user_name)));
    }

    @Test
    public void failedEditKeepsStoredUser() {
        // The fault is set for PUT users/me with a count of 1 before the profile opens, so the
        // single save attempt gets a server error.
        server.forceFault("PUT users/me", StubServer.Fault.SERVER_ERROR, 1);
        ProfileActivity activity = openProfile("Ana Costa");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        waitFor(() -> activity.findViewById(R.id.signup_first_name_field) != null);
        ((EditText) activity.findViewById(R.id.signup_first_name_field)).setText("Anabela");
        activity.findViewById(R.id.save_button).performClick();
        waitFor(() -> "Internal server error".equals(ShadowToast.getTextOfLatestToast()));
        // A failed save must leave the stored first name at its signed-in value.
        assertEquals("Ana", storedUserName());
    }

    @Test
    public void deleteAccountSignsOut() {
        ProfileActivity activity = openProfile("Ana Costa");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        waitFor(() -> activity.findViewById(R.id.signup_deactivate_account) != null);
        // Deactivation asks for confirmation; clickPositive accepts it whichever AlertDialog class
        // the app used.
        activity.findViewById(R.id.signup_deactivate_account).performClick();
        clickPositive(ShadowDialog.getLatestDialog());
        // Deleting the account finishes the profile activity and clears the stored session.
        waitFor(activity::isFinishing);
        assertNull(session());

        // The finishing activity starts a new ProfileActivity; building it from that intent shows
        // the signed-out state.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        ProfileActivity signedOut = Robolectric.buildActivity(ProfileActivity.class, restart).setup().get();
        waitFor(() -> "Please sign in".equals(text(signedOut, R.id.profile_user_name)));
        // Exactly one DELETE users/me request must have reached the server.
        assertEquals(1, server.requestCount("DELETE users/me"));
    }

    @Test
    public void notificationsTabListsThem() {
        ProfileActivity activity = openProfile("Ana Costa");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_notifications));
        // Both the list and its adapter may still be null right after the menu call, so both are
        // checked in one condition.
        waitFor(() -> list(activity, R.id.notifications_list) != null && list(activity, R.id.notifications_list).getAdapter() != null);
        advance(1000);
        screenshot(activity, "profile-notifications");
        assertEquals(3, list(activity, R.id.notifications_list).getAdapter().getCount());
        assertEquals("Summer Light", text(list(activity, R.id.notifications_list).getChildAt(0), R.id.notifications_list_item_row_title));
    }

    @Test
    public void wishlistsListedAndOneCreated() {
        ProfileActivity activity = openProfile("Ana Costa");
        // The wishlists grid starts with three children, the same count openSummer waits for.
        waitFor(() -> grid(activity, R.id.wishlists_list).getChildCount() == 3);
        assertEquals("Summer", text(grid(activity, R.id.wishlists_list).getChildAt(0), R.id.wishlist_grid_item_row_title));

        // Clicking the third child opens the create field that is filled in next.
        grid(activity, R.id.wishlists_list).getChildAt(2).performClick();
        ((EditText) activity.findViewById(R.id.whishlist_create_new_edit_text)).setText("Winter");
        activity.findViewById(R.id.wishlist_save).performClick();
        // After the save the grid has four children and the new wishlist sits at index 2, where
        // the clicked child was before.
        waitFor(() -> grid(activity, R.id.wishlists_list).getChildCount() == 4);
        assertEquals("Winter", text(grid(activity, R.id.wishlists_list).getChildAt(2), R.id.wishlist_grid_item_row_title));
    }

    @Test
    public void wishlistItemRemoved() {
        ProfileActivity activity = openSummer();
        // The options item is selected before the remove control on the first row is tapped.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_button_wishlist_options));
        grid(activity, R.id.wishlist_list).getChildAt(0).findViewById(R.id.wishlist_grid_item_row_remove).performClick();
        // The row slides out (500 ms) before it leaves the grid.
        waitFor(() -> {
            // Each poll moves the clock 100 ms, so about five polls pass before the 500 ms slide
            // ends and the count drops from 3 to 2.
            advance(100);
            return grid(activity, R.id.wishlist_list).getAdapter().getCount() == 2;
        });
        // The server's list for wishlist 1 must no longer contain the string "201".
        assertFalse(get("wishlists/1/modelcolors").contains("\"201\""));
    }

    @Test
    public void wishlistRenamed() {
        ProfileActivity activity = openSummer();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_button_wishlist_options));
        activity.findViewById(R.id.wl_edit_button_click).performClick();
        ((EditText) activity.findViewById(R.id.change_title_name)).setText("Beach");
        activity.findViewById(R.id.change_title_send).performClick();
        waitFor(() -> "Wishlist updated".equals(ShadowToast.getTextOfLatestToast()));
        // The toolbar shows the new name in upper case.
        assertEquals("BEACH", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The rename must also reach the server's list of the user's wishlists.
        assertTrue(get("users/me/wishlists").contains("\"Beach\""));
    }

    @Test
    public void wishlistDeleted() {
        ProfileActivity activity = openSummer();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_button_wishlist_options));
        activity.findViewById(R.id.wl_delete_button_click).performClick();
        // Deleting asks for confirmation first.
        clickPositive(ShadowDialog.getLatestDialog());
        // After the delete the wishlists grid is shown again; it may be null until then, and its
        // first child moves from Summer to Gifts.
        waitFor(() -> grid(activity, R.id.wishlists_list) != null && grid(activity, R.id.wishlists_list).getChildCount() == 2);
        assertEquals("Gifts", text(grid(activity, R.id.wishlists_list).getChildAt(0), R.id.wishlist_grid_item_row_title));
    }

    @Test
    public void wishlistShared() {
        ProfileActivity activity = openSummer();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_button_wishlist_options));
        activity.findViewById(R.id.wl_share_button_click).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must carry the wishlist's path, wishlists/1.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("wishlists/1"));
    }

    @Test
    public void wishlistItemAddedToCart() {
        ProfileActivity activity = openSummer();
        // Quick buy on the first item opens a list of three rows before anything reaches the cart.
        grid(activity, R.id.wishlist_list).getChildAt(0).findViewById(R.id.wishlist_grid_item_row_quickbuy).performClick();
        waitFor(() -> list(activity, R.id.detailsListView).getChildCount() == 3);
        ListView sizes = list(activity, R.id.detailsListView);
        // performItemClick picks the first row without a touch event.
        sizes.performItemClick(sizes.getChildAt(0), 0, 0);
        waitFor(() -> "Article added to the bag".equals(ShadowToast.getTextOfLatestToast()));
        // The cart on the server must then hold article 2011.
        assertTrue(get("carts").contains("\"article\":{\"id\":2011,"));
    }

    /** Opens the wishlist "Summer" (3 items) from the profile's wishlists tab. */
    private static ProfileActivity openSummer() {
        ProfileActivity activity = openProfile("Ana Costa");
        waitFor(() -> grid(activity, R.id.wishlists_list).getChildCount() == 3);
        // Summer is the first child of the wishlists grid; its details grid must show all three
        // items before the method returns.
        grid(activity, R.id.wishlists_list).getChildAt(0).performClick();
        waitFor(() -> grid(activity, R.id.wishlist_list) != null && grid(activity, R.id.wishlist_list).getChildCount() == 3);
        return activity;
    }

    private String get(String path) {
        // The method adds the query string itself, so path must not carry one of its own.
        try (InputStream in = new URL(server.baseUrl() + path + "?access_token=" + token).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Read failures become AssertionErrors, failing the test without a checked exception
            // on callers.
            throw new AssertionError(e);
        }
    }

    private static void clickPositive(Dialog dialog) {
        // ShadowDialog returns a plain Dialog; the framework and androidx AlertDialog classes are
        // separate types, so each is cast on its own branch, and any other dialog type fails the
        // cast.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    private static String storedUserName() {
        // Reads the first name from the locally stored session, not from the server.
        return session().getUser().getFirst_name();
    }

    /**
     * findViewById is generic, so these helpers only fix the return type; they give null when the
     * id is not in the current layout.
     */
    private static GridView grid(ProfileActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static ListView list(ProfileActivity activity, int id) {
        return activity.findViewById(id);
    }
}
