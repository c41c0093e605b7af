/*
 * Opens the home screen in Robolectric with native graphics, signed in or as a guest, and checks
 * its fragment's state flipper, member card, voucher stack and voucher lists against the test
 * server's seed data. Most tests go through open, which builds the activity from an intent and
 * waits until the flipper has left its loading child, so assertions run on a settled state. The
 * bundle_select_tab extra selects the vouchers tab at start. Screenshots of key states are taken
 * with the inherited screenshot helper.
 */
package gng.fenvenor.pt.gng.mygng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import gng.fenvenor.pt.gng.AppTestCase;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.login.LoginActivity;
import gng.fenvenor.pt.gng.profile.ProfileActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home screen: reached from the intro's skip, the member card with its QR code, the vouchers
 * as a stack and as lists, a voucher's details, and the launcher shortcuts. Screens are written to
 * target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyGNGTest extends AppTestCase {

    @Test
    public void skipOnIntroOpensHomeAsGuest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Three seconds pass before polling for the skip button.
        advance(3000);
        waitFor(() -> login.findViewById(R.id.intro_skip_button) != null);
        login.findViewById(R.id.intro_skip_button).performClick();
        // Skipping finishes the login activity and starts the home screen, whose intent is taken
        // from the login activity's shadow.
        assertTrue(login.isFinishing());

        MyGNGActivity home = open(shadowOf(login).getNextStartedActivity());
        // Without a session the home screen asks the guest to sign in.
        assertEquals(2, flipper(home).getDisplayedChild());
        // A guest triggers no vouchers request at all.
        assertEquals(0, server.requestCount("GET users/me/vouchers"));
    }

    @Test
    public void cardTabShowsMemberAndQrCode() {
        signIn("ana@example.com", "ana12345");
        MyGNGActivity home = open(new Intent(context(), MyGNGActivity.class));
        screenshot(home, "home-card");
        // The signed-in user's data loaded, so child 4 shows.
        assertEquals(4, flipper(home).getDisplayedChild());

        assertEquals(0, ((ViewPager) home.findViewById(R.id.my_gng_pager)).getCurrentItem());
        assertEquals("Ana Costa", text(home, R.id.my_gng_card_name));
        assertEquals("2400000000017", text(home, R.id.my_gng_card_serial_number));
        // Only the type of the QR drawable is checked, as a bitmap, not its content.
        assertTrue(((ImageView) home.findViewById(R.id.my_gng_card_qr_code)).getDrawable() instanceof BitmapDrawable);
        // The vouchers tab counts the active vouchers.
        TabLayout tabs = home.findViewById(R.id.my_gng_tabs);
        // The count sits in the custom view of tab 1, and the seed data holds 2 active vouchers.
        assertEquals("2", text(tabs.getTabAt(1).getCustomView(), R.id.voucher_num));
    }

    @Test
    public void vouchersShowAsStackAndAsLists() {
        signIn("ana@example.com", "ana12345");
        MyGNGActivity home = open(new Intent(context(), MyGNGActivity.class).putExtra("bundle_select_tab", 1));
        ViewPager stack = home.findViewById(R.id.my_gng_vouchers_pager);
        View lists = home.findViewById(R.id.my_gng_vouchers_list_layout);
        screenshot(home, "home-vouchers-stack");
        assertEquals(View.VISIBLE, stack.getVisibility());
        assertEquals(View.GONE, lists.getVisibility());
        // The stack pages all 4 vouchers, active and expired together; the lists below split them
        // 2 and 2.
        assertEquals(4, stack.getAdapter().getCount());

        // The menu item swaps the stack and the lists by visibility, and both views stay in the
        // layout.
        shadowOf(home).clickMenuItem(R.id.action_vouchers_list);
        screenshot(home, "home-vouchers-list");
        assertEquals(View.GONE, stack.getVisibility());
        assertEquals(View.VISIBLE, lists.getVisibility());
        assertEquals(2, ((ListView) home.findViewById(R.id.my_gng_vouchers_list)).getCount());
        assertEquals(2, ((ListView) home.findViewById(R.id.my_gng_expired_vouchers_list)).getCount());

        shadowOf(home).clickMenuItem(R.id.action_vouchers_slides);
        assertEquals(View.VISIBLE, stack.getVisibility());
    }

    @Test
    public void voucherOpensItsDetails() {
        signIn("ana@example.com", "ana12345");
        MyGNGActivity home = open(new Intent(context(), MyGNGActivity.class).putExtra("bundle_select_tab", 1));
        shadowOf(home).clickMenuItem(R.id.action_vouchers_list);

        ListView active = home.findViewById(R.id.my_gng_vouchers_list);
        // populateItems creates the list rows so row 1 can be clicked without a layout pass.
        shadowOf(active).populateItems();
        shadowOf(active).performItemClick(1);
        waitFor(() -> "15% off denim".equals(text(home, R.id.voucher_details_title)));
        screenshot(home, "home-voucher-details");
        // Opening the details of row 1 fetches voucher 2 exactly once.
        assertEquals(1, server.requestCount("GET vouchers/2"));
        assertEquals("Atlas Denim", text(home, R.id.voucher_details_brand));
        assertEquals("01.01.2024 - 31.12.2099", text(home, R.id.voucher_details_date_text));
        assertEquals("Choose it at checkout.", text(home, R.id.voucher_details_instructions_text));
    }

    @Test
    public void launcherShortcutsOpenTheirTabs() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The dynamic shortcuts are read before signing in, and the session is made afterward, so
        // the shortcut intents open signed-in screens.
        List<ShortcutInfo> shortcuts = login.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        signIn("ana@example.com", "ana12345");

        // Shortcut 0 opens the card tab, shortcut 1 the vouchers tab, and shortcut 2 the profile's
        // wishlists tab.
        assertEquals(0, ((ViewPager) open(shortcuts.get(0).getIntent()).findViewById(R.id.my_gng_pager)).getCurrentItem());
        assertEquals(1, ((ViewPager) open(shortcuts.get(1).getIntent()).findViewById(R.id.my_gng_pager)).getCurrentItem());

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shortcuts.get(2).getIntent()).setup().get();
        // The profile pager's adapter is set asynchronously, so the test waits for it before
        // reading the current page title.
        waitFor(() -> ((ViewPager) profile.findViewById(R.id.profile_pager)).getAdapter() != null);
        ViewPager tabs = profile.findViewById(R.id.profile_pager);
        assertEquals(profile.getString(R.string.profile_tab_wishlists_title), tabs.getAdapter().getPageTitle(tabs.getCurrentItem()));
    }

    @Test
    public void voucherIsUsedWhenRedeemedIdIsOne() {
        signIn("ana@example.com", "ana12345");
        MyGNGActivity home = open(new Intent(context(), MyGNGActivity.class).putExtra("bundle_select_tab", 1));
        shadowOf(home).clickMenuItem(R.id.action_vouchers_list);
        ListView history = home.findViewById(R.id.my_gng_expired_vouchers_list);
        // The rows are created first so getChildAt can reach them in adapter order.
        shadowOf(history).populateItems();

        // "Birthday gift" was redeemed (id 1); "Winter sale" only expired (id 0).
        View used = history.getChildAt(0);
        View expired = history.getChildAt(1);
        assertEquals("Used", text(used, R.id.expired_vouchers_label));
        assertEquals(View.VISIBLE, used.findViewById(R.id.vouchers_list_expired_used_mark).getVisibility());
        assertEquals("Expired", text(expired, R.id.expired_vouchers_label));
        // The used mark may be GONE or INVISIBLE on an expired-only voucher, so the test only
        // requires it not to be VISIBLE.
        assertNotEquals(View.VISIBLE, expired.findViewById(R.id.vouchers_list_expired_used_mark).getVisibility());
    }

    /** Starts the home screen with the intent and waits for its vouchers when a user is signed in. */
    private static MyGNGActivity open(Intent intent) {
        MyGNGActivity home = Robolectric.buildActivity(MyGNGActivity.class, intent).setup().get();
        // Child 0 is loading, so any other child means the fragment reached a final state,
        // including sign-in needed for a guest.
        waitFor(() -> flipper(home).getDisplayedChild() != 0);
        return home;
    }

    /** The home fragment's states: 0 loading, 1 error, 2 sign-in needed, 3 no network, 4 data. */
    private static ViewFlipper flipper(MyGNGActivity home) {
        // The fragment is found by its class-name tag, and its root view is the flipper itself.
        return (ViewFlipper) home.getSupportFragmentManager().findFragmentByTag(MyGNGUIFragment.class.getName()).getView();
    }
}
