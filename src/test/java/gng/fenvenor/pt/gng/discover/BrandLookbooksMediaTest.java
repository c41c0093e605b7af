package gng.fenvenor.pt.gng.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.VideoView;
import android.widget.ViewFlipper;
import android.widget.WrapperListAdapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import gng.fenvenor.pt.gng.AppTestCase;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.collections.products.BrandCollectionsProductDetailsFragment;
import gng.fenvenor.pt.gng.discover.lookbooks.BrandLookBooksUIFragment;
import gng.fenvenor.pt.gng.discover.lookbooks.looks.BrandLookBooksLookDetailsFragment;
import gng.fenvenor.pt.gng.discover.lookbooks.looks.BrandLookBooksLooksFragment;
import gng.fenvenor.pt.gng.discover.lookbooks.looks.LookItem;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBookGenderModel;
import gng.fenvenor.pt.gng.discover.media.BrandMediaDetailsVideoFragment;
import gng.fenvenor.pt.gng.discover.media.BrandMediaImageDetailsFragment;
import gng.fenvenor.pt.gng.discover.media.BrandMediaUIFragment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * A brand's lookbooks and media, from the brand's page in DiscoverActivity against the
 * stub server.
 */
public class BrandLookbooksMediaTest extends AppTestCase {

    /** The twelve looks of the brand's second lookbook, ten to a page. */
    private static final Set<Integer> ALL_LOOKS = new HashSet<>(Arrays.asList(10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21));

    @Test
    public void lookbookLooksThenLookDetailsAndShare() {
        DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        openLookbook(activity, 0, "Women");

        AbsListView grid = looksGrid(activity);
        assertEquals(1, wrapped(grid).getCount());
        find(grid, View::hasOnClickListeners).performClick();

        waitFor(() -> shown(activity) instanceof BrandLookBooksLookDetailsFragment
                && ((ViewFlipper) shown(activity).getView()).getDisplayedChild() == 4);
        assertEquals(1, server.requestCount("GET looks/3"));
        ViewPager models = shown(activity).getView().findViewById(R.id.fragment_lookbooks_look_viewpager);
        assertEquals(1, models.getAdapter().getCount());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Trucker", share.getStringExtra(Intent.EXTRA_SUBJECT));

        models.getChildAt(0).performClick();
        assertTrue(shown(activity) instanceof BrandCollectionsProductDetailsFragment);
    }

    /**
     * Ten looks a page; scrolling to the end asks for the looks below the last one shown, until a
     * page comes back empty, after which scrolling asks for nothing more. The short screen keeps
     * rows below the fold, whatever the random grid layout.
     */
    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void lookPagingFollowsTheLastLookUntilAnEmptyPage() {
        DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        openLookbook(activity, 1, "Women");
        AbsListView grid = looksGrid(activity);
        assertEquals(10, wrapped(grid).getCount());

        scrollToEnd(grid);
        waitFor(() -> wrapped(grid).getCount() == 12);
        assertEquals(ALL_LOOKS, lookIds(grid));

        scrollToEnd(grid);
        waitFor(() -> server.requestCount("GET lookbooks/3/looks") == 3);
        grid.scrollListBy(-1000);
        scrollToEnd(grid);
        assertEquals(3, server.requestCount("GET lookbooks/3/looks"));
        assertEquals(12, wrapped(grid).getCount());
    }

    /**
     * Back from a look, the grid is rebuilt from the kept looks and the next page follows the last
     * look received. The grid places looks at random, so the lookbook is opened until its last
     * cell holds another look than the last one received.
     */
    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void lookPagingGoesOnAfterComingBackFromALook() {
        DiscoverActivity activity;
        do {
            activity = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
            openLookbook(activity, 1, "Women");
        } while (((LookItem) wrapped(looksGrid(activity)).getItem(9)).getId() == 12);
        DiscoverActivity shownActivity = activity;
        find(looksGrid(activity), View::hasOnClickListeners).performClick();
        waitFor(() -> shown(shownActivity) instanceof BrandLookBooksLookDetailsFragment);
        activity.onBackPressed();
        AbsListView grid = looksGrid(activity);
        int asked = server.requestCount("GET lookbooks/3/looks");
        scrollToEnd(grid);
        waitFor(() -> server.requestCount("GET lookbooks/3/looks") == asked + 1);
        settle();
        assertEquals(12, wrapped(grid).getCount());
        assertEquals(ALL_LOOKS, lookIds(grid));
    }

