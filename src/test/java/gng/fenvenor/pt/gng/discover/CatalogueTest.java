/*
 * Drives DiscoverActivity through the catalogue against the stub server set up by AppTestCase,
 * checking both what the screens show and which requests the server counted. The tests under Jobs
 * follow user tasks, and those under Rules pin down ordering, guest-session and cart behaviour.
 * All of them are built from the private steps below. Each step opens a screen, waits with waitFor
 * until its adapter has rows, then runs the looper's clock with advance so that slide-ins and
 * delayed messages finish before the next tap. tShirts chains openBrandSection, seasons,
 * genderCategories and openCategory, while product opens details straight from an intent.
 */
package gng.fenvenor.pt.gng.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import gng.fenvenor.pt.gng.AppTestCase;
import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.brands.BrandsUIFragment;
import gng.fenvenor.pt.gng.discover.collections.BrandCollectionsUIFragment;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.discover.collections.products.BrandCollectionsProductDetailsFragment;
import gng.fenvenor.pt.gng.discover.collections.products.BrandCollectionsProductsFragment;
import gng.fenvenor.pt.gng.discover.collections.products.filter.rangeseekbar.RangeSeekBar;
import gng.fenvenor.pt.gng.discover.search.SearchModelsUIFragment;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.shopping.model.Cart;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The catalogue from the drawer's Discover entry: brands, a brand's collections and sales, the
 * product list with its filters and paging, product details, add to cart (signed in or as a
 * guest), stock in stores, wishlists and search.
 */
public class CatalogueTest extends AppTestCase {

    // ---- Jobs ----

    @Test
    public void brandsShowTheirSections() {
        // discover has already waited for the brands to load, so the fragment cast and its pager
        // adapter are ready here.
        DiscoverActivity activity = discover();
        BrandsUIFragment brands = (BrandsUIFragment) shown(activity);
        // The pager follows the seed data's order: page 0 is Atlas Denim and page 1 is Mare, which
        // is why later steps pass page 1 for Mare.
        assertEquals("Atlas Denim", brands.getViewPager().getAdapter().getPageTitle(0));
        assertEquals("Mare", brands.getViewPager().getAdapter().getPageTitle(1));
        // rowTitles renders every adapter row and reads its first TextView, so this checks both
        // which sections exist and their order.
        assertEquals(List.of("Sales", "Collections", "Lookbooks", "Stores", "Media"), rowTitles(brandRows(activity, 1)));
    }

    @Test
    public void brandWithoutCollectionsOpensItsWebsite() {
        DiscoverActivity activity = discover();
        // Atlas Denim's first row is the app's continue_on_website string rather than a section;
        // comparing it with the resource keeps the check independent of the language.
        ListView rows = brandRows(activity, 0);
        assertEquals(context().getString(R.string.continue_on_website), rowTitles(rows).get(0));
        // The tap starts an outside ACTION_VIEW intent, and getNextStartedActivity reads it from
        // the shadow without anything else running.
        clickRow(rows, 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("https://"));
    }

    @Test
    public void collectionsBySeasonAndGender() {
        DiscoverActivity activity = discover();
        // Row 0 of the seasons is Spring/Summer; genderCategories then switches the pager to each
        // tab by its title.
        openBrandSection(activity, 1, "Collections");
        ListView seasons = seasons(activity);
        assertEquals(List.of("Spring/Summer", "Autumn/Winter"), rowTitles(seasons));
        clickRow(seasons, 0);
        assertEquals(List.of("Trousers"), rowTitles(genderCategories(activity, "Men")));
        assertEquals(List.of("T-shirts", "Shirts", "Dresses"), rowTitles(genderCategories(activity, "Women")));

        // Back from the gender pages returns to the seasons.
        activity.onBackPressed();
        // seasons waits again for BrandCollectionsUIFragment, so it returns the list only once
        // back has left the gender pages; row 1 is Autumn/Winter, whose Men tab lists only Shirts.
        clickRow(seasons(activity), 1);
        assertEquals(List.of("Shirts"), rowTitles(genderCategories(activity, "Men")));
    }

