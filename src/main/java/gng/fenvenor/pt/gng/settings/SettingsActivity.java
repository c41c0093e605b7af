/*
 * Hosts the settings screens as fragments stacked in one container and gives them shared services
 * and state. onCreate builds three WebService wrappers from the application's restAdapter, and
 * fragments reach them through getService, getAddressService and getSessionService. openFragment
 * turns a Globals.FRAGMENT ordinal into a fragment tagged with its class name, and later lookups
 * by tag depend on that tag. Back presses first close any overlay open in the top fragment, then
 * pop the stack. The back-stack listener resets the title at the root, or tells the
 * tax-information fragment to reload the address kept by saveNewTaxAddress.
 */
package gng.fenvenor.pt.gng.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.login.LoginWebService;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.WebService;
import gng.fenvenor.pt.gng.profile.SettingsAddressesUIFragment;
import gng.fenvenor.pt.gng.settings.address.AddressServiceProvider;
import gng.fenvenor.pt.gng.settings.address.AddressWebService;
import gng.fenvenor.pt.gng.settings.address.EditAddressUIFragment;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.profile.EditProfileSettingsUIFragment;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

public class SettingsActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener, ActivityInterface,
        AddressServiceProvider, SessionServiceProvider{

    /**
     * Untyped at use sites: getService returns it as a raw WebService, so callers cast the inner
     * service to SettingsWebService.
     */
    private WebService<SettingsWebService> service;
    private WebService<AddressWebService> addressService;
    private WebService<LoginWebService> sessionService;
    /**
     * Menu resource id to inflate, where 0 means the action bar shows no menu.
     */
    private int currentMenu = 0;
    /**
     * Address chosen on one settings screen and read back on another, held here so both fragments
     * share it; null until saveNewTaxAddress is called.
     */
    private AddressModel selectedAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must provide R.id.fragment_container, because openFragment places every
        // fragment there.
        setPageLayout(R.layout.activity_login);

        mNavigationDrawerFragment.setSelectedMenuItem(5);
        showActionBar();
        setActionBarTitle(getResources().getString(R.string.settings_title));
        // Only on a fresh start; after recreation the fragment manager restores its fragments
        // itself, and adding the root again would stack a second settings fragment.
        if (savedInstanceState == null)
            openFragment(Globals.FRAGMENT.FRAGMENT_SETTINGS.ordinal(), false, null);

        // Each wrapper holds a proxy made by the application's shared restAdapter; they must exist
        // before any fragment asks for them through the getters below.
        service = new WebService<>(((GNGApplication) getApplication()).restAdapter.create(SettingsWebService.class));
        addressService = new WebService<>(((GNGApplication) getApplication()).restAdapter.create(AddressWebService.class));
        sessionService = new WebService<>(((GNGApplication) getApplication()).restAdapter.create(LoginWebService.class));

        // Paired with the removal in onDestroy, so the fragment manager stops calling back into a
        // destroyed activity.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        AnalyticsHelper.getInstance(getApplication()).sendScreenName(getString(R.string.analytics_view_sett));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        if (i == R.id.action_button_edit_address_options) {
            toggleAddressEditMode();
        }
        // The superclass result is returned for every item, including the edit-address action, so
        // base handling still runs.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    private void toggleAddressEditMode() {
        Fragment fragment = getLastFragment();
        // Compares exact class names, so a subclass of SettingsTaxAddressesFragment would not
        // match.
        if (fragment != null && fragment.getClass().getName().equalsIgnoreCase(SettingsTaxAddressesFragment.class.getName()))
        {
            ((SettingsTaxAddressesFragment) fragment).toggleEditMode();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no resource set, the menu and the action bar icon are both cleared.
        if (currentMenu == 0) {
            actionBarIcon = null;
            menu.clear();
        }
        else {
            menu.clear();
            getMenuInflater().inflate(currentMenu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stores the resource and invalidates the menu, which makes the system call
     * onCreateOptionsMenu again to rebuild it; passing 0 empties the menu.
     */
    public void setActionBarMenuResource(int menu) {
        this.currentMenu = menu;
        invalidateOptionsMenu();
    }

    @Override
    public void onBackStackChanged() {
        // An empty back stack means only the root settings fragment is left, since the root is
        // opened without being added to the stack.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setActionBarTitle(getResources().getString(R.string.settings_title));
            setActionBarBack(false);
        }
        else {
            Fragment fragment;
            // Fragments are opened with add and stay underneath, so the tax-information fragment
            // can still be found by its tag after the screen above it is popped, and it then
            // reloads the address chosen there.
            fragment = getSupportFragmentManager().findFragmentByTag(SettingsTaxInformationFragment.class.getName());
            if (fragment!=null) {
                ((SettingsTaxInformationFragment) fragment).refreshSelectedAddress();
            }
        }
    }

    @Override
    public void openFragment(int fragment, boolean backstack, Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment newFragment = null;

        // The int must be a valid ordinal, because values()[fragment] throws for an out-of-range
        // index.
        Globals.FRAGMENT fragmentEnum = Globals.FRAGMENT.values()[fragment];
        switch (fragmentEnum) {

            case FRAGMENT_SETTINGS:
                newFragment = SettingsUIFragment.newInstance();
                break;
            case FRAGMENT_SETTINGS_DETAILS:
                newFragment = new SettingsDetailsUIFragment();
                break;
            case FRAGMENT_SETTINGS_EDIT_PROFILE:
                newFragment = new EditProfileSettingsUIFragment();
                break;
            case FRAGMENT_SETTINGS_MANAGE_ADDRESSES:
                newFragment = new SettingsAddressesUIFragment();
                break;
            case FRAGMENT_SETTINGS_MANAGE_TAX_ADDRESSES:
                newFragment = new SettingsTaxAddressesFragment();
                break;
            case FRAGMENT_SETTINGS_MANAGE_TAX_INFO:
                newFragment = new SettingsTaxInformationFragment();
                break;
            case FRAGMENT_SETTINGS_EDIT_ADDRESS:
                newFragment = new EditAddressUIFragment();
                break;
        }

        // Only the edit-address screen replaces what is in the container. Every other screen is
        // added on top, so the screens below keep their views and state.
        if (fragmentEnum != Globals.FRAGMENT.FRAGMENT_SETTINGS_EDIT_ADDRESS) {
            // The tag is the class name, which onBackStackChanged passes to findFragmentByTag.
            transaction.add(R.id.fragment_container, newFragment, newFragment.getClass().getName());
        } else {
            transaction.replace(R.id.fragment_container, newFragment, newFragment.getClass().getName());
        }

        if (backstack) {
            transaction.addToBackStack(newFragment.getClass().getName());
        }

        // Arguments are attached before the commit, while the fragment is not yet attached.
        if (args != null) {
            newFragment.setArguments(args);
        }

        // When the activity is finishing, the transaction is not committed and is dropped.
        if (!isFinishing()) {
            transaction.commit();
        }

    }

    /**
     * A String overload that sets the custom action bar title.
     */
    public void setTitle(String title) {
        setActionBarTitle(title);
    }

    public void setCurrentFragment(Fragment fragment) {
    }

    @Override
    public WebService getService() {
        return service;
    }

    @Override
    public WebService<AddressWebService> getAddressService() { return  addressService; }

    @Override
    public WebService<LoginWebService> getSessionService() { return sessionService; }

    public void setSearchViewHint(String hint) {
    }

    public void setSearchViewVisible(boolean visible) {
    }

    @Override
    public void onBackPressed() {

        // The top fragment decides how back behaves, and each branch matches it by exact class
        // name.
        Fragment fragment = getLastFragment();
        if (fragment!=null && fragment.getClass().getName().equalsIgnoreCase(SettingsTaxAddressesFragment.class.getName()))
        {
            // Leaving the tax-addresses list goes back to the tax-information screen, so the title
            // is set to match before the final else pops the stack.
            setTitle(getString(R.string.tax_info));
        }
        // For fragments with an overlay (panel, country selector, country list), the first back
        // closes the overlay and a second back pops the fragment.
        if (fragment!=null && fragment.getClass().getName().equalsIgnoreCase(SettingsUIFragment.class.getName()))
        {
            SettingsUIFragment settingsUIFragment = ((SettingsUIFragment) fragment);
            if (settingsUIFragment.isPanelOpen()) {
                settingsUIFragment.closePanel();
            }
            else super.onBackPressed();
        }
        else if (fragment!=null && fragment.getClass().getName().equalsIgnoreCase(EditAddressUIFragment.class.getName()))
        {
            EditAddressUIFragment editAddressUIFragment = ((EditAddressUIFragment) fragment);
            if (editAddressUIFragment.isCountriesSelectorVisible()) {
                editAddressUIFragment.hideCountriesSelector();
            }
            else super.onBackPressed();
        }
        else if (fragment!=null && fragment.getClass().getName().equalsIgnoreCase(EditProfileSettingsUIFragment.class.getName()))
        {
            EditProfileSettingsUIFragment editProfileUIFragment = ((EditProfileSettingsUIFragment) fragment);
            if (editProfileUIFragment.isCountriesListVisible()) {
                editProfileUIFragment.hideCountriesList();
            }
            else super.onBackPressed();
        }
        else if (fragment!=null && fragment.getClass().getName().equalsIgnoreCase(SettingsTaxInformationFragment.class.getName()))
        {
            SettingsTaxInformationFragment settingsTaxInformationFragment = ((SettingsTaxInformationFragment) fragment);
            if (settingsTaxInformationFragment.isCountriesVisible()) {
                settingsTaxInformationFragment.hideCountriesList();
            }
            else super.onBackPressed();
        }
        else if (fragment!=null && fragment.getClass().getName().equalsIgnoreCase(SettingsTaxInformationFragment.class.getName()))
        {
            ((SettingsTaxInformationFragment) fragment).resetTaxInformation();
            super.onBackPressed();
        }
        else super.onBackPressed();
    }

    //region __ Address Management __
    public void saveNewTaxAddress(AddressModel newAddress) {
        // Replaces any earlier choice. getNewTaxAddress returns this object until it is replaced.
        selectedAddress = newAddress;
    }

    public AddressModel getNewTaxAddress() {
        return selectedAddress;
    }
    //endregion
}
