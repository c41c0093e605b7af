/*
 * Hosts the profile screens in one container, swapping fragments through openFragment by enum
 * ordinal and tagging each with its class name so later lookups can find it. onCreate builds the
 * profile, news and login web-service wrappers once, and fragments reach them through the provider
 * getters at the end. Between onCreate and onDestroy the activity listens on the Otto bus and
 * reloads the profile fragment's data when orders or wishlists change. Fragments choose the
 * action-bar menu by setting currentMenu, which rebuilds the menu. The profile menu gets a custom
 * notification button whose dot follows mShouldShowIndicator.
 */
package gng.fenvenor.pt.gng.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;

import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.PurchaseModel;
import gng.fenvenor.pt.gng.discover.collections.products.BrandCollectionsProductDetailsFragment;
import gng.fenvenor.pt.gng.login.LoginWebService;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.WebService;
import gng.fenvenor.pt.gng.news.NewsWebService;
import gng.fenvenor.pt.gng.news.notifications.NotificationServiceProvider;
import gng.fenvenor.pt.gng.news.notifications.NotificationsUIFragment;
import gng.fenvenor.pt.gng.profile.edit.ProfileEditUIFragment;
import gng.fenvenor.pt.gng.profile.history.details.OrderDetailsFragment;
import gng.fenvenor.pt.gng.profile.wishlist.WishlistUIFragment;
import gng.fenvenor.pt.gng.profile.wishlist.WishlistUpdateEvent;
import gng.fenvenor.pt.gng.settings.SessionServiceProvider;
import gng.fenvenor.pt.gng.settings.address.EditAddressUIFragment;
import gng.fenvenor.pt.gng.utils.OttoBus;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

public class ProfileActivity extends BaseActivity implements ActivityInterface, NotificationServiceProvider, SessionServiceProvider {

    private WebService<ProfileWebService> service;
    private WebService<NewsWebService> notificationService;
    private WebService<LoginWebService> sessionService;
    /**
     * Menu resource id to inflate in onCreateOptionsMenu; 0 means an empty menu.
     */
    private int currentMenu = 0;

    private View mNotificationIndicator;
    /**
     * Keeps the wanted dot state so it can be applied again whenever the menu, and with it
     * mNotificationIndicator, is rebuilt.
     */
    private boolean mShouldShowIndicator = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After a configuration change the fragment manager restores the fragment that was shown,
        // so the profile fragment is opened below only on a fresh start, when savedInstanceState
        // is null.
        super.onCreate(savedInstanceState);

        //Setup layout
        setPageLayout(R.layout.activity_scanner);

        // No drawer menu item is selected
        mNavigationDrawerFragment.setSelectedMenuItem(-1);

        //Show the action bar
        showActionBar();

        // Open profile fragment on the activity start
        if (savedInstanceState == null)
            openFragment(Globals.FRAGMENT.FRAGMENT_PROFILE.ordinal(), false, null);

        //Web services
        service = new WebService<>(((GNGApplication) getApplication()).restAdapter.create(ProfileWebService.class));
        // All three wrappers are built from the application's shared restAdapter.
        // ProfileController and the fragments get them back through getService,
        // getNotificationService and getSessionService.
        notificationService = new WebService<>(((GNGApplication)getApplication()).restAdapter.create(NewsWebService.class));
        sessionService = new WebService<>(((GNGApplication)getApplication()).restAdapter.create(LoginWebService.class));

        // This registration is paired with the unregister in onDestroy. While it is active, the
        // two @Subscribe methods below receive bus events.
        OttoBus.getInstance().register(this);