    /** Recreated, as on turning the device, the screen stays on the brand's collections. */
    @Test
    public void collectionsStayWhenTheScreenIsRecreated() {
        // The controller is kept, not only the activity, because recreate replaces the activity
        // and controller.get() must then be used to reach the new instance.
        ActivityController<DiscoverActivity> controller = Robolectric.buildActivity(DiscoverActivity.class).setup();
        waitFor(() -> shown(controller.get()) instanceof BrandsUIFragment && ((BrandsUIFragment) shown(controller.get())).getBrands() != null);
        openBrandSection(controller.get(), 1, "Collections");
        clickRow(seasons(controller.get()), 0);
        // Called only for its wait, so the Women tab's list is filled before the activity is
        // recreated.
        genderCategories(controller.get(), "Women");

        // recreate saves state, then destroys and rebuilds the activity; if the new one fell back
        // to the brands, seasons would time out in waitFor.
        controller.recreate();
        assertEquals(List.of("Spring/Summer", "Autumn/Winter"), rowTitles(seasons(controller.get())));
    }

    @Test
    public void salesListOnlyItemsOnSale() {
        DiscoverActivity activity = discover();
        // Sales goes through the same season, gender and category screens as Collections, so it
        // reuses the same steps.
        openBrandSection(activity, 1, "Sales");
        clickRow(seasons(activity), 0);
        ListView categories = genderCategories(activity, "Women");
        // The same season's Women tab lists three categories under Collections, against two here.
        assertEquals(List.of("T-shirts", "Shirts"), rowTitles(categories));
        GridView grid = openCategory(activity, categories, 0);
        // ids reads the CollectionItem ids in adapter order, so a product that isn't on sale, or a
        // change of order, fails the check.
        assertEquals(List.of("203", "205", "208", "212"), ids(grid));
    }

    @Test
    public void productListPagesOnScroll() {
        DiscoverActivity activity = discover();
        GridView grid = tShirts(activity);
        // The first page holds ten of the twelve colours; the other two come from the next page.
        assertEquals(10, grid.getAdapter().getCount());
        // The first row starts below the toolbar, not under it.
        waitFor(() -> grid.getChildCount() > 0);
        // getLocationInWindow fills [x, y] in window coordinates, so index 1 is the top edge: the
        // first row must begin at or below the bar's bottom.
        View bar = activity.findViewById(R.id.toolbar);
        int[] barAt = new int[2];
        int[] rowAt = new int[2];
        bar.getLocationInWindow(barAt);
        grid.getChildAt(0).getLocationInWindow(rowAt);
        assertTrue(rowAt[1] >= barAt[1] + bar.getHeight());
        // Selecting the last loaded cell brings the end of the grid on screen; advance lets that
        // layout run, then the wait expects 10 + 2 = 12 items.
        grid.setSelection(9);
        advance(100);
        waitFor(() -> grid.getAdapter().getCount() == 12);
    }

    @Test
    public void productListFilters() {
        DiscoverActivity activity = discover();
        GridView grid = tShirts(activity);
        // Opens the filter panel through the same menu item the toolbar's filter action uses.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        RangeSeekBar prices = activity.findViewById(R.id.filter_by_price_seekbar);
        // The seek bar's absolute bounds are floats; the casts drop their fraction before
        // comparing.
        assertEquals(9, (int) prices.getAbsoluteMinValue());
        assertEquals(23, (int) prices.getAbsoluteMaxValue());
        // orderOption matches the RadioButton whose view id equals the order index, so
        // Globals.MIN_PRICE serves as that index here.
        orderOption(activity, Globals.MIN_PRICE).setChecked(true);
        prices.setSelectedMinValue(16);
        prices.setSelectedMaxValue(20);
        // colorFilter likewise matches the CheckBox whose view id equals the colour id.
        colorFilter(activity, 3).setChecked(true);
        colorFilter(activity, 2).setChecked(true);
        // apply returns only after a new products request and the panel's closing, so the grid
        // read next holds the filtered list.
        apply(activity);
        // Black and blue tees from 16 to 20, cheapest first: the black Long-sleeve Tee on sale
        // (17.90), then the black and the blue Pocket Tee (19.90).
        assertEquals(List.of("212", "209", "210"), ids(grid));
    }

