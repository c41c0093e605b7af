/*
 * Robolectric tests that drive DiscoverActivity into the "Mare" brand's store list, then its map
 * and store details, checking the list order, marker titles, detail texts, analytics hits and the
 * intents the details screen starts. Each test opens the list through openStores, which waits on
 * the list's adapter and first row, and reads store names from the adapter through names. The
 * position given to locateAt decides the order: set before startDiscover, the list loads already
 * sorted; set afterwards, the list must sort itself again. Details are read only after
 * loadedDetails sees the flipper on its loaded child.
 */
package gng.fenvenor.pt.gng.discover.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import gng.fenvenor.pt.gng.AppTestCase;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.DiscoverActivity;
import gng.fenvenor.pt.gng.discover.stores.maps.BrandStoresMapFragment;
import gng.fenvenor.pt.gng.discover.stores.model.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The store locator of the brand "Mare", from its page in DiscoverActivity against the stub
 * server: one of its three stores has no coordinates. The location comes through the
 * SmartLocation stand-in from Robolectric's LocationManager.
 */
public class BrandStoresTest extends AppTestCase {

    /**
     * Runs before every test, so the store screens' location and storage permission checks find
     * both permissions granted.
     */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void storesListIsSortedByDistance() {
        // The location is set before the activity starts, so the first load is already sorted.
        // This point lies about 1.9 km from Mare Cascais (38.6979, -9.4215, per the directions
        // link in the details test), which the row shows as "2 km".
        locateAt(38.70, -9.40);
        ListView list = openStores(startDiscover());

        assertEquals(Arrays.asList("Mare Cascais", "Mare Lisboa", "Mare Pop-up"), names(list));
        // The row shows the store name in upper case, while names() reads the unchanged name from
        // the adapter.
        assertEquals("MARE CASCAIS", text(list.getChildAt(0), R.id.brand_stores_item_title));
        assertEquals("2 km", text(list.getChildAt(0), R.id.brand_stores_item_distance));
    }

    /** A location found after the list has loaded sorts it again; a store without coordinates goes last. */
    @Test
    public void aLaterLocationSortsTheListWithStoresWithoutCoordinatesLast() {
        DiscoverActivity activity = startDiscover();
        ListView list = openStores(activity);
        // With no location yet, Lisboa comes first, so a later move of Cascais to the top can only
        // come from the new location.
        assertEquals(Arrays.asList("Mare Lisboa", "Mare Cascais", "Mare Pop-up"), names(list));

        locateAt(38.70, -9.40);
        // The sort after a location update happens asynchronously, so the test polls until Cascais
        // leads before checking the full order.
        waitFor(() -> names(list).get(0).equals("Mare Cascais"));
        assertEquals(Arrays.asList("Mare Cascais", "Mare Lisboa", "Mare Pop-up"), names(list));
    }

    /**
     * One marker per store that has coordinates; a tapped marker's card opens that store's details,
     * whose screen is named after the brand and store; back on the map, my location still moves it.
     */
    @Test
    public void storesMapShowsStoresWithCoordinatesAndOpensDetails() {
        locateAt(38.70, -9.40);
        DiscoverActivity activity = startDiscover();
        openStores(activity);
        // Choosing the map menu item swaps the shown fragment, which the wait below detects.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_stores_map));
        waitFor(() -> shown(activity) instanceof BrandStoresMapFragment);
        SupportMapFragment mapFragment = (SupportMapFragment) shown(activity).getChildFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the getMapAsync callback hand the map out of the lambda, which
        // cannot assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        // Markers are added some time after the map is ready, so the wait needs both a map and at
        // least one marker.
        waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());

        List<String> titles = new ArrayList<>();
        for (Marker marker : map[0].getMarkers()) {
            titles.add(marker.getTitle());
        }
        // Only two of the three stores get a marker, because Mare Pop-up has no coordinates.
        assertEquals(Arrays.asList("Mare Cascais", "Mare Lisboa"), titles);

