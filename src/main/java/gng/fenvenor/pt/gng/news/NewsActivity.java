/*
 * Hosts the news screens in a single container and swaps between the list, detail and notification
 * fragments, chosen by a Globals.FRAGMENT ordinal. onCreate builds one NewsWebService from the
 * application's rest adapter, and both getService and getNotificationService hand out that same
 * WebService wrapper, so every fragment and controller shares one client. Fragments choose the
 * action bar menu by calling setActionBarMenuResource, which stores the resource and invalidates
 * the menu so that onCreateOptionsMenu rebuilds it. The share button in that menu reaches the
 * detail fragment through its class-name tag.
 */
package gng.fenvenor.pt.gng.news;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.WebService;
import gng.fenvenor.pt.gng.news.notifications.NotificationServiceProvider;
import gng.fenvenor.pt.gng.news.notifications.NotificationsUIFragment;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

public class NewsActivity extends BaseActivity implements ActivityInterface, NotificationServiceProvider {

    /**
     * Menu resource that onCreateOptionsMenu inflates; 0 means an empty menu. It changes only
     * through setActionBarMenuResource.
     */
    private int currentMenu = 0;
    /**
     * Fragment most recently built by openFragment; its class name serves as both the transaction
     * tag and the back stack name.
     */
    private Fragment currentFragment;
    /**
     * Shared wrapper returned by both getters; it stays null until onCreate assigns it.
     */
    private WebService<NewsWebService> service;

    /**
     * Left empty because openFragment already records the fragment it creates.
     */
    @Override
    public void setCurrentFragment(Fragment fragment) { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageLayout(R.layout.activity_news);

        // Marks the navigation drawer item at position 3 as selected.
        mNavigationDrawerFragment.setSelectedMenuItem(3);
        showActionBar();
        setActionBarTitle(getResources().getString(R.string.news));

        // Runs only on first creation, because after recreation the fragment manager restores the
        // previous fragments and adding another list would stack a duplicate.
        if (savedInstanceState == null) {
            openFragment(Globals.FRAGMENT.FRAGMENT_NEWS.ordinal(), false, null);
        }

        // The transaction committed above executes after onCreate returns, so fragment callbacks
        // that call getService run after this assignment.
        GNGApplication application = (GNGApplication) getApplication();
        NewsWebService newsWebService = application.restAdapter.create(NewsWebService.class);
        this.service = new WebService<>(newsWebService);

        AnalyticsHelper.getInstance(getApplication()).sendScreenName(getString(R.string.analytics_view_highlights));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Notifications open on the back stack, so Back returns to the previous fragment.
        if (id == R.id.action_notifications) {
            openFragment(Globals.FRAGMENT.FRAGMENT_NOTIFICATIONS.ordinal(), true, null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no menu resource set, the menu is cleared and the reference to the previous action
        // view is dropped along with it.
        if (currentMenu == 0) {
            actionBarIcon = null;
            menu.clear();
        } else {
            // Clearing first keeps repeated invalidations from duplicating the inflated items.
            menu.clear();
            getMenuInflater().inflate(currentMenu, menu);
            setUpRightIcon(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Applies only to the news_details menu: it replaces the share item's view with a custom
     * ImageButton whose click calls shareContent. The button is inflated without a parent because
     * the menu item hosts it as its action view.
     */
    private void setUpRightIcon(Menu menu){
        if (currentMenu == R.menu.news_details) {
            final LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            actionBarIcon = (ImageButton) inflater.inflate(R.layout.action_bar_menu_image, null);
            MenuItem item = menu.findItem(R.id.action_share);
            actionBarIcon.setImageResource(R.drawable.ic_icon_share);
            item.setEnabled(true);

            MenuItemCompat.setActionView(item, actionBarIcon);

            actionBarIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareContent();
                }
            });
        }
    }

    private void shareContent(){
        // Found by class name because openFragment tags every fragment that way; when no detail
        // fragment is attached the lookup returns null and share does nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(NewsDetailsUIFragment.class.getName());
        if(fragment != null){
            ((NewsDetailsUIFragment) fragment).shareContent();
        }
    }

    @Override
    public void openFragment(int fragment, boolean addToBackStack, Bundle args) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The int is an ordinal of Globals.FRAGMENT, so a value outside its range throws
        // ArrayIndexOutOfBoundsException here.
        final Globals.FRAGMENT value = Globals.FRAGMENT.values()[fragment];

        switch (value) {
            case FRAGMENT_NOTIFICATIONS:
                AnalyticsHelper.getInstance(getApplication()).sendScreenName(getString(R.string.analytics_view_highlights_notifications));

                currentFragment = new NotificationsUIFragment();
                break;
            case FRAGMENT_NEWS_DETAILS:
                 currentFragment = new NewsDetailsUIFragment();
                break;
            case FRAGMENT_NEWS:
                currentFragment = new NewsUIFragment();
                break;
            default:
                currentFragment = null;
                break;
        }

        // replace removes whatever news_container currently holds; the class-name tag is what
        // shareContent looks up.
        transaction.replace(R.id.news_container, currentFragment, currentFragment.getClass().getName());

        if(addToBackStack) {
            transaction.addToBackStack(currentFragment.getClass().getName());
        }

        // Arguments are attached before the commit executes, so the new fragment can read them in
        // onActivityCreated.
        if(args != null) {
            currentFragment.setArguments(args);
        }
        // If the activity is finishing, the transaction is never committed and is discarded.
        if(!this.isFinishing()) {
            transaction.commit();
        }
    }


    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setSearchViewVisible(boolean visible) {
    }

    @Override
    public void setSearchViewHint(String hint) {
    }

    /**
     * Raw type, so callers such as the controllers cast the inner getService() result to
     * NewsWebService.
     */
    @Override
    public WebService getService() {
        return service;
    }

    /**
     * Called by fragments; invalidateOptionsMenu triggers onCreateOptionsMenu, which reads the new
     * currentMenu.
     */
    @Override
    public void setActionBarMenuResource(int menuId){
        currentMenu = menuId;
        invalidateOptionsMenu();
    }

    /**
     * Returns the same instance as getService.
     */
    @Override
    public WebService<NewsWebService> getNotificationService() {
        return service;
    }

}