    @Test
    public void productDetailsFromTheList() {
        DiscoverActivity activity = discover();
        // The details load from the server, so the name is awaited instead of asserted at once.
        clickRow(tShirts(activity), 2);
        waitFor(() -> text(activity, R.id.brand_collections_product_panel_article_name).equals("Basic Tee"));
        assertEquals("Mare", text(activity, R.id.model_cart_panel_brand_name));
        // The grey tee is on sale: 11.90 instead of 15.90.
        assertTrue(text(activity, R.id.brand_collections_product_panel_article_price).startsWith("11"));
        assertTrue(text(activity, R.id.brand_collections_product_panel_article_old_price).startsWith("15"));
        // contains, not equals, because the reference is only part of that text.
        assertTrue(text(activity, R.id.info_panel_article_ref).contains("MA-101-GR"));
        RecyclerView related = activity.findViewById(R.id.brand_collections_related_articles_list);
        // Related articles arrive after the details; any item at all is enough to pass.
        waitFor(() -> related.getAdapter() != null && related.getAdapter().getItemCount() > 0);
    }

    @Test
    public void chooseColourAndSizeThenAddToCart() {
        // Signing in first makes the add use this session, and serverCart later reads the cart
        // with the same token.
        LoginResponseModel session = signIn("ana@example.com", "ana12345");
        DiscoverActivity activity = product("201", "1");
        activity.findViewById(R.id.brand_collections_item_color_panel).performClick();
        ListView colours = panel(activity);
        // Six colours in the panel; position 4 is Red.
        assertEquals(List.of("White", "Black", "Grey", "Blue", "Red", "Green"), rowTitles(colours));
        clickRow(colours, 4);
        // Picking a colour loads the sizes of model colour 205; settle and advance let that reply
        // and the panel's closing finish before the next tap.
        waitFor(() -> server.requestCount("GET modelcolors/205/articles/sizes") == 1);
        settle();
        advance(1000);

        activity.findViewById(R.id.collection_product_bottom_button).performClick();
        ListView sizes = panel(activity);
        assertEquals(List.of("M"), rowTitles(sizes));
        // Choosing a size in this panel is what posts the article to the cart.
        clickRow(sizes, 0);
        waitFor(() -> server.requestCount("POST carts/articles") == 1);
        // The counter view is looked up inside the wait because it can be missing until the cart
        // reply has been handled.
        waitFor(() -> activity.findViewById(R.id.action_bar_shopping_bag_counter) != null
                && "1".equals(text(activity, R.id.action_bar_shopping_bag_counter)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_bar_shopping_bag_counter).getVisibility());
        // The red tee, on sale at 9.90.
        Cart cart = serverCart(session.getAccess_token());
        // Floats are compared with a 0.001 delta.
        assertEquals(9.9f, cart.getTotal(), 0.001f);
        assertEquals("M", cart.getItems().get(0).getArticle().getSize());
    }

    @Test
    public void guestGetsASessionThenAddsFromQuickBuy() {
        DiscoverActivity activity = discover();
        GridView grid = tShirts(activity);
        // No session is stored, so this add goes through a guest session.
        quickBuy(grid, 0);
        ListView sizes = panel(activity);
        clickRow(sizes, 0);
        waitFor(() -> server.requestCount("POST carts/articles") == 1);
        // Exactly one anonymous session is created before the add.
        assertEquals(1, server.requestCount("POST sessions/anonymous"));
        // session() reads what the app stored; its token proves the server's cart for that guest
        // holds the item.
        LoginResponseModel guest = session();
        assertEquals(1, serverCart(guest.getAccess_token()).getItemsCount());
    }

    @Test
    public void stockInStoresNearestFirst() {
        // The location is set before the activity opens, so distances can be measured from that
        // point.
        locateAt(38.70, -9.42);
        DiscoverActivity activity = product("201", "1");
        activity.findViewById(R.id.brand_collections_bottom_panel_stock).performClick();
        ListView list = panel(activity);
        // Row 1 of the stock panel is a size; choosing it loads that article's stock in stores.
        clickRow(list, 1);
        advance(1000);
        // Once stock shows, the list has one header, so a count of 3 is the header plus two
        // stores, nearest first at positions 1 and 2.
        waitFor(() -> list.getHeaderViewsCount() == 1);
        assertEquals(3, list.getAdapter().getCount());
        View cascais = list.getAdapter().getView(1, null, list);
        View lisboa = list.getAdapter().getView(2, null, list);
        assertEquals("Mare Cascais", text(cascais, R.id.stock_article_store_name));
        // The nearer store's distance is written in metres, the farther one's in kilometres.
        assertTrue(text(cascais, R.id.stock_article_store_distance).endsWith(" m"));
        assertEquals("Mare Lisboa", text(lisboa, R.id.stock_article_store_name));
        assertTrue(text(lisboa, R.id.stock_article_store_distance).endsWith(" km"));
    }