    /** On a tall screen the first page already shows its last row: the next page is asked for at once. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void lookPagingGoesOnWhenTheFirstPageFits() {
        DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        openLookbook(activity, 1, "Women");
        AbsListView grid = looksGrid(activity);
        waitFor(() -> wrapped(grid).getCount() == 12);
    }

    @Test
    public void mediaGalleryOpensAnImageThenAVideo() {
        DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        openBrandSection(activity, 0, "Media");
        waitFor(() -> shown(activity) instanceof BrandMediaUIFragment);
        AbsListView grid = shown(activity).getView().findViewById(R.id.mediaListView);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertEquals(3, wrapped(grid).getCount());

        mediaCell(grid, false).performClick();
        waitFor(() -> shown(activity) instanceof BrandMediaImageDetailsFragment
                && ((ViewFlipper) shown(activity).getView()).getDisplayedChild() == 4);
        String title = text(shown(activity).getView(), R.id.fragment_media_details_title);
        assertTrue(title, Arrays.asList("Selvedge story", "Fit guide").contains(title));
        // The white back arrow shows over a transparent bar, not over the list's white one.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());

        activity.onBackPressed();
        waitFor(() -> shown(activity) instanceof BrandMediaUIFragment);
        AbsListView gridAgain = shown(activity).getView().findViewById(R.id.mediaListView);
        waitFor(() -> gridAgain.getAdapter() != null && gridAgain.getChildCount() > 0);
        mediaCell(gridAgain, true).performClick();
        waitFor(() -> shown(activity) instanceof BrandMediaDetailsVideoFragment);
        assertEquals("Mill visit", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getTitle());
        VideoView video = shown(activity).getView().findViewById(R.id.mediaVideoView);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/video/mill-visit.mp4"));
        // A video that can't be played closes the loading dialog rather than block the screen.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the brand's lookbooks, the gender tab of that name and its first lookbook. */
    private static void openLookbook(DiscoverActivity activity, int brandPage, String gender) {
        openBrandSection(activity, brandPage, "Lookbooks");
        waitFor(() -> shown(activity) instanceof BrandLookBooksUIFragment);
        Fragment lookbooks = shown(activity);
        ViewPager pager = lookbooks.getView().findViewById(R.id.brand_lookbooks_pager);
        waitFor(() -> pager.getAdapter() != null);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (gender.equals(pager.getAdapter().getPageTitle(i).toString())) {
                pager.setCurrentItem(i, false);
            }
        }
        ListView[] list = new ListView[1];
        waitFor(() -> {
            for (Fragment page : lookbooks.getChildFragmentManager().getFragments()) {
                LookBookGenderModel model = page.getArguments().getParcelable("bundle_gender");
                if (page.getView() != null && gender.equals(model.getName())) {
                    list[0] = page.getView().findViewById(R.id.city_pager_scroll);
                }
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
        });
        clickRow(list[0], 0);
    }

    private static AbsListView looksGrid(DiscoverActivity activity) {
        waitFor(() -> shown(activity) instanceof BrandLookBooksLooksFragment);
        AbsListView grid = shown(activity).getView().findViewById(R.id.looksListView);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return grid;
    }

    /** Scrolls as a finger does, a little at a time, until the last row shows; then lets the replies arrive. */
    private static void scrollToEnd(AbsListView grid) {
        // After a page is appended the grid rebuilds its rows on a background thread; wait for them.
        waitFor(() -> grid.getAdapter().getCount() > 0 && grid.getChildCount() > 0 && !grid.isLayoutRequested());
        for (int i = 0; i < 200 && grid.getLastVisiblePosition() < grid.getAdapter().getCount() - 1; i++) {
            grid.scrollListBy(20);
        }
        settle();
    }

    private static Set<Integer> lookIds(AbsListView grid) {
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < wrapped(grid).getCount(); i++) {
            ids.add(((LookItem) wrapped(grid).getItem(i)).getId());
        }
        return ids;
    }

    private static ListAdapter wrapped(AbsListView grid) {
        return ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
    }

    /** The first media cell showing, or not showing, the video icon. */
    private static View mediaCell(View grid, boolean video) {
        return find(grid, v -> v.hasOnClickListeners() && v.findViewById(R.id.mediaIconVideoPlayer) != null
                && (v.findViewById(R.id.mediaIconVideoPlayer).getVisibility() == View.VISIBLE) == video);
    }
}