        // Index 1 is the "Mare Lisboa" marker, per the title order just asserted.
        map[0].performMarkerClick(map[0].getMarkers().get(1));
        View card = shown(activity).getView().findViewById(R.id.stores_map_marker_info_container);
        assertEquals(View.VISIBLE, card.getVisibility());
        // The count of hits is taken before the tap, so the check below looks only at hits sent
        // from opening the details.
        int hits = GoogleAnalytics.getInstance(context()).getHits().size();
        card.performClick();
        View details = loadedDetails(activity);
        assertEquals("MARE LISBOA", text(details, R.id.store_details_info_title));
        List<Map<String, String>> newHits = GoogleAnalytics.getInstance(context()).getHits();
        // The screen name joins section, brand, "Stores" and store name with " - ".
        assertTrue(newHits.subList(hits, newHits.size()).toString().contains("Discover - Mare - Stores - Mare Lisboa"));

        // Back on the map, its new view sets the map up again, so my location can be shown.
        activity.onBackPressed();
        // The view can still be null while the fragment is shown again, so the wait covers both
        // conditions.
        waitFor(() -> shown(activity) instanceof BrandStoresMapFragment && shown(activity).getView() != null);
        // Lets pending work finish so the recreated view has set up the map before my-location is
        // tapped.
        settle();
        // No assertion follows; the test fails only if this click throws.
        shown(activity).getView().findViewById(R.id.myLocation).performClick();
    }

    @Test
    public void storeDetailsOfferDirectionsCallAndEmail() {
        PackageManager packageManager = context().getPackageManager();
        // Telephony support plus an activity that resolves ACTION_DIAL are set up, which the call
        // button's asserted visibility and dial intent rely on.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), dialer);
        locateAt(38.70, -9.40);
        DiscoverActivity activity = startDiscover();
        ListView list = openStores(activity);
        // The first row is Mare Cascais, because the list is sorted by distance from this
        // location.
        list.performItemClick(list.getChildAt(0), 0, 0);

        View details = loadedDetails(activity);
        assertEquals("MARE CASCAIS", text(details, R.id.store_details_info_title));
        assertEquals("2 km", text(details, R.id.store_details_info_distance));
        assertEquals("Rua Frederico Arouca 40\n2750-355 Centro", text(details, R.id.store_address_info_subtitle));
        assertEquals("10:00 - 19:00", text(details, R.id.store_openclose_info_subtitle));

        details.findViewById(R.id.goto_button_click).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The destination is the store's coordinates written with six decimals.
        assertEquals("http://maps.google.com/maps?daddr=38.697900,-9.421500", directions.getDataString());

        assertEquals(View.VISIBLE, details.findViewById(R.id.call_button_click).getVisibility());
        details.findViewById(R.id.call_button_click).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The number is percent-encoded: %2B is "+" and %20 is a space, giving "+351 210 000 005".
        assertEquals("tel:%2B351%20210%20000%20005", call.getDataString());

        details.findViewById(R.id.email_button_click).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Arrays.asList("cascais@mare.example"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        // The started activity wraps the share intent in EXTRA_INTENT, as a chooser does, so the
        // test unwraps it before checking it.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Mare Cascais", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private static DiscoverActivity startDiscover() {
        // setup() runs the activity through create, start and resume and makes it visible before
        // it is returned.
        return Robolectric.buildActivity(DiscoverActivity.class).setup().get();
    }

    /** Opens the stores of the brand "Mare" and waits for the list. */
    private static ListView openStores(DiscoverActivity activity) {
        // Position 1 and the "Stores" title select the brand's stores section.
        openBrandSection(activity, 1, "Stores");
        waitFor(() -> shown(activity) instanceof BrandStoresUIFragment);
        ListView list = shown(activity).getView().findViewById(R.id.fragment_brand_stores_list);
        // Callers read getChildAt(0), so the wait needs a laid-out row as well as an adapter.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /**
     * Names come from the adapter, not the row views, so rows that are not laid out are still
     * included.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Store) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static View loadedDetails(DiscoverActivity activity) {
        // Child index 4 of the details flipper is the state the tests treat as loaded. Reading
        // earlier would find the view before its texts are filled.
        waitFor(() -> shown(activity) instanceof BrandStoreDetailsFragment
                && ((ViewFlipper) shown(activity).getView()).getDisplayedChild() == 4);
        return shown(activity).getView();
    }
}
