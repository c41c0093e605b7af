package gng.fenvenor.pt.gng.discover;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.brands.BrandsUIFragment;
import gng.fenvenor.pt.gng.discover.collections.BrandCollectionsUIFragment;
import gng.fenvenor.pt.gng.discover.collections.products.BrandCollectionsProductDetailsFragment;
import gng.fenvenor.pt.gng.discover.collections.products.BrandCollectionsProductsFragment;
import gng.fenvenor.pt.gng.discover.lookbooks.BrandLookBooksUIFragment;
import gng.fenvenor.pt.gng.discover.lookbooks.looks.BrandLookBooksLookDetailsFragment;
import gng.fenvenor.pt.gng.discover.lookbooks.looks.BrandLookBooksLooksFragment;
import gng.fenvenor.pt.gng.discover.media.BrandMediaDetailsVideoFragment;
import gng.fenvenor.pt.gng.discover.media.BrandMediaImageDetailsFragment;
import gng.fenvenor.pt.gng.discover.media.BrandMediaUIFragment;
import gng.fenvenor.pt.gng.discover.search.SearchModelsGenderFragment;
import gng.fenvenor.pt.gng.discover.search.SearchModelsUIFragment;
import gng.fenvenor.pt.gng.discover.stores.BrandStoreDetailsFragment;
import gng.fenvenor.pt.gng.discover.stores.BrandStoresUIFragment;
import gng.fenvenor.pt.gng.discover.stores.maps.BrandStoresMapFragment;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.WebService;

/**
 * Hosts the catalogue: brands, collections, products, lookbooks, media, stores and product search,
 * all swapped into discover_container. It owns the discover web service, the action bar search
 * view and the shopping bag counter that the product screens update.
 * <p>
 * Started with the "modelId" and "colorId" extras it opens straight on that product's details.
 */
public class DiscoverActivity extends BaseActivity implements ActivityInterface {

    /**
     * One instance for this activity. The screens reach it through getService.
     */
    private WebService<DiscoverWebService> service;

    /**
     * Menu resource to inflate into the action bar; 0 means no menu.
     */
    private int currentMenu = 0;

    /**
     * The brands or collections screen last resumed; a search started there is scoped to its
     * brand.
     */
    private Fragment currentFragment;

    /**
     * Null while the current menu has no search item. It is looked up again each time the menu is
     * rebuilt.
     */
    private MenuItem searchItem;
    /**
     * Remembered so that a menu built later applies the visibility set through
     * setSearchViewVisible.
     */
    private boolean searchViewVisible = true;
    private String searchViewHint;

    /**
     * Null while the current menu has no shopping bag. Count changes made meanwhile are kept in
     * lastShoppingBagCount and shown once the bag is set up again.
     */
    private TextView shoppingBagCounter;
    private boolean shoppingBagCounterVisible = true;
    /**
     * Tint of the shopping bag icon, kept for the menus built later; 0 keeps the icon's own colour.
     */
    private int rightIconsColor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageLayout(R.layout.activity_discover);

        mNavigationDrawerFragment.setSelectedMenuItem(0);
        showActionBar();
        setActionBarTitle(getString(R.string.discover_action_bar_title));

        // Requires GNGApplication.restAdapter, which the application builds before any activity
        // starts.
        service = new WebService<>(GNGApplication.restAdapter.create(DiscoverWebService.class));

