/*
 * Side navigation drawer that lets the host activity switch between its main sections, and keeps
 * the drawer's profile picture and cart badge current. onAttach casts the host to BaseActivity and
 * INavigationDrawer, and onCreate then registers for cart-size updates and Otto bus events.
 * onCreateView inflates the menu and binds its panels, and the host must then call setUp with its
 * DrawerLayout before the open, close and lock methods are used. A tap on a panel only stores the
 * view id and closes the drawer. The matching callback runs later in the toggle's onDrawerClosed,
 * so navigation starts after the closing animation ends.
 */
package gng.fenvenor.pt.gng.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.otto.Subscribe;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.utils.CropCircleTransformation;
import gng.fenvenor.pt.gng.utils.OttoBus;
import gng.fenvenor.pt.gng.utils.Utils;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

public class NavigationDrawerFragment extends Fragment implements CartSizeListener {

    /**
     * PREFS
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Bundle key for mCurrentSelectedPosition; written in onSaveInstanceState and read back in
     * onCreate when the fragment is recreated.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Id of the tapped panel, kept until the drawer finishes closing; it is reset to 0 afterwards,
     * and since Android resource ids are nonzero, a plain swipe-close matches no case and opens
     * nothing.
     */
    private int idToOpen;
    private int mCurrentSelectedPosition = 0;
    /**
     * Set in onAttach and cleared in onDetach, so callbacks that fire after detach must check it
     * for null.
     */
    private INavigationDrawer mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Extra toggle supplied through setUpBurgerMenu; it gets menu taps only after mDrawerToggle
     * has declined them.
     */
    private ActionBarDrawerToggle mSDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    /**
     * True once the drawer has ever been opened; kept in the default SharedPreferences so the
     * first-run auto-open in setUp happens only once.
     */
    private boolean mUserLearnedDrawer;
    /**
     * Set when the fragment is restored from saved state, which stops setUp from auto-opening the
     * drawer again on recreation.
     */
    private boolean mFromSavedInstanceState;
    private BaseActivity mActivity;
    private RelativeLayout mDrawerMainView;
    private ImageView userPicture;
    private TextView userBadgesNumber;
    private RelativeLayout newsMenuPanel;
    private RelativeLayout discoverMenuPanel;
    private RelativeLayout myGngMenuPanel;
    private RelativeLayout scannerMenuPanel;
    private RelativeLayout shoppingCartMenuPanel;
    private RelativeLayout settingsMenuPanel;
    private View shoppingBagCounter;
    private TextView shoppingBagCounterText;

    public NavigationDrawerFragment() {

    }

    /**
     * Interface ActivityCallbacks
     * Pagina interna que vai utilizar esta classe tem de implementar a interface
     */
    public interface INavigationDrawer {
        public void newsMenuClick();

        public void discoverMenuClick();

        public void myGngMenuClick();

        public void scannerMenuClick();

        public void shoppingCartMenuClick();

        public void settingsMenuClick();

        public void profileMenuClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

        // mActivity is already set because onAttach runs before onCreate; this registration is
        // undone in onDestroy.
        mActivity.registerCartSizeListener(this);

        // Registering with Otto lets onUserProfileChanged receive posted LoginResponseModel events
        // until the matching unregister in onDestroy.
        OttoBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.unregisterCartSizeListener(this);
        OttoBus.getInstance().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mDrawerMainView = (RelativeLayout) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Must come after inflation, since every lookup searches mDrawerMainView.
        setDrawerLayoutInterface();
        return mDrawerMainView;
    }

    @Subscribe
    public void onUserProfileChanged(LoginResponseModel loginResponseModel) {
        UserModel userModel = loginResponseModel.getUser();
        if (userModel != null && userModel.getProfile() != null) {
            setUserPicture(userModel.getProfile().getThumb());
        }
    }

    /**
     * Called by the host once the view exists; fragmentId names the drawer container used by
     * openDrawer and isDrawerOpen, and every lock, open and close method depends on the
     * mDrawerLayout set here.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Set up the drawer.
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Anonymous subclass so that the drawer's open and close events also drive menu dispatch
        // and the first-run flag.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                  /* host Activity */
                mDrawerLayout,                  /* DrawerLayout object */
                R.string.navigation_drawer_open,    /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close    /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // Deferred navigation, for example tapping the news panel sets idToOpen to its id
                // and calls closeDrawer, and newsMenuClick runs here once closing completes.
                if (mCallbacks != null) {
                    switch (idToOpen) {
                        case R.id.navigation_drawer_news_panel:
                            mCallbacks.newsMenuClick();
                            break;
                        case R.id.navigation_drawer_discover_panel:
                            mCallbacks.discoverMenuClick();
                            break;
                        case R.id.navigation_drawer_my_gng_panel:
                            mCallbacks.myGngMenuClick();
                            break;
                        case R.id.navigation_drawer_scanner_panel:
                            mCallbacks.scannerMenuClick();
                            break;
                        case R.id.navigation_drawer_shopping_cart_panel:
                            mCallbacks.shoppingCartMenuClick();
                            break;
                        case R.id.navigation_drawer_settings_panel:
                            mCallbacks.settingsMenuClick();
                            break;
                        case R.id.navigation_drawer_profile_panel_image:
                            mCallbacks.profileMenuClick();
                            break;
                        default:
                            break;
                    }
                }
                idToOpen = 0;

