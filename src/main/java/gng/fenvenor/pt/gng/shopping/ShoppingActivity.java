/*
 * Runs the shopping cart and checkout screens inside one container, swapping fragments chosen by a
 * Globals.FRAGMENT ordinal and passing action bar taps, back presses and search intents to
 * whichever fragment is showing. At creation it builds two WebService wrappers from the shared
 * Retrofit adapter, and fragments reach them through getService and getAddressService. The action
 * bar menu follows currentMenu: a fragment calls setActionBarMenuResource, the menu is
 * invalidated, and onCreateOptionsMenu reinflates it. Every fragment opened here is tagged with
 * its class name, and the later lookups by tag depend on that. A deleted address id reported by
 * the address screens is kept in addressRemovedId for other screens to read and reset.
 */
package gng.fenvenor.pt.gng.shopping;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.login.login.LoginUIFragment;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.WebService;
import gng.fenvenor.pt.gng.settings.SettingsDetailsUIFragment;
import gng.fenvenor.pt.gng.settings.address.AddressServiceProvider;
import gng.fenvenor.pt.gng.settings.address.AddressWebService;
import gng.fenvenor.pt.gng.settings.address.EditAddressUIFragment;
import gng.fenvenor.pt.gng.settings.address.controller.CheckoutAddressEditNotification;
import gng.fenvenor.pt.gng.shopping.cart.CartFragment;
import gng.fenvenor.pt.gng.shopping.checkout.CheckoutFragment;
import gng.fenvenor.pt.gng.shopping.checkout.confirmation.ConfirmationFragment;
import gng.fenvenor.pt.gng.shopping.checkout.delivery.DeliveryFragment;
import gng.fenvenor.pt.gng.shopping.checkout.delivery.bymail.DeliverByMailFragment;
import gng.fenvenor.pt.gng.shopping.checkout.delivery.byshop.DeliverByShopFragment;
import gng.fenvenor.pt.gng.shopping.checkout.discounts.DiscountsFragment;
import gng.fenvenor.pt.gng.shopping.checkout.taxinfo.TaxInformationAddressFragment;
import gng.fenvenor.pt.gng.shopping.checkout.taxinfo.TaxInformationFragment;

