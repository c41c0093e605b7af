/*
 * Opens the profile's history tab for a seeded account, walks into an order's details and
 * exercises its invoice and credit-note buttons. openHistory selects pager page 1 and waits for 3
 * rows; openOrder clicks one of those rows and waits for the products to render. The download
 * buttons queue requests in Robolectric's DownloadManager shadow, which lastDownload reads back.
 * download then fetches the file itself, and after that the same button opens the file with
 * ACTION_VIEW through a FileProvider URI.
 */
package gng.fenvenor.pt.gng.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import gng.fenvenor.pt.gng.AppTestCase;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.profile.history.HistoryFragment;
import gng.fenvenor.pt.gng.profile.history.documents.DocumentsActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The profile's order history, an order's details and its documents (invoice, credit notes),
 * which download through Android's DownloadManager and open through the app's FileProvider.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileHistoryTest extends AppTestCase {

    @Before
    public void setUp() {
        drawerLearned();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void historyListsOrdersNewestFirst() {
        signIn("ana@example.com", "ana12345");
        ProfileActivity activity = openHistory();
        screenshot(activity, "profile-history");
        ListView list = historyView(activity).findViewById(R.id.list);
        assertEquals("Order P-1003", text(list.getChildAt(0), R.id.ref));
        // The price is shown with two decimals and a trailing euro sign.
        assertEquals("89.90 €", text(list.getChildAt(0), R.id.price));
        assertEquals("Order P-1001", text(list.getChildAt(2), R.id.ref));
    }

    @Test
    public void emptyHistoryShowsNoPurchases() {
        signIn("bruno@example.com", "bruno123");
        // The second account has no purchases, and the error view is what appears for that empty
        // history.
        ProfileActivity activity = openProfile("Bruno Reis");
        ((ViewPager) activity.findViewById(R.id.profile_pager)).setCurrentItem(1);
        // The wait passes only once the purchases request was made and the error view is shown;
        // the test makes no other assertion.
        waitFor(() -> server.requestCount("GET users/me/purchases") > 0 && historyView(activity).findViewById(R.id.error).isShown());
    }

    @Test
    public void orderDetailsShown() {
        signIn("ana@example.com", "ana12345");
        ProfileActivity activity = openOrder(1);
        screenshot(activity, "profile-order");
        assertEquals("Order P-1002", text(activity, R.id.ref));
        // Order P-1002 lists two products, and its first row is the dress.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.products)).getChildCount());
        assertEquals("Wrap Dress", text(((LinearLayout) activity.findViewById(R.id.products)).getChildAt(0), R.id.item_title));
        assertEquals("148.90 €", text(activity, R.id.total));
    }

    @Test
    public void invoiceDownloadsThenOpens() throws Exception {
        signIn("ana@example.com", "ana12345");
        ProfileActivity activity = openOrder(1);
        activity.findViewById(R.id.download_invoice).performClick();
        DownloadManager.Request request = lastDownload(activity);
        // The request's URI ends with the invoice's document number.
        assertTrue(shadowOf(request).getUri().getPath().endsWith("users/me/purchases/document/FS-1002"));
        download(request);

        // A viewer activity with a PDF intent filter is registered so that ACTION_VIEW on
        // application/pdf resolves to it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("pdf.viewer", "pdf.viewer.Viewer"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("pdf.viewer", "pdf.viewer.Viewer"), filter);
        // With the file now in place, the same button opens it instead of queueing another
        // download.
        activity.findViewById(R.id.download_invoice).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://gng.fenvenor.pt.gng.fileprovider/documents/invoices/FS-1002.pdf", view.getData().toString());
    }

    /** One credit note downloads at once, several open the documents list, none hides the button. */
    @Test
    public void creditNotesByTheirCount() {
        signIn("ana@example.com", "ana12345");
        ProfileActivity single = openOrder(0);
        single.findViewById(R.id.download_credit_notes).performClick();
        // A single credit note downloads straight away, so no activity is started.
        assertNull(shadowOf(single).getNextStartedActivity());
        assertTrue(shadowOf(lastDownload(single)).getUri().getPath().endsWith("users/me/purchases/document/NC-2003"));

        ProfileActivity several = openOrder(1);
        several.findViewById(R.id.download_credit_notes).performClick();
        Intent documents = shadowOf(several).getNextStartedActivity();
        assertEquals(DocumentsActivity.class.getName(), documents.getComponent().getClassName());
        DocumentsActivity list = Robolectric.buildActivity(DocumentsActivity.class, documents).setup().get();
        screenshot(list, "profile-documents");
        LinearLayout items = list.findViewById(R.id.documents_layout);
        assertEquals(2, items.getChildCount());
        // Clicking the second document queues the download of NC-2002.
        items.getChildAt(1).performClick();
        assertTrue(shadowOf(lastDownload(list)).getUri().getPath().endsWith("users/me/purchases/document/NC-2002"));

        ProfileActivity none = openOrder(2);
        // Order P-1001 has no credit notes, so that button is gone while the invoice button stays.
        assertEquals(View.GONE, none.findViewById(R.id.download_credit_notes).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.download_invoice).getVisibility());
    }

    private static ProfileActivity openHistory() {
        ProfileActivity activity = openProfile("Ana Costa");
        ((ViewPager) activity.findViewById(R.id.profile_pager)).setCurrentItem(1);
        // historyView is null until the tab fragment exists, so it is checked before the row
        // count.
        waitFor(() -> historyView(activity) != null && ((ListView) historyView(activity).findViewById(R.id.list)).getChildCount() == 3);
        return activity;
    }

    /** Opens the order at {@code position} of the history (0 = P-1003, 1 = P-1002, 2 = P-1001). */
    private static ProfileActivity openOrder(int position) {
        ProfileActivity activity = openHistory();
        ((ListView) historyView(activity).findViewById(R.id.list)).getChildAt(position).performClick();
        waitFor(() -> activity.findViewById(R.id.products) != null && ((LinearLayout) activity.findViewById(R.id.products)).getChildCount() > 0);
        return activity;
    }

    private static View historyView(ProfileActivity activity) {
        Fragment profile = activity.getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
        // The profile fragment's child fragments are searched for the history tab; null means it
        // is not attached yet.
        for (Fragment tab : profile.getChildFragmentManager().getFragments()) {
            if (tab instanceof HistoryFragment) {
                return tab.getView();
            }
        }
        return null;
    }

    private static DownloadManager.Request lastDownload(Context activity) {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // getRequestCount() - 1 picks the most recently queued request.
        return downloads.getRequest(downloads.getRequestCount() - 1);
    }

    /** Does what the system's download service would: fetches the request's URI into its destination. */
    private static void download(DownloadManager.Request request) throws IOException {
        File file = new File(shadowOf(request).getDestination().getPath());
        // Parent directories are created first, because Files.copy does not create them.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            // Files.copy fails when the target file already exists, so each destination can be
            // downloaded only once.
            Files.copy(in, file.toPath());
        }
        // ISO-8859-1 maps each byte to one char, so the PDF header is compared byte for byte.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }
}