        // Send screen name to analytics
        AnalyticsHelper.getInstance(getApplication()).sendScreenName(getString(R.string.analytics_view_profile));
    }

    @Override
    public void setActionBarMenuResource(int curentMenu) {
        this.currentMenu = curentMenu;
        // invalidateOptionsMenu makes the framework call onCreateOptionsMenu again, and that
        // method reads currentMenu to pick what to inflate.
        invalidateOptionsMenu();
    }

    /**
     * Both bus events only reload the profile fragment's user data. If that fragment is not in the
     * manager, nothing happens.
     */
    @Subscribe
    public void onPendingOrdersToUpdateEvent(PendingOrderToUpdateEvent event) {
        refreshNecessaryData();
    }
    @Subscribe
    public void onUpdateWishlistEvent(WishlistUpdateEvent event) {
        refreshNecessaryData();
    }

    private void refreshNecessaryData() {
        // This lookup works because openFragment tags each fragment with its class name.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
        if(fragment != null) {
            ((ProfileFragment)fragment).refreshUserData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OttoBus.getInstance().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // There are three cases. With 0 the menu is cleared. The profile menu is inflated and
        // given the notification action view. Any other id clears the menu and inflates that
        // resource. For example, onPurchaseClicked sets 0, so the history view shows no actions.
        if (currentMenu == 0) {
            menu.clear();
        } else if (currentMenu == R.menu.profile) {
            getMenuInflater().inflate(currentMenu, menu);
            configureNotificationIndicator(menu, R.drawable.action_bar_notifications_icon, true);
        } else {
            menu.clear();
            getMenuInflater().inflate(currentMenu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Puts an inflated button-and-dot layout in place of the notifications item's view. The menu
     * just inflated must contain action_notifications, because the item found below is used
     * without a null check.
     */
    private void configureNotificationIndicator(Menu menu, int image, boolean showIndicator) {

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        complexActionBarIcon = (FrameLayout) inflater.inflate(R.layout.action_bar_menu_image_with_indicator, null);
        actionBarIcon = (ImageButton) complexActionBarIcon.findViewById(R.id.action_bar_menu_image);

        mNotificationIndicator = complexActionBarIcon.findViewById(R.id.action_bar_button_indicator);

        final MenuItem buyBtn = menu.findItem(R.id.action_notifications);

        buyBtn.setEnabled(true);
        // With a custom action view set, taps no longer reach onOptionsItemSelected, so the click
        // listener below opens the notifications screen directly.
        MenuItemCompat.setActionView(buyBtn, complexActionBarIcon);

        complexActionBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showNotificationsFragment();
            }
        });

        // Each menu rebuild inflates a fresh indicator view, so the stored flag is applied again
        // here.
        if (mShouldShowIndicator) {
            mNotificationIndicator.setVisibility(View.VISIBLE);
        } else {
            mNotificationIndicator.setVisibility(View.INVISIBLE);
        }

        // It`s necessary to apply this to prevent
        // the indicator being cut
        complexActionBarIcon.setClipChildren(false);

    }

    /**
     * Safe to call before the menu exists. The flag is kept and applied later in
     * configureNotificationIndicator, and only an already inflated dot is updated at once.
     */
    public void displayNotificationIndicator(boolean visible) {
        mShouldShowIndicator = visible;
        if (mNotificationIndicator != null) {
            mNotificationIndicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        // Each branch first lets the top fragment close its own open overlay and otherwise does
        // the normal back navigation. The checks compare exact class names, so a subclass falls
        // through to the default.
        Fragment fragment = getLastFragment();
        if (fragment != null && fragment.isVisible()
                && fragment.getClass().getName().equalsIgnoreCase(ProfileFragment.class.getName())) {
            ProfileFragment profileFragment = (ProfileFragment)fragment;
            // For example, with the create-wishlist panel open, back hides the panel and the
            // profile stays. A second back press then leaves the screen.
            if (profileFragment.isCreateWishlistOpen()) {
                profileFragment.hidePanel();
            } else {
                super.onBackPressed();
            }
        } else if (fragment != null && fragment.getClass().getName().equalsIgnoreCase(ProfileEditUIFragment.class.getName())) {
            // hide countries list
            ProfileEditUIFragment profileEditFragment = (ProfileEditUIFragment)fragment;
            // The open countries list is closed first and the edit screen stays.
            if (profileEditFragment.isCountriesListVisible()) {
                profileEditFragment.hideCountriesList();
            } else {
                super.onBackPressed();
            }
        } else if (fragment != null && fragment.getClass().getName().equalsIgnoreCase(WishlistUIFragment.class.getName())) {
            // hide the panel
            WishlistUIFragment wishlistFragment = (WishlistUIFragment)fragment;
            // The open list panel is closed first and the wishlist screen stays.
            if (wishlistFragment.isListPanelOpen()) {
                wishlistFragment.closePanel();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_button_wishlist_options:
                // This case breaks instead of returning, so it also reaches the super call after
                // the switch.
                showWishlistOptions();
                break;
            case R.id.action_edit:
                // Added to the back stack, so back returns to the screen that was shown before.
                openFragment(Globals.FRAGMENT.FRAGMENT_SETTINGS_EDIT_PROFILE.ordinal(), true, null);
                return true;

            case R.id.action_notifications:
                AnalyticsHelper.getInstance(getApplication()).sendScreenName(getString(R.string.analytics_view_profile_notif));
                showNotificationsFragment();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    private void showNotificationsFragment() {
        openFragment(Globals.FRAGMENT.FRAGMENT_NOTIFICATIONS.ordinal(), true, null);
    }

    /**
     * Acts only when the wishlist fragment is on top. Otherwise the menu action does nothing.
     */
    private void showWishlistOptions() {
        Fragment fragment = getLastFragment();
        if (fragment != null && fragment.getClass().getName().equalsIgnoreCase(WishlistUIFragment.class.getName())) {
            WishlistUIFragment wishlistFragment = (WishlistUIFragment)fragment;
            wishlistFragment.showOptions();
        }
    }


    @Override
    public void openFragment(int fragment, boolean addToBackStack, Bundle data) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragmentSelected = null;

        switch (Globals.FRAGMENT.values()[fragment]) {

            case FRAGMENT_SETTINGS_EDIT_PROFILE:
                fragmentSelected = new ProfileEditUIFragment();
                break;

            case FRAGMENT_WISHLIST:
                fragmentSelected = new WishlistUIFragment();
                break;

            case FRAGMENT_PROFILE:
                fragmentSelected = new ProfileFragment();
                break;

            case FRAGMENT_NOTIFICATIONS:
                AnalyticsHelper.getInstance(getApplication()).sendScreenName(getString(R.string.analytics_view_profile_notif));
                fragmentSelected = new NotificationsUIFragment();
                break;

            case FRAGMENT_HISTORY:
                // This case needs data to be non-null and to hold a PurchaseModel parcelable under
                // "purchase".
                fragmentSelected = OrderDetailsFragment.newInstance((PurchaseModel)data.getParcelable("purchase"));
                break;

            case FRAGMENT_COLLECTIONS_PRODUCT_DETAILS:
            	fragmentSelected = new BrandCollectionsProductDetailsFragment();
                break;
            case FRAGMENT_SETTINGS_MANAGE_ADDRESSES:
            	fragmentSelected = new SettingsAddressesUIFragment();
                break;
            case FRAGMENT_SETTINGS_EDIT_ADDRESS:
            	fragmentSelected = new EditAddressUIFragment();
                break;
        }

        // The class-name tag is what refreshNecessaryData looks up. The same name labels the
        // back-stack entry.
        transaction.replace(R.id.scanner_container, fragmentSelected, fragmentSelected.getClass().getName());

        if (addToBackStack) {
            transaction.addToBackStack(fragmentSelected.getClass().getName());
        }

        // setArguments runs before the commit, so the fragment has its arguments when it is
        // created. It replaces whatever arguments the fragment already had, including any that
        // newInstance set.
        if (data != null) {
            fragmentSelected.setArguments(data);
        }

        // While the activity is finishing, the transaction is built but never committed.
        if(!isFinishing()) {
            transaction.commit();
        }

    }

    public void onPurchaseClicked(PurchaseModel purchase) {
        // Menu id 0 empties the action-bar menu. Together with the back arrow and the history
        // title, this sets up the action bar for the purchase view.
        setActionBarMenuResource(0);
        setActionBarBack(true);
        setActionBarTitle(getString(R.string.profile_tab_history_title));
    }

    @Override
    public void setTitle(String title) {
        setActionBarTitle(title);
    }

    /**
     * Services
     */
    @Override
    public WebService getService() {
        // Returned as a raw WebService, so callers such as ProfileController cast its inner
        // service to ProfileWebService.
        return service;
    }

    @Override
    public WebService<NewsWebService> getNotificationService() {
        // Built once in onCreate from the shared restAdapter.
        return notificationService;
    }

    @Override
    public WebService<LoginWebService> getSessionService() {
        // Built once in onCreate from the shared restAdapter.
        return sessionService;
    }

    @Override
    public void setCurrentFragment(Fragment fragment) {
    }

    @Override
    public void setSearchViewVisible(boolean isVisible) {
    }

    @Override
    public void setSearchViewHint(String hint) {
    }
}