public class ShoppingActivity extends BaseActivity implements ActivityInterface, AddressServiceProvider,
        CheckoutAddressEditNotification {

    private static final String TAG = ShoppingActivity.class.getSimpleName();
    private WebService<ShoppingWebService> service;
    private WebService<AddressWebService> addressService;

    /**
     * Zero means no menu resource and clears the action bar buttons; any other value is a menu
     * resource id inflated in onCreateOptionsMenu.
     */
    private int currentMenu = 0;

    /**
     * Null until addressDeleted records an id; it then stays set until setAddressRemovedId
     * replaces or clears it.
     */
    private String addressRemovedId = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout for this activity
        setPageLayout(R.layout.activity_shopping_cart);
        mNavigationDrawerFragment.setSelectedMenuItem(1);

        // Init Action Bar
        showActionBar();
        setActionBarTitle(getResources().getString(R.string.shopping_cart));
        // On recreation the fragment manager restores the fragments already shown, so the cart is
        // opened only on a fresh start, and without a back stack entry so it is the root screen.
        if (savedInstanceState == null) {
            openFragment(Globals.FRAGMENT.FRAGMENT_CART.ordinal(), false, null);
        }
        // Init Shopping Service
        ShoppingWebService shoppingWebService = GNGApplication.restAdapter.create(ShoppingWebService.class);
        service = new WebService<>(shoppingWebService);


        AddressWebService webService = GNGApplication.restAdapter.create(AddressWebService.class);
        addressService = new WebService<>(webService);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each handled id belongs to a button that a fragment put in the action bar through
        // setActionBarMenuResource, so the tap is passed on to that fragment.
        switch (id) {
            case R.id.action_button_shopping_cart_options:
                showCartRemoveOptions();
                break;
            case R.id.action_button_edit_address_options:
                toggleAddressEditMode();
                break;
            case R.id.deliver_by_shop_action_button_enable_gps:
                askToEnableGPS();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Handled items still return the base class result instead of true.
        return super.onOptionsItemSelected(item);
    }

    private void askToEnableGPS() {
        // The tag lookup works because openFragment tags each fragment with its class name; it
        // gives null when that screen is not in the fragment manager.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(DeliverByShopFragment.class.getName());
        if(currentFragment != null ){
            ((DeliverByShopFragment) currentFragment).askToTurnGPSOn();
        }
    }

    private void showCartRemoveOptions() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(CartFragment.class.getName());
        if(currentFragment != null ){
            ((CartFragment) currentFragment).showOptions();
        }
    }

    private void toggleAddressEditMode() {
        // Unlike the tag lookups above, this acts only when one of the two address screens is the
        // last fragment, matched by class name.
        Fragment currentFragment = getLastFragment();
        if (currentFragment != null) {
            if (currentFragment.getClass().getName().equalsIgnoreCase(DeliverByMailFragment.class.getName())) {
                ((DeliverByMailFragment) currentFragment).toggleEditMode();
            } else if (currentFragment.getClass().getName().equalsIgnoreCase(TaxInformationAddressFragment.class.getName())) {
                ((TaxInformationAddressFragment) currentFragment).toggleEditMode();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // set MenuResource on Action Bar
        if (currentMenu == 0) {
            // Set no actionBar buttons.
            actionBarIcon = null;
            menu.clear();
        } else {
            menu.clear();
            getMenuInflater().inflate(currentMenu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideActionBarShadow();

        // Update cart total
        updateCartItemsCount(0);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Updated cart total
        updateCartItemsCount();

    }

    @Override
    public void setActionBarMenuResource(int res) {
        // Storing the id before invalidating matters: the rebuild calls onCreateOptionsMenu, which
        // reads currentMenu.
        currentMenu = res;
        invalidateOptionsMenu();
    }

    @Override
    public void openFragment(int value, boolean addToBackStack, Bundle args) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        // value must be the ordinal of one of the constants handled in the switch below; an
        // out-of-range ordinal throws ArrayIndexOutOfBoundsException here.
        Globals.FRAGMENT whichFragment = Globals.FRAGMENT.values()[value];

        switch (whichFragment) {

            case FRAGMENT_CART:
                fragment = new CartFragment();
                break;

            case FRAGMENT_CHECKOUT:
                fragment = new CheckoutFragment();
                break;

            case FRAGMENT_SELECT_DELIVERY:
                fragment = new DeliveryFragment();
                break;

            case FRAGMENT_SELECT_DISCOUNTS:
                fragment = new DiscountsFragment();
                break;

            case FRAGMENT_SET_TAX_INFO:
                fragment = new TaxInformationFragment();
                break;

            case FRAGMENT_DELIVER_BY_MAIL:
                fragment = new DeliverByMailFragment();
                break;

            case FRAGMENT_SETTINGS_EDIT_ADDRESS:
                fragment = new EditAddressUIFragment();
                break;

            case FRAGMENT_DELIVER_BY_SHOP:
                fragment = new DeliverByShopFragment();
                break;


            case FRAGMENT_CONFIRMATION:
                fragment = new ConfirmationFragment();
                break;

            case FRAGMENT_CHOOSE_TAX_MAIL:
                fragment = new TaxInformationAddressFragment();
                break;

            case FRAGMENT_LOGIN:
                fragment = new LoginUIFragment();
                break;

            case FRAGMENT_SETTINGS_DETAILS:
                fragment = new SettingsDetailsUIFragment();
                break;
        }

        // The tag and the back stack name are both the class name, which the findFragmentByTag
        // calls in this class rely on.
        fragmentTransaction.replace(R.id.shopping_cart_container, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        }

        // Arguments are set before commit, so the fragment already has them when the transaction
        // attaches it.
        if (args != null) {
            fragment.setArguments(args);
        }

        // While the activity is finishing the transaction is dropped rather than committed.
        if (!isFinishing()) {
            fragmentTransaction.commit();
        }
    }

    @Override
    public void setSearchViewHint(String hint) {
        //Not supposed to be called in this context
    }

    @Override
    public void setSearchViewVisible(boolean visible) {
        //Not supposed to be called in this context
    }

    @Override
    public void setTitle(String title) {
        setActionBarTitle(title);
    }

    @Override
    public WebService getService() {
        return service;
    }

    /**
     * The checks run in order on the last fragment; a screen that must clean up or close something
     * first handles the press, and anything else goes to the default back behaviour.
     */
    @Override
    public void onBackPressed() {

        Fragment currentFragment = getLastFragment();

        // Leaving the tax information screen clears the checkout values it set before popping it.
        if (currentFragment != null && currentFragment.getClass().getName().equalsIgnoreCase(TaxInformationFragment.class.getName())) {
            //Reset checkout data values.
            ((TaxInformationFragment) currentFragment).resetCheckoutDataValues();
            super.onBackPressed();
        } else if (currentFragment != null && currentFragment.getClass().getName().equalsIgnoreCase(DeliverByShopFragment.class.getName())) {
            // With a shop chosen, two back stack entries are popped, so the user also leaves the
            // screen beneath the shop list; otherwise only the shop list is popped.
            if (((DeliverByShopFragment) currentFragment).isShopSelected()) {
                super.onBackPressed();
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }

        } else if (currentFragment != null && currentFragment.getClass().getName().equalsIgnoreCase(CartFragment.class.getName())) {

            // An open panel is closed first; then, if the cart needs updating and the back check
            // has not yet run, the fragment updates instead of leaving, and a later press exits.
            if (((CartFragment) currentFragment).isPanelOpen()) {
                ((CartFragment) currentFragment).closePanel();
            } else {
                if (!((CartFragment) currentFragment).isCartUpdatedBackChecked() && ((CartFragment) currentFragment).isCartNeedsUpdate()) {
                    ((CartFragment) currentFragment).updateCartOnBackPressed();
                } else {
                    super.onBackPressed();
                }
            }


        } else if (currentFragment != null && currentFragment.getClass().getName().equalsIgnoreCase(EditAddressUIFragment.class.getName())
                && ((EditAddressUIFragment) currentFragment).isCountriesSelectorVisible()) {
            ((EditAddressUIFragment) currentFragment).hideCountriesSelector();
        } else {
            super.onBackPressed();
        }


    }

    @Override
    public void setCurrentFragment(Fragment currentFragment) {
        //Not supposed to be called in this context
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only ACTION_SEARCH intents are handled, and only those delivered through onNewIntent; other
     * actions are ignored.
     */
    private void handleIntent(final Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            performSearch(query);
        }
    }

    private void performSearch(final String query) {
        Fragment deliverByShopFragment = getSupportFragmentManager().findFragmentByTag(DeliverByShopFragment.class.getName());
        // The search reaches the store list only if that fragment is in the fragment manager;
        // otherwise the query is dropped.
        if (deliverByShopFragment != null && deliverByShopFragment.getClass().getName().equalsIgnoreCase(DeliverByShopFragment.class.getName())) {
            ((DeliverByShopFragment) deliverByShopFragment).performStoresSearch(query);
        }

    }

    @Override
    public WebService<AddressWebService> getAddressService() {
        return addressService;
    }

    @Override
    public void addressDeleted(String id) {
        // Each deletion is logged at error level with its id.
        Log.e("ADDRESS DELETED", "ID: " + id);
        addressRemovedId = id;
    }

    public String getAddressRemovedId() {
        return addressRemovedId;
    }

    public void setAddressRemovedId(String addressRemovedId) {
        this.addressRemovedId = addressRemovedId;
    }
}