    @Test
    public void saveToAnExistingWishlist() {
        signIn("ana@example.com", "ana12345");
        DiscoverActivity activity = product("204", "2");
        RecyclerView lists = openWishlists(activity);
        // Three rows: position 0 starts a new list, as saveToANewWishlist uses it, and the rest
        // are existing lists.
        assertEquals(3, lists.getAdapter().getItemCount());
        // Position 2 is the list the server knows as wishlists/2, shown as Gifts in the toast.
        lists.findViewHolderForAdapterPosition(2).itemView.performClick();
        activity.findViewById(R.id.whishlist_save).performClick();
        waitFor(() -> server.requestCount("POST wishlists/2/modelcolors/204") == 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Gifts"));
    }

    @Test
    public void saveToANewWishlist() {
        signIn("ana@example.com", "ana12345");
        DiscoverActivity activity = product("204", "2");
        RecyclerView lists = openWishlists(activity);
        // Row 0 brings up the field for a new list's name.
        lists.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((TextView) activity.findViewById(R.id.whishlist_create_new_edit_text)).setText("Blue things");
        activity.findViewById(R.id.whishlist_save).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Blue things"));
        assertEquals(1, server.requestCount("POST wishlists"));
    }

    @Test
    public void searchABrandsProducts() {
        DiscoverActivity activity = discover();
        ((BrandsUIFragment) shown(activity)).getViewPager().setCurrentItem(1);
        // Searched on Mare's page, set just above, in the Women tab; raincoat matches nothing.
        GridView none = search(activity, "raincoat", "Women");
        // The no-results overlay sits beside the grid, so it is found through the grid's parent.
        View noResults = ((View) none.getParent()).findViewById(R.id.discover_search_no_results_error_overlay);
        waitFor(() -> noResults.getVisibility() == View.VISIBLE);

        // A new search from the results: the 12 tees, paged from the start again.
        GridView results = search(activity, "tee", "Women");
        // A fresh search starts paging over: the first page of ten, then 12 after scrolling.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 10);
        results.setSelection(9);
        advance(100);
        waitFor(() -> results.getAdapter().getCount() == 12);
    }

    // ---- Rules ----

    @Test
    public void eachOrderSendsItsKey() {
        DiscoverActivity activity = discover();
        GridView grid = tShirts(activity);
        // The first tee for min_price, max_price, promo and new, in Globals.orderKeys' order.
        List<String> firsts = List.of("205", "211", "203", "209");
        // Each pass reopens the panel, checks order option i and applies; the order key is the
        // assertion's message, so a failure names the order.
        for (int option = 0; option < firsts.size(); option++) {
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
            orderOption(activity, option).setChecked(true);
            apply(activity);
            assertEquals(Globals.orderKeys[option], firsts.get(option), ids(grid).get(0));
        }
    }

    @Test
    public void sizesInShoppersOrderThenLegSizes() {
        // Letter sizes come in shopper order: M, L, XL.
        DiscoverActivity activity = product("215", "1");
        activity.findViewById(R.id.collection_product_bottom_button).performClick();
        assertEquals(List.of("M", "L", "XL"), rowTitles(panel(activity)));
        // Back closes the size panel, and advance lets it slide out before the next product opens.
        activity.onBackPressed();
        advance(1000);

        DiscoverActivity chinos = product("216", "6");
        chinos.findViewById(R.id.collection_product_bottom_button).performClick();
        ListView sizes = panel(chinos);
        assertEquals(List.of("30", "32"), rowTitles(sizes));
        // After the first size is chosen the panel's rows change; the wait reads the same ListView
        // again until its first row is 32.
        clickRow(sizes, 0);
        waitFor(() -> "32".equals(rowTitles(sizes).get(0)));
        assertEquals(List.of("32", "34"), rowTitles(sizes));
    }

    @Test
    public void guestSessionIsKeptForTheNextAdd() {
        DiscoverActivity activity = discover();
        ((BrandsUIFragment) shown(activity)).getViewPager().setCurrentItem(1);
        GridView results = search(activity, "tee", "Women");
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        // Two quick buys from the search results, items 0 and 1; each waits for its own post, at
        // counts 1 then 2.
        for (int item = 0; item < 2; item++) {
            quickBuy(results, item);
            ListView sizes = panel(activity);
            clickRow(sizes, 0);
            // added is a fresh final copy for the lambda, since item changes in the loop.
            int added = item + 1;
            waitFor(() -> server.requestCount("POST carts/articles") == added);
            advance(1000);
        }
        // The second add reuses the stored guest session: still a single anonymous session.
        assertEquals(1, server.requestCount("POST sessions/anonymous"));
        LoginResponseModel guest = session();
        assertEquals(2, serverCart(guest.getAccess_token()).getItemsCount());
    }

    @Test
    public void addToBagAddsNothingUntilASizeIsChosen() {
        signIn("ana@example.com", "ana12345");
        DiscoverActivity activity = product("201", "1");
        activity.findViewById(R.id.collection_product_bottom_button).performClick();
        // Called only to wait for the size panel; back then closes it with no size chosen.
        panel(activity);
        activity.onBackPressed();
        advance(1000);
        // A size chosen afterwards for the stock check adds nothing either.
        activity.findViewById(R.id.brand_collections_bottom_panel_stock).performClick();
        ListView sizes = panel(activity);
        // Choosing a size here asks for the stock of article 2012; settle lets any later request
        // arrive before the cart count of zero is checked.
        clickRow(sizes, 1);
        advance(1000);
        waitFor(() -> server.requestCount("GET articles/2012/stock") == 1);
        settle();
        assertEquals(0, server.requestCount("POST carts/articles"));
    }

    // ---- Steps ----

    private static DiscoverActivity discover() {
        DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        waitFor(() -> shown(activity) instanceof BrandsUIFragment && ((BrandsUIFragment) shown(activity)).getBrands() != null);
        // advance lets the brands pager finish settling before a test taps it.
        advance(500);
        return activity;
    }

    /** The details of a product as the cart and wishlists open them. */
    private static DiscoverActivity product(String modelId, String colorId) {
        // MODEL_ID and COLOR_ID make DiscoverActivity open the product details directly, as the
        // cart and wishlists do.
        Intent intent = new Intent(context(), DiscoverActivity.class)
                .putExtra(BrandCollectionsProductDetailsFragment.MODEL_ID, modelId)
                .putExtra(BrandCollectionsProductDetailsFragment.COLOR_ID, colorId);
        DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity.class, intent).setup().get();
        // The details are ready once that model's sizes were asked for; settle takes the replies
        // and advance ends the animations.
        waitFor(() -> server.requestCount("GET modelcolors/" + modelId + "/articles/sizes") == 1);
        settle();
        advance(1000);
        return activity;
    }