        // A product opened from outside the catalogue (cart, wishlist) is the first screen, so back
        // returns to where it came from.
        String modelId = getIntent().getStringExtra(BrandCollectionsProductDetailsFragment.MODEL_ID);
        // A saved state means the fragment manager is restoring the screens itself. Opening one
        // here as well would add a duplicate on top.
        if (savedInstanceState == null && modelId != null) {
            Bundle args = new Bundle();
            args.putString(BrandCollectionsProductDetailsFragment.MODEL_ID, modelId);
            args.putString(BrandCollectionsProductDetailsFragment.COLOR_ID,
                    getIntent().getStringExtra(BrandCollectionsProductDetailsFragment.COLOR_ID));
            openFragment(Globals.FRAGMENT.FRAGMENT_COLLECTIONS_PRODUCT_DETAILS.ordinal(), false, args);
        } else if (savedInstanceState == null) {
            openFragment(Globals.FRAGMENT.FRAGMENT_BRANDS.ordinal(), false, null);
        }
    }

    /**
     * The stores list's search view submits to this activity (its searchable activity), which
     * arrives here while the activity is on top.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Intents that are not searches are ignored.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            performStoresSearch(query);
        }
    }

    private void performStoresSearch(String query) {
        // Found by the tag that openFragment sets. The query is dropped when the stores list is
        // not present or the query is null.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(BrandStoresUIFragment.class.getName());
        if (fragment != null && query != null) {
            ((BrandStoresUIFragment) fragment).performStoresSearch(query);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reset first so the setters never touch items or views left from a menu that is being
        // replaced.
        searchItem = null;
        shoppingBagCounter = null;
        if (currentMenu == 0) {
            actionBarIcon = null;
            menu.clear();
        } else {
            // Cleared before inflating, because the menu may still hold the items of the previous
            // resource.
            menu.clear();
            getMenuInflater().inflate(currentMenu, menu);
            setUpSearchView(menu);
            setUpRightIcon(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A query submitted in the search item's view searches the models of the brand being browsed.
     */
    private void setUpSearchView(Menu menu) {
        searchItem = menu.findItem(R.id.action_search);
        // The search is set up only when the item exists and its action view is a SearchView. If
        // the view is of another class, searchItem stays set but no listener is added.
        if (searchItem == null || !(MenuItemCompat.getActionView(searchItem) instanceof SearchView)) {
            return;
        }

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The hint and visibility are applied again from the stored fields, because a freshly
        // inflated item starts from the resource's defaults.
        searchView.setQueryHint(searchViewHint);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Takes the focus off the view so the keyboard closes before the results open.
                searchView.clearFocus();
                searchModels(query);
                // Returning true marks the submit as handled here, so the view does not start its
                // own search.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Results change only on submit, not while the user types.
                return false;
            }
        });
        searchItem.setVisible(searchViewVisible);
    }

    /**
     * The shopping bag item shows the bag with its counter and opens the cart; the share item gets
     * a button the screens can tint while scrolling, as in the news details.
     */
    private void setUpRightIcon(Menu menu) {
        // The activity's own inflater, so the buttons' layouts resolve the app theme's attributes.
        LayoutInflater inflater = getLayoutInflater();

        MenuItem bagItem = menu.findItem(R.id.action_shopping_bag);
        MenuItem shareItem = menu.findItem(R.id.action_share);
        if (bagItem != null) {
            // Inflated without a parent because the menu item takes it as its action view.
            complexActionBarIcon = (FrameLayout) inflater.inflate(R.layout.action_bar_shopping_bag, null);
            actionBarIcon = (ImageButton) complexActionBarIcon.findViewById(R.id.action_bar_menu_image);
            shoppingBagCounter = (TextView) complexActionBarIcon.findViewById(R.id.action_bar_shopping_bag_counter);
            MenuItemCompat.setActionView(bagItem, complexActionBarIcon);

            // A custom action view does not forward clicks to onOptionsItemSelected.
            View.OnClickListener openCart = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shoppingCartMenuClick();
                }
            };
            complexActionBarIcon.setOnClickListener(openCart);
            actionBarIcon.setOnClickListener(openCart);
            // Shows the count stored while no counter view existed, then applies the tint kept in
            // rightIconsColor.
            updateShoppingBagCounter();
            paintRightIcons();
        } else if (shareItem != null) {
            actionBarIcon = (ImageButton) inflater.inflate(R.layout.action_bar_menu_image, null);
            actionBarIcon.setImageResource(R.drawable.ic_icon_share);
            MenuItemCompat.setActionView(shareItem, actionBarIcon);
            actionBarIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareContent();
                }
            });
        } else {
            // Cleared so that no later call tints or uses a button from a previous menu.
            actionBarIcon = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_filter) {
            toggleFilters();
            return true;
        } else if (id == R.id.action_stores_map) {
            // These stores actions do nothing when the stores list is not present, but they are
            // still reported as handled.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(BrandStoresUIFragment.class.getName());
            if (fragment != null) {
                ((BrandStoresUIFragment) fragment).launchStoresMap();
            }
            return true;
        } else if (id == R.id.action_stores_enable_gps) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(BrandStoresUIFragment.class.getName());
            if (fragment != null) {
                ((BrandStoresUIFragment) fragment).askToTurnGPSOn();
            }
            return true;
        } else if (id == R.id.action_share) {
            shareContent();
            return true;
        } else if (id == R.id.action_shopping_bag) {
            shoppingCartMenuClick();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void toggleFilters() {
        // Does nothing unless the product list is present.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(BrandCollectionsProductsFragment.class.getName());
        if (fragment != null) {
            BrandCollectionsProductsFragment productsFragment = (BrandCollectionsProductsFragment) fragment;
            if (productsFragment.isFiltersViewVisible()) {
                productsFragment.hideFiltersView();
            } else {
                productsFragment.showFiltersView();
            }
        }
    }

    /**
     * Shares whatever the showing details screen holds: a look, a medium or a store.
     */
    private void shareContent() {
        // Any other screen on top shares nothing.
        Fragment fragment = getLastFragment();
        if (fragment instanceof BrandLookBooksLookDetailsFragment) {
            ((BrandLookBooksLookDetailsFragment) fragment).shareContent();
        } else if (fragment instanceof BrandMediaImageDetailsFragment) {
            ((BrandMediaImageDetailsFragment) fragment).shareContent();
        } else if (fragment instanceof BrandStoreDetailsFragment) {
            ((BrandStoreDetailsFragment) fragment).shareContent();
        }
    }

    /**
     * A search made on the search results refreshes them; one made on the brands or a brand's
     * collections opens the results for that brand, with the season, sales view and gender tab
     * being browsed.
     */
    private void searchModels(String query) {
        Fragment lastFragment = getLastFragment();
        // The open results screen is refreshed in place, so searching again does not stack a
        // second results screen.
        if (lastFragment instanceof SearchModelsUIFragment) {
            ((SearchModelsUIFragment) lastFragment).updateAdapterResults(query);
            return;
        }

        Bundle args = new Bundle();
        // On any screen other than the brands or collections, only the query is passed and the
        // search is not scoped to a brand.
        if (currentFragment instanceof BrandCollectionsUIFragment) {
            BrandCollectionsUIFragment collections = (BrandCollectionsUIFragment) currentFragment;
            args.putParcelable("brand", collections.getBrand());
            args.putString("season", collections.getSeasonId());
            args.putInt("sales", collections.getViewingSales());
            args.putInt(SearchModelsUIFragment.GENDER_INDEX_TO_OPEN, collections.getCurrentPagerIndex());
        } else if (currentFragment instanceof BrandsUIFragment) {
            BrandsUIFragment brands = (BrandsUIFragment) currentFragment;
            args.putParcelable("brand", brands.getBrand(brands.getBrandModelIndex(brands.getSelectedBrandName())));
        }
        args.putString("query", query);

        // Added to the back stack, so back returns to the screen where the search started.
        openFragment(Globals.FRAGMENT.FRAGMENT_SEARCH_MODELS.ordinal(), true, args);
    }

    @Override
    public void onBackPressed() {
        // An open panel or filter view on the top screen takes the back press first.
        Fragment fragment = getLastFragment();
        // Checked from the innermost element outward: a product list's open panel is closed before
        // its filter view.
        if (fragment instanceof BrandCollectionsProductDetailsFragment
                && ((BrandCollectionsProductDetailsFragment) fragment).isListPanelOpen()) {
            ((BrandCollectionsProductDetailsFragment) fragment).closePanel();
        } else if (fragment instanceof BrandCollectionsProductsFragment
                && ((BrandCollectionsProductsFragment) fragment).isListPanelOpen()) {
            ((BrandCollectionsProductsFragment) fragment).closePanel();
        } else if (fragment instanceof BrandCollectionsProductsFragment
                && ((BrandCollectionsProductsFragment) fragment).isFiltersViewVisible()) {
            ((BrandCollectionsProductsFragment) fragment).hideFiltersView();
        } else if (fragment instanceof BrandCollectionsUIFragment) {
            // From a season's gender pages, back returns to the season list first.
            if (!((BrandCollectionsUIFragment) fragment).handleBackPressed()) {
                // handleBackPressed returns false when the collections screen has nothing of its
                // own to go back from.
                super.onBackPressed();
            }
        } else if (!(fragment instanceof SearchModelsUIFragment) || !closeSearchResultsPanel((SearchModelsUIFragment) fragment)) {
            super.onBackPressed();
        }
    }

    /**
     * The size and stock panels of the search results live in the gender pages, children of the
     * results screen. Returns whether a panel was closed.
     */
    private boolean closeSearchResultsPanel(SearchModelsUIFragment fragment) {
        // Stops at the first open panel, so each back press closes only one panel.
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child instanceof SearchModelsGenderFragment && ((SearchModelsGenderFragment) child).isListPanelOpen()) {
                ((SearchModelsGenderFragment) child).closePanel();
                return true;
            }
        }
        return false;
    }

    /**
     * The int is an ordinal of Globals.FRAGMENT.
     */
    @Override
    public void openFragment(int fragment, boolean addToBackStack, Bundle args) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment newFragment = null;

        // An int outside the range of FRAGMENT's ordinals throws here.
        switch (Globals.FRAGMENT.values()[fragment]) {
            case FRAGMENT_BRANDS:
                newFragment = new BrandsUIFragment();
                break;
            case FRAGMENT_COLLECTIONS:
                newFragment = new BrandCollectionsUIFragment();
                break;
            case FRAGMENT_COLLECTIONS_PRODUCTS:
                newFragment = new BrandCollectionsProductsFragment();
                break;
            case FRAGMENT_COLLECTIONS_PRODUCT_DETAILS:
                newFragment = new BrandCollectionsProductDetailsFragment();
                break;
            case FRAGMENT_LOOKBOOKS:
                newFragment = new BrandLookBooksUIFragment();
                break;
            case FRAGMENT_LOOKBOOK_LOOK:
                newFragment = new BrandLookBooksLooksFragment();
                break;
            case FRAGMENT_LOOKBOOK_LOOK_DETAILS:
                newFragment = new BrandLookBooksLookDetailsFragment();
                break;
            case FRAGMENT_MEDIA:
                newFragment = new BrandMediaUIFragment();
                break;
            case FRAGMENT_MEDIA_ITEM:
            case FRAGMENT_MEDIA_IMAGE_DETAILS:
                newFragment = new BrandMediaImageDetailsFragment();
                break;
            case FRAGMENT_MEDIA_VIDEO_DETAILS:
                newFragment = new BrandMediaDetailsVideoFragment();
                break;
            case FRAGMENT_STORES:
                newFragment = new BrandStoresUIFragment();
                break;
            case FRAGMENT_STORES_MAP:
                newFragment = new BrandStoresMapFragment();
                break;
            case FRAGMENT_STORE_DETAILS:
                newFragment = new BrandStoreDetailsFragment();
                break;
            case FRAGMENT_SEARCH_MODELS:
                newFragment = new SearchModelsUIFragment();
                break;
            // Every value passed in must have a case above. Without one, newFragment stays null
            // and the replace below throws.
            default:
                break;
        }

        // The class name is both tag and back stack name, which the lookups above rely on.
        transaction.replace(R.id.discover_container, newFragment, newFragment.getClass().getName());

        // Without a back stack entry, back does not return to the screen being replaced.
        if (addToBackStack) {
            transaction.addToBackStack(newFragment.getClass().getName());
        }

        // The arguments are set before the commit, so the fragment already has them when it is
        // created.
        if (args != null) {
            newFragment.setArguments(args);
        }

        // If the activity is already finishing, nothing is committed and the screen is not opened.
        if (!isFinishing()) {
            transaction.commit();
        }
    }

    //region __ Shopping bag __
    public void incrementShoppingBagCounter() {
        // Goes through checkCount so the counter reappears if a loading product had hidden it. For
        // example, 0 becomes 1 and the counter is shown.
        lastShoppingBagCount++;
        checkCount();
    }

    public void setShoppingBagCounter(int count) {
        // The count is stored even when no counter view exists, and shown once the bag item is set
        // up again.
        lastShoppingBagCount = count;
        updateShoppingBagCounter();
    }

    public void showShoppingBagCounter(boolean show) {
        shoppingBagCounterVisible = show;
        updateShoppingBagCounter();
    }

    /**
     * Shows the counter again after it was hidden (while a product loads), if the bag holds
     * anything.
     */
    public void checkCount() {
        // With 0 items the counter stays hidden; with 3 it is shown.
        showShoppingBagCounter(lastShoppingBagCount > 0);
    }

    /**
     * The counter shows only a non-empty bag.
     */
    private void updateShoppingBagCounter() {
        if (shoppingBagCounter == null) {
            return;
        }
        // The text is set even while the counter is hidden, so it is already correct when the
        // counter appears.
        shoppingBagCounter.setText(String.valueOf(lastShoppingBagCount));
        // Needs both the flag and a positive count. For example, with 2 items while a product
        // loads, the counter stays hidden.
        shoppingBagCounter.setVisibility(shoppingBagCounterVisible && lastShoppingBagCount > 0 ? View.VISIBLE : View.GONE);
    }

    public void setRightIconsColor(int color) {
        // Stored even when no bag is shown, so the bag of the next menu gets the tint.
        rightIconsColor = color;
        paintRightIcons();
    }

    /**
     * Only the shopping bag takes the tint; the share button is tinted by its screen.
     */
    private void paintRightIcons() {
        // A non-null shoppingBagCounter means actionBarIcon is the bag's button and not the share
        // button, because both are set only in the bag branch of setUpRightIcon.
        if (rightIconsColor != 0 && shoppingBagCounter != null && actionBarIcon != null && actionBarIcon.getDrawable() != null) {
            // SRC_ATOP replaces the icon's colour but keeps its transparent areas.
            actionBarIcon.getDrawable().setColorFilter(rightIconsColor, PorterDuff.Mode.SRC_ATOP);
            actionBarIcon.getDrawable().invalidateSelf();
        }
    }
    //endregion

    @Override
    public void setActionBarMenuResource(int menu) {
        currentMenu = menu;
        // Rebuilds the menu through onCreateOptionsMenu, which reads currentMenu.
        invalidateOptionsMenu();
    }

    @Override
    public void setSearchViewVisible(boolean visible) {
        searchViewVisible = visible;
        // Before the menu exists, the value is only stored. setUpSearchView applies it later.
        if (searchItem != null) {
            searchItem.setVisible(visible);
        }
    }

    @Override
    public void setSearchViewHint(String hint) {
        searchViewHint = hint;
        // Stored even when no SearchView is showing, so setUpSearchView applies it to the next
        // menu.
        if (searchItem != null && MenuItemCompat.getActionView(searchItem) instanceof SearchView) {
            ((SearchView) MenuItemCompat.getActionView(searchItem)).setQueryHint(hint);
        }
    }

    @Override
    public void setTitle(String title) {
        setActionBarTitle(title);
    }

    @Override
    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    @Override
    public WebService getService() {
        return service;
    }
}
