package gng.fenvenor.pt.gng.mygng;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.WebService;
import gng.fenvenor.pt.gng.mygng.vouchers.details.MyGNGVoucherDetailsUIFragment;

/**
 * Home screen: the member card and the vouchers, and a voucher's details.
 * <p>
 * The int extra "bundle_select_tab" picks the tab to open (0 card, 1 vouchers).
 */
public class MyGNGActivity extends BaseActivity implements ActivityInterface {

    private static final String BUNDLE_SELECT_TAB = "bundle_select_tab";

    private WebService<MyGNGWebService> service;

    /**
     * Menu resource to inflate into the action bar; 0 means no menu.
     */
    private int currentMenu = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageLayout(R.layout.activity_my_gng);

        mNavigationDrawerFragment.setSelectedMenuItem(2);
        showActionBar();
        setActionBarTitle(getString(R.string.my_gng_action_bar_title));

        // Created on every onCreate, recreation included, so fragments restored by the system
        // still find a service through getService.
        service = new WebService<>(GNGApplication.restAdapter.create(MyGNGWebService.class));

        // On recreation the fragment manager restores the fragments itself, and adding one again
        // would put a duplicate on top.
        if (savedInstanceState == null) {
            openFragment(Globals.FRAGMENT.FRAGMENT_MY_GNG.ordinal(), false, null);
        }
    }

    /**
     * A launcher shortcut (single top) reaching the activity already on top opens the tab it asks
     * for, from the first screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must come before openFragment, which reads the tab extra from getIntent(); otherwise the
        // tab of the first launch would open.
        setIntent(intent);
        // A null name popped inclusively clears the whole back stack, such as an open voucher
        // detail, so the first screen is all that remains.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        openFragment(Globals.FRAGMENT.FRAGMENT_MY_GNG.ordinal(), false, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (currentMenu == 0) {
            // Without a menu the action bar icon is dropped as well.
            actionBarIcon = null;
            menu.clear();
        } else {
            menu.clear();
            getMenuInflater().inflate(currentMenu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The vouchers list menu switches to the stack and the stack menu to the list; the menu then
     * offers the way back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_vouchers_slides || id == R.id.action_vouchers_list) {
            // Null when the tabs are not on screen, such as while a voucher detail replaces them;
            // the item still counts as handled.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(MyGNGUIFragment.class.getName());
            if (fragment != null) {
                if (id == R.id.action_vouchers_slides) {
                    ((MyGNGUIFragment) fragment).switchToSlide();
                    setActionBarMenuResource(R.menu.vouchers_slides);
                } else {
                    ((MyGNGUIFragment) fragment).switchToList();
                    setActionBarMenuResource(R.menu.vouchers_list);
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The int is an ordinal of Globals.FRAGMENT.
     */
    @Override
    public void openFragment(int fragment, boolean addToBackStack, Bundle args) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment newFragment = null;

        // An int outside the ordinals of Globals.FRAGMENT throws ArrayIndexOutOfBoundsException
        // here.
        switch (Globals.FRAGMENT.values()[fragment]) {
            case FRAGMENT_MY_GNG:
                newFragment = MyGNGUIFragment.newInstance(getIntent().getIntExtra(BUNDLE_SELECT_TAB, 0));
                break;
            case FRAGMENT_VOUCHER_DETAILS:
                newFragment = new MyGNGVoucherDetailsUIFragment();
                break;
            default:
                break;
        }

        // The class name is both tag and back stack name, which the menu lookup above relies on.
        transaction.replace(R.id.my_gng_container, newFragment, newFragment.getClass().getName());

        if (addToBackStack) {
            transaction.addToBackStack(newFragment.getClass().getName());
        }

        // Setting arguments after replace still works, because the fragment is not attached until
        // the transaction is committed.
        if (args != null) {
            newFragment.setArguments(args);
        }

        // A finishing activity gets no new fragment, and the transaction is dropped uncommitted.
        if (!isFinishing()) {
            transaction.commit();
        }
    }

    @Override
    public void setActionBarMenuResource(int menu) {
        currentMenu = menu;
        // This makes onCreateOptionsMenu run again, which inflates the resource just stored.
        invalidateOptionsMenu();
    }

    @Override
    public void setTitle(String title) {
        setActionBarTitle(title);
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

    @Override
    public WebService getService() {
        return service;
    }
}