                // The close callback can arrive after the fragment is detached, and getActivity
                // would then return null.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Hides any open keyboard, passing the focused view or null when the fragment has
                // no view yet.
                Utils.hideKeyboard(getActivity(), getView() != null ? getView().getRootView().findFocus() : null);

                // Asks the activity to refresh the cart count each time the drawer opens.
                mActivity.updateCartItemsCount();

                // The first open saves the learned flag, so later launches do not auto-open the
                // drawer.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // syncState is posted so it runs after the layout pass, when the drawer's restored open or
        // closed state is known and the indicator can match it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // Registering the toggle as the listener is what makes the overridden onDrawerOpened and
        // onDrawerClosed run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public void setDrawerIndicatorEnable(boolean drawerIndicatorEnabled) {
        // Does nothing until setUp has created the toggle.
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(drawerIndicatorEnabled);
        }
    }

    public void setUpBurgerMenu(int headerId, DrawerLayout drawerLayout,
                                ActionBarDrawerToggle drawerToggle) {
        // Skipped while detached; otherwise it replaces the container view and drawer layout set
        // by setUp and stores a second toggle.
        if (getActivity() != null) {
            mFragmentContainerView = getActivity().findViewById(headerId);
            mDrawerLayout = drawerLayout;
            mSDrawerToggle = drawerToggle;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Both casts share one try, so a host that is not a BaseActivity or does not implement
            // INavigationDrawer fails here with the same message.
            mActivity = (BaseActivity) activity;
            mCallbacks = (INavigationDrawer) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the callbacks makes a late onDrawerClosed skip dispatch after detach.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Requires setUp to have run, since mDrawerToggle is created there.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home button and returns true, which stops the item from
        // reaching other handlers.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (mSDrawerToggle != null && mSDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBar() {
        // Assumes the host is an AppCompatActivity that has a support action bar.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void updateCartSizeValue(int cartSize) {

        // A size of 0 hides the badge with INVISIBLE, which keeps its layout space, while 3 shows
        // the badge with the text "3"; the views must already be bound in
        // setDrawerLayoutInterface.
        if (cartSize == 0) {
            shoppingBagCounter.setVisibility(View.INVISIBLE);

        } else {
            shoppingBagCounter.setVisibility(View.VISIBLE);
            shoppingBagCounterText.setText(String.valueOf(cartSize));
        }
    }

    public void setDrawerLayoutInterface() {

        userPicture = (ImageView) mDrawerMainView.findViewById(R.id.navigation_drawer_profile_panel_image);
        userBadgesNumber = (TextView) mDrawerMainView.findViewById(R.id.navigation_drawer_profile_notifications_badge);
        newsMenuPanel = (RelativeLayout) mDrawerMainView.findViewById(R.id.navigation_drawer_news_panel);
        discoverMenuPanel = (RelativeLayout) mDrawerMainView.findViewById(R.id.navigation_drawer_discover_panel);
        myGngMenuPanel = (RelativeLayout) mDrawerMainView.findViewById(R.id.navigation_drawer_my_gng_panel);
        scannerMenuPanel = (RelativeLayout) mDrawerMainView.findViewById(R.id.navigation_drawer_scanner_panel);
        shoppingCartMenuPanel = (RelativeLayout) mDrawerMainView.findViewById(R.id.navigation_drawer_shopping_cart_panel);
        settingsMenuPanel = (RelativeLayout) mDrawerMainView.findViewById(R.id.navigation_drawer_settings_panel);

        shoppingBagCounter = mDrawerMainView.findViewById(R.id.navigation_drawer_bag_counter);
        shoppingBagCounterText = (TextView) mDrawerMainView.findViewById(R.id.navigation_drawer_bag_counter_text);

        // The six menu panels and the avatar share one listener, and their view ids select the
        // callback in onDrawerClosed.
        newsMenuPanel.setOnClickListener(sideMenuItemClick);
        discoverMenuPanel.setOnClickListener(sideMenuItemClick);
        myGngMenuPanel.setOnClickListener(sideMenuItemClick);
        scannerMenuPanel.setOnClickListener(sideMenuItemClick);
        shoppingCartMenuPanel.setOnClickListener(sideMenuItemClick);
        settingsMenuPanel.setOnClickListener(sideMenuItemClick);
        userPicture.setOnClickListener(sideMenuItemClick);

        // Loads the stored session under "session_v2"; when the session, user or profile is
        // absent, the placeholder image is shown instead.
        LoginResponseModel loginResponseModel = TPSettingsUtils.getObjectFromSettings(getActivity(), "session_v2", LoginResponseModel.class);
        if (loginResponseModel != null && loginResponseModel.getUser() != null && loginResponseModel.getUser().getProfile() != null) {
            setUserPicture(loginResponseModel.getUser().getProfile().getThumb());

        } else {
            userPicture.setImageResource(R.drawable.placeholder_profile_photo_mini);
        }
    }

    public void setUserPicture(String thumbUrl) {

        // Glide caches the image on disk, shows the placeholder while loading, uses the fallback
        // when the URL is null, and crops the result to a circle.
        Glide.with(this)
                .load(thumbUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_profile_photo_mini)
                .fallback(R.drawable.placeholder_profile_photo_mini)
                .centerCrop()
                .bitmapTransform(new CropCircleTransformation(getActivity())) // crops the picture into a circle
                .into(userPicture);
    }

    public void setUserNotificationsNumber(int number) {
        // The text is set even when hidden; zero or a negative number uses GONE, so the badge
        // takes no space.
        userBadgesNumber.setText(String.valueOf(number));
        if (number > 0) {
            userBadgesNumber.setVisibility(View.VISIBLE);
        } else {
            userBadgesNumber.setVisibility(View.GONE);
        }
    }

    public void setSelectedMenuItem(int position) {
        // Clearing all six panels first leaves at most one selected after the switch.
        newsMenuPanel.setSelected(false);
        discoverMenuPanel.setSelected(false);
        myGngMenuPanel.setSelected(false);
        scannerMenuPanel.setSelected(false);
        shoppingCartMenuPanel.setSelected(false);
        settingsMenuPanel.setSelected(false);

        // Positions do not follow menu order: 0 discover, 1 cart, 2 my GNG, 3 news, 4 scanner, 5
        // settings; any other value leaves every panel unselected.
        switch (position) {
            case 0:
                discoverMenuPanel.setSelected(true);
                break;

            case 1:
                shoppingCartMenuPanel.setSelected(true);
                break;

            case 2:
                myGngMenuPanel.setSelected(true);
                break;

            case 3:
                newsMenuPanel.setSelected(true);
                break;

            case 4:
                scannerMenuPanel.setSelected(true);
                break;

            case 5:
                settingsMenuPanel.setSelected(true);
                break;
        }
    }

    /**
     * Lock drawer
     */
    public void lockDrawer() {
        // LOCKED_CLOSED keeps the start-edge drawer shut and stops swipe-opening; requires setUp
        // to have set mDrawerLayout.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
    }

    /**
     * Unlock drawer
     */
    public void unlockDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
    }

    /**
     * Lock or unlock drawer
     */
    public void lockDrawer(boolean mLock) {
        if (mLock) {
            lockDrawer();
        } else {
            unlockDrawer();
        }
    }

    /**
     * Check if drawer is open
     */
    public boolean isDrawerOpen() {
        // Returns false before any setup, when no DrawerLayout is held yet.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Check if drawer is locked
     */
    public boolean isDrawerLocked() {
        // Only LOCKED_CLOSED counts as locked; any other lock mode returns false.
        return DrawerLayout.LOCK_MODE_LOCKED_CLOSED == mDrawerLayout.getDrawerLockMode(GravityCompat.START);
    }

    /**
     * Close drawer
     */
    public void closeDrawer() {
        // closeDrawers closes every drawer in the layout, and through the toggle this triggers the
        // deferred dispatch.
        mDrawerLayout.closeDrawers();
    }

    /**
     * Open drawer
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }


    /**
     * Profile click
     */
    public void performProfileClick() {
        // Calls the profile callback at once, without closing the drawer or going through
        // idToOpen.
        mCallbacks.profileMenuClick();
    }

    // Remembers the tapped item and closes the drawer; the item is opened in onDrawerClosed
    private View.OnClickListener sideMenuItemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The stored id is matched in onDrawerClosed, where the avatar's id maps to
            // profileMenuClick.
            idToOpen = v.getId();
            closeDrawer();
        }
    };
}
