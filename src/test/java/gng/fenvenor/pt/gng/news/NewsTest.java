/*
 * Opens NewsActivity as the drawer does and checks the paged news list, a news item's details and
 * its share intent, and the notifications view against the seed data. Each test first calls
 * drawerLearned, then open, which waits for the list adapter and lets 1 s pass so the first page
 * is shown. Paging is driven by scrollToEnd. The server's count of GET highlights shows when pages
 * are requested and when they are not.
 */
package gng.fenvenor.pt.gng.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import gng.fenvenor.pt.gng.AppTestCase;
import gng.fenvenor.pt.gng.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/**
 * News from the drawer's News entry: the list with its paging, a news item's details and share,
 * and the notifications. The seed data holds 12 news items, so the list has two pages of 10.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest extends AppTestCase {

    @Before
    public void learnDrawer() {
        drawerLearned();
    }

    /** Each page starts at the rows shown so far; after an empty page, scrolling asks for no more. */
    @Test
    public void newsListLoadsMoreRowsAsItScrollsUntilAnEmptyPage() {
        NewsActivity activity = open();
        ListView list = activity.findViewById(R.id.fragment_news_ui_list);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Summer Light is here", text(list.getChildAt(0), R.id.news_list_item_row_title));
        screenshot(activity, "news-list");

        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("Mill visit", ((NewsModel) list.getAdapter().getItem(10)).getTitle());

        scrollToEnd(list);
        // The third request returns the empty page that follows item 12.
        waitFor(() -> server.requestCount("GET highlights") == 3);
        settle();
        // Scrolling up and then down again after the empty page must not ask again, so the count
        // stays at 3 and no rows are added.
        list.scrollListBy(-1000);
        scrollToEnd(list);
        settle();
        assertEquals(3, server.requestCount("GET highlights"));
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void newsDetailsShowAndShareTheItem() {
        NewsActivity activity = open();
        ListView list = activity.findViewById(R.id.fragment_news_ui_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The details screen shows the title in upper case.
        waitFor(() -> "SUMMER LIGHT IS HERE".equals(text(activity, R.id.news_details_title)));
        advance(1000);
        screenshot(activity, "news-details");

        activity.getActionBarRightIcon().performClick();
        // The share goes through a chooser, so the ACTION_SEND intent is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Summer Light is here", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/highlights/1\n#Mare"));
    }

    @Test
    public void notificationsListTheUsersOnes() {
        signIn("ana@example.com", "ana12345");
        NewsActivity activity = openNotifications();
        ListView list = activity.findViewById(R.id.notifications_list);
        // The signed-in user has 3 notifications, while the guest in the next test gets 0.
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(activity.findViewById(R.id.news_no_notifications_placeholder).isShown());
        screenshot(activity, "news-notifications");
    }

    @Test
    public void noNotificationsShowThePlaceholder() {
        NewsActivity activity = openNotifications();
        assertEquals(0, ((ListView) activity.findViewById(R.id.notifications_list)).getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.news_no_notifications_placeholder).isShown());
    }

    /** Opens the news as the drawer's News entry does, and waits for the first page. */
    private static NewsActivity open() {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, new Intent(context(), NewsActivity.class)).setup().get();
        waitFor(() -> ((ListView) activity.findViewById(R.id.fragment_news_ui_list)).getAdapter() != null);
        advance(1000);
        return activity;
    }

    private static NewsActivity openNotifications() {
        NewsActivity activity = open();
        // The notifications menu item is passed straight to onOptionsItemSelected, without going
        // through an inflated menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_notifications));
        waitFor(() -> activity.findViewById(R.id.notifications_list) != null
                && ((ListView) activity.findViewById(R.id.notifications_list)).getAdapter() != null);
        // The list's view and adapter are waited for first, then 3 s pass before the caller's
        // checks.
        advance(3000);
        return activity;
    }

    /** Scrolls as a finger does, a little at a time, until the last row shows. */
    private static void scrollToEnd(ListView list) {
        // The loop stops once the adapter's last row is visible or after 50 steps of 100 px, 5000
        // px in all.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            list.scrollListBy(100);
            waitFor(() -> true);
        }
    }
}