    private static ListView seasons(DiscoverActivity activity) {
        // The fragment is awaited before R.id.list is looked up, then the list is awaited until it
        // has rows.
        waitFor(() -> shown(activity) instanceof BrandCollectionsUIFragment);
        ListView seasons = activity.findViewById(R.id.list);
        waitFor(() -> seasons.getAdapter() != null && seasons.getAdapter().getCount() > 0);
        return seasons;
    }

    /** The categories on a gender's tab of the collections pager. */
    private static ListView genderCategories(DiscoverActivity activity, String gender) {
        ViewPager pager = activity.findViewById(R.id.brand_collections_pager);
        waitFor(() -> pager.getAdapter() != null);
        // page switches the tab and gives its fragment, whose list may still be empty, hence the
        // wait below.
        Fragment page = page(pager, gender);
        ListView list = page.getView().findViewById(R.id.city_pager_scroll);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Shows the pager's tab of that title and gives its fragment. */
    private static Fragment page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().getPageTitle(i).equals(title)) {
                // waitFor(() -> true) idles the main looper once, so the tab switch is handled
                // before the fragment is read.
                pager.setCurrentItem(i);
                waitFor(() -> true);
                return (Fragment) pager.getAdapter().instantiateItem(pager, i);
            }
        }
        // A missing tab fails at once instead of timing out.
        throw new AssertionError("no tab " + title);
    }

    private static GridView openCategory(DiscoverActivity activity, ListView categories, int position) {
        clickRow(categories, position);
        waitFor(() -> shown(activity) instanceof BrandCollectionsProductsFragment);
        GridView grid = activity.findViewById(R.id.collectionsListView);
        waitFor(() -> grid.getAdapter() != null);
        // advance lets the grid lay out its first rows.
        advance(500);
        return grid;
    }

    /** Mare's women's T-shirts of Spring/Summer: 12 colours of three tees. */
    private static GridView tShirts(DiscoverActivity activity) {
        openBrandSection(activity, 1, "Collections");
        clickRow(seasons(activity), 0);
        GridView grid = openCategory(activity, genderCategories(activity, "Women"), 0);
        // The price seek bar is in the products screen's layout; waiting for it means the filters
        // are usable as soon as this returns.
        waitFor(() -> activity.findViewById(R.id.filter_by_price_seekbar) != null);
        return grid;
    }

    /** The size, colour or stock list once it has slid in. */
    private static ListView panel(DiscoverActivity activity) {
        // Size, colour and stock panels all share the detailsListView id, so one predicate serves
        // all three.
        Predicate<View> slidIn = v -> v.getId() == R.id.detailsListView && v.getVisibility() == View.VISIBLE
                && ((ListView) v).getAdapter() != null;
        waitFor(() -> find(activity.getWindow().getDecorView(), slidIn) != null);
        // advance lets the slide-in finish, then the window is searched again for the match that
        // is returned.
        advance(1000);
        return find(activity.getWindow().getDecorView(), slidIn);
    }

    private static RecyclerView openWishlists(DiscoverActivity activity) {
        activity.findViewById(R.id.brand_collections_bottom_panel_save).performClick();
        RecyclerView lists = activity.findViewById(R.id.whishlist_list);
        waitFor(() -> lists.getAdapter() != null);
        // advance lets the wishlist sheet finish showing before rows are tapped.
        advance(1000);
        return lists;
    }

    private static void quickBuy(GridView grid, int position) {
        // getView with no convertView builds a fresh row, so the quick-buy button can be tapped
        // whether or not that row is on screen.
        View row = grid.getAdapter().getView(position, null, grid);
        row.findViewById(R.id.brand_list_item_quickbuy).performClick();
    }

    private static CheckBox colorFilter(DiscoverActivity activity, int colorId) {
        return find(activity.findViewById(R.id.product_filters), v -> v instanceof CheckBox && v.getId() == colorId);
    }

    private static RadioButton orderOption(DiscoverActivity activity, int option) {
        return find(activity.findViewById(R.id.product_filters), v -> v instanceof RadioButton && v.getId() == option);
    }

    private static void apply(DiscoverActivity activity) {
        // advance lets the filter panel finish opening; before is the request count so far, so the
        // wait sees only the new request.
        advance(1000);
        int before = server.requestCount("GET categories/1/modelcolors");
        activity.findViewById(R.id.brand_collection_filter_apply_container).performClick();
        waitFor(() -> server.requestCount("GET categories/1/modelcolors") > before
                && !((BrandCollectionsProductsFragment) shown(activity)).isFiltersViewVisible());
        settle();
    }

    private static GridView search(DiscoverActivity activity, String query, String gender) {
        // setQuery with submit true fires the search as pressing enter would.
        SearchView searchView = find(activity.getWindow().getDecorView(), v -> v instanceof SearchView);
        searchView.setQuery(query, true);
        waitFor(() -> shown(activity) instanceof SearchModelsUIFragment);
        ViewPager pager = activity.findViewById(R.id.search_models_pager);
        waitFor(() -> pager.getAdapter() != null);
        return page(pager, gender).getView().findViewById(R.id.searchListView);
    }

    // ---- Reading and clicking ----

    private static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's first TextView is found depth-first by find, which is the title in these
            // rows.
            titles.add(((TextView) find(list.getAdapter().getView(i, null, list), v -> v instanceof TextView)).getText().toString());
        }
        return titles;
    }

    private static List<String> ids(GridView grid) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The grid's items are CollectionItem, whose ids are strings.
            ids.add(((CollectionItem) grid.getAdapter().getItem(i)).getId());
        }
        return ids;
    }
}
