/*
 * Shared base for screens with a toolbar and a navigation drawer. onCreate wires the toolbar, the
 * drawer, the title styling and two Otto bus listeners, then builds a cart web service and asks it
 * for the cart size, which is pushed to the registered CartSizeListeners. Each resume re-sends the
 * push token if it has not been sent yet. The drawer's menu callbacks start the matching
 * activities, and the scanner is gated by a camera permission request whose answer returns through
 * onRequestPermissionsResult. The remaining helpers show, hide, tint or re-anchor the toolbar and
 * its shadow.
 */
package gng.fenvenor.pt.gng.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.DiscoverActivity;
import gng.fenvenor.pt.gng.discover.DiscoverWebService;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.mygng.MyGNGActivity;
import gng.fenvenor.pt.gng.news.NewsActivity;
import gng.fenvenor.pt.gng.profile.ProfileActivity;
import gng.fenvenor.pt.gng.scanner.ScannerActivity;
import gng.fenvenor.pt.gng.settings.SettingsActivity;
import gng.fenvenor.pt.gng.shopping.ShoppingActivity;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.utils.OttoBus;
import gng.fenvenor.pt.gng.utils.SharedPrefsUtils;
import gng.fenvenor.pt.gng.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;

public class BaseActivity extends AppCompatActivity implements
        NavigationDrawerFragment.INavigationDrawer{

    private static final String TAG = "BaseActivity";

    /**
     * Last item count read from a successful cart response; it changes only when at least one
     * listener is registered and the cart data is present.
     */
    protected int lastShoppingBagCount;
    protected NavigationDrawerFragment mNavigationDrawerFragment;
    private Toolbar mToolbar;
    /**
     * Back-arrow drawable loaded in onCreate; setActionBarMenuColor tints this same instance and
     * sets it again as the home indicator.
     */
    private Drawable upArrow;
    /**
     * Returned by getActionBarRightIcon; this class never assigns it, so it stays null unless a
     * subclass sets it.
     */
    protected ImageButton actionBarIcon;
    protected FrameLayout complexActionBarIcon;
    /**
     * True while the home button acts as back, as set by setActionBarBack; onOptionsItemSelected
     * reads it to choose between back and the default handling.
     */
    private boolean isBack;
    /**
     * Divider under the toolbar; showActionBarShadow and hideActionBarShadow return early when it
     * is null.
     */
    private View actionBarShadow;

    /**
     * The anonymous subscribers are kept in fields so that onDestroy can unregister the very
     * instances that onCreate registered.
     */
    private Object loginListener;
    private Object logoutListener;

    /**
     * Listeners told about the cart count; an ArrayList keeps duplicates, so a listener registered
     * twice is notified twice.
     */
    ArrayList<CartSizeListener> cartListeners = new ArrayList<>();

    /**
     * Request code matched in onRequestPermissionsResult to tell the camera request apart from
     * others.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 10002;
    private WebService<DiscoverWebService> cartUpdateService;

    /**
     * Static, so the flag is shared by every BaseActivity instance and outlives any single
     * activity.
     */
    private static boolean showSuccessfulPaymentMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the drawer fragment and toolbar lookups below, which would
        // otherwise find nothing.
        setContentView(R.layout.activity_base);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);


        upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back);
        actionBarShadow = findViewById(R.id.look_top_divider);

        // Makes the toolbar the support action bar, so getSupportActionBar below returns a bar
        // backed by it.
        setSupportActionBar(mToolbar);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // enable ActionBar app icon to behave as action to toggle nav drawer
        ActionBar actionBar = getSupportActionBar();
        // Shows the home button with the custom back arrow and turns off the default title
        // display.
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(upArrow);
        }

        // Styles the toolbar's title view, fetched by reflection, with the bundled medium font,
        // the accent color and a 16 sp text size.
        TextView textView = getActionBarTextView();
        float titleTextSize = 16.0f;
        Typeface typeface = ResourcesCompat.getFont(this, R.font.gotham_medium);
        textView.setTypeface(typeface);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        textView.setTextSize(titleTextSize);

        // A login model posted on the bus refreshes the drawer's user picture through
        // updateUserPhoto.
        loginListener = new Object() {
            @com.squareup.otto.Subscribe
            public void receiveContent(LoginResponseModel loginResponseModel) {
                updateUserPhoto(loginResponseModel);
            }
        };

        // The "logout" String posted on the bus resets the cart badge to 0 and clears the drawer
        // picture; the other Strings posted ("login", "checkAddressStatus") are not logouts.
        logoutListener = new Object() {
            @com.squareup.otto.Subscribe
            public void receiveContent(String content) {
                if ("logout".equals(content)) {
                    updateCartItemsCount(0);
                    mNavigationDrawerFragment.setUserPicture("");
                }
            }
        };

        // Both listeners stay registered until onDestroy.
        OttoBus.getInstance().register(loginListener);
        OttoBus.getInstance().register(logoutListener);

        // Retrofit proxy built from the application's shared adapter;
        // checkPushNotificationsTokenChanged and updateCartItemsCount skip their requests while
        // this field is null.
        DiscoverWebService discoverWebService = GNGApplication.restAdapter.create(DiscoverWebService.class);
        cartUpdateService = new WebService<>(discoverWebService);

        // Starts the cart count request at creation; the count reaches only the listeners
        // registered by the time the response arrives.
        updateCartItemsCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so a token that failed to send earlier is tried again whenever the
        // screen comes back.
        checkPushNotificationsTokenChanged();
    }

    /**
     * Callback for the result from requesting permissions. This method is invoked for every call on
     * {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled here. A grant opens the scanner, while a denial or an
        // empty result from a cancelled dialog does nothing.
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted, yay! Do the task you need to do.
                openScannerActivity();
            }
        }
    }

    /**
     * Sends the device's push notifications token to GNG's Web Service if it hasn't been sent yet.
     * <p>
     * This is checked every time the activity is resumed.
     */
    private void checkPushNotificationsTokenChanged(){
        // The sent flag is saved only in onSuccess, so a failure leaves it false for the next
        // attempt.
        if (!SharedPrefsUtils.wasPushNotificationsDeviceTokenSent(this)){
            Log.d(TAG, "Updating backend with device's new push notifications token.");
            // The stored session supplies the access token; with no session or no token, no
            // request is made.
            final LoginResponseModel model = TPSettingsUtils.getObjectFromSettings(this,
                    "session_v2", LoginResponseModel.class);
            String token = null;
            if (model != null) {
                token = model.getAccess_token();
            }
            if (token != null && cartUpdateService != null) {
                // Sends the user's access token, the saved device push token, a fixed bundle id
                // and the platform id.
                cartUpdateService.getService()
                        .updatePushToken(
                                token,
                                SharedPrefsUtils.getPushNotificationsDeviceToken(this),
                                "gng.thingpink.pt.gng",
                                Globals.PLATFORM_ID
                        ).enqueue(new GNGCallback<BaseModel<LoginResponseModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LoginResponseModel> data) {
                        SharedPrefsUtils.savePushNotificationsDeviceTokenSent(BaseActivity.this, true);
                        Log.i(TAG, "Updating push notifications device's token with success for the user: " +
                                data.getData().getUser().getFirst_name());
                    }

                    @Override
                    public void onFailure(GNGResponseError error) {
                        // Failures are only logged; the flag stays unset.
                        Log.e(TAG, "Updating push notifications device's token has failed: " + error.getErrorType());
                    }
                });
            }
        }
    }

    /**
     * Looks up the session token and, when one exists, requests the cart for the current scale and
     * language with the "items" argument, then pushes its item count to the listeners.
     */
    public void updateCartItemsCount() {
        LoginResponseModel loginResponseModel = TPSettingsUtils.getObjectFromSettings(this, "session_v2", LoginResponseModel.class);
        String token = null;
        if (loginResponseModel != null) {
            token = loginResponseModel.getAccess_token();
        }

        if (token != null && cartUpdateService != null) {
            cartUpdateService.getService()
                    .getCart("gng.thingpink.pt.gng", TPToolsUtils.getScale(this), Utils.getLanguage(),
                            token, "items")

                    .enqueue(new GNGCallback<BaseModel<Cart>>() {
                        @Override
                        public void onSuccess(BaseModel<Cart> cart) {
                            // With no listeners the response is dropped entirely, and
                            // lastShoppingBagCount keeps its previous value.
                            if (!cartListeners.isEmpty()) {
                                if (cart.getData() != null) {
                                    for (CartSizeListener listener : cartListeners) {
                                        listener.updateCartSizeValue(cart.getData().getItemsCount());
                                    }
                                    lastShoppingBagCount = cart.getData().getItemsCount();
                                }
                            }
                        }

                        @Override
                        public void onFailure(GNGResponseError error) {
                            // Nothing to do
                        }
                    });
        }
    }

    /**
     * Pushes a known count without a network call; the logout listener uses it with 0 to clear the
     * badges. Unlike the network variant, it leaves lastShoppingBagCount unchanged.
     */
    public void updateCartItemsCount(int count) {
        if(!cartListeners.isEmpty()) {
            for(CartSizeListener listener:cartListeners) {
                listener.updateCartSizeValue(count);
            }
        }
    }

    public void registerCartSizeListener(CartSizeListener listener) {
        cartListeners.add(listener);
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a listener registered twice needs two
     * calls to be removed.
     */
    public void unregisterCartSizeListener(CartSizeListener listener) {
        cartListeners.remove(listener);
    }

    /**
     * Reads the Toolbar's private mTitleTextView field by reflection. It returns null after
     * logging when the field is missing or inaccessible.
     */
    private TextView getActionBarTextView() {
        TextView titleTextView = null;

        try {
            Field f = mToolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            titleTextView = (TextView) f.get(mToolbar);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "NoSuchFieldException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException: " + e.getMessage());
        }
        return titleTextView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the exact listener objects made in onCreate; as anonymous inner classes they
        // hold this activity, so the bus would otherwise keep it reachable.
        OttoBus.getInstance().unregister(loginListener);
        OttoBus.getInstance().unregister(logoutListener);
    }

    public Toolbar getActionBarView() {
        return mToolbar;
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels and returns -1 if the theme does not
     * define it. For example, a 56dp bar on a screen with density 3 gives 168.
     */
    public int getActionBarSize() {
        int actionBarHeightDefault = -1;
        final TypedValue tv = new TypedValue();
        int actionBarHeightId[] = { R.attr.actionBarSize };
        TypedArray a = obtainStyledAttributes(tv.data, actionBarHeightId);
        actionBarHeightDefault = a.getDimensionPixelSize(0, actionBarHeightDefault);
        // The TypedArray is recycled after reading, as the framework requires.
        a.recycle();
        return actionBarHeightDefault;
    }

    /**
     * Hides the support action bar and sets its container to GONE so that it takes no space, then
     * hides the shadow.
     */
    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        FrameLayout actionBarFrameLayout = (FrameLayout) findViewById(R.id.action_bar_container);
        if (actionBarFrameLayout != null) {
            actionBarFrameLayout.setVisibility(View.GONE);
        }
        hideActionBarShadow();
    }

    /**
     * Mirror of hideActionBar: shows the bar, makes the container VISIBLE and restores the shadow
     * at full opacity.
     */
    public void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        FrameLayout actionBarFrameLayout = (FrameLayout) findViewById(R.id.action_bar_container);
        if (actionBarFrameLayout != null) {
            actionBarFrameLayout.setVisibility(View.VISIBLE);
        }
        showActionBarShadow();
    }

    /**
     * Reports only the Toolbar view's own visibility.
     */
    public boolean isActionBarVisible(){
        return mToolbar.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the bar and its container, then slides the container in from above over 400 ms with a
     * decelerating interpolator; the shadow is left as it was.
     */
    public void showActionBarWithAnimation() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        final FrameLayout actionBarFrameLayout = (FrameLayout) findViewById(R.id.action_bar_container);
        actionBarFrameLayout.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.SlideInDown)
                .duration(400)
                .interpolate(new DecelerateInterpolator())
                .playOn(actionBarFrameLayout);
    }

    /**
     * Inflates the given layout into the container frame and attaches it there; each call adds
     * more views rather than replacing earlier ones.
     */
    protected void setPageLayout(int layoutResourceId) {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
        LayoutInflater layoutinflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        layoutinflater.inflate(layoutResourceId, frameLayout, true);
    }

    public void setActionBarTitle(String title) {
        if(mToolbar != null) {
            // The title is upper-cased with Locale.US so the result does not depend on the device
            // locale, which would otherwise change letters such as the Turkish dotted i.
            mToolbar.setTitle(title.toUpperCase(Locale.US));
        }
    }

    /**
     * Setting the BELOW anchor to 0 removes the rule, so the content frame is no longer laid out
     * beneath the toolbar container and can overlap it.
     */
    public void removeToolBarAnchor() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);

        if(frameLayout == null) return;

        // The cast holds only while the container's parent is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, 0);
        frameLayout.setLayoutParams(layoutParams);
    }

    /**
     * Restores the rule that places the content frame below the toolbar container, undoing
     * removeToolBarAnchor.
     */
    public void addToolBarAnchor() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);

        FrameLayout actionBarFrameLayout = (FrameLayout) findViewById(R.id.action_bar_container);

        if(frameLayout == null) return;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, actionBarFrameLayout.getId());
        frameLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void newsMenuClick() {
        startActivity(new Intent(BaseActivity.this, NewsActivity.class));
    }

    @Override
    public void discoverMenuClick() {
        startActivity(new Intent(BaseActivity.this, DiscoverActivity.class));
    }

    /**
     * The flags bring an existing Discover activity to the front and close the activities above
     * it. The bus event then signals that a pending order needs updating.
     */
    public void openDiscoverAfterPayment(){
        Intent intent = new Intent(BaseActivity.this, DiscoverActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        OttoBus.getInstance().post(new PendingOrderToUpdateEvent(true));
    }

    /**
     * Bus event posted after a payment, carrying a single needs-update flag.
     */
    public static class PendingOrderToUpdateEvent {

        private boolean mNeedUpdate;

        PendingOrderToUpdateEvent(boolean needUpdate) {
            this.mNeedUpdate = needUpdate;
        }
    }

    @Override
    public void myGngMenuClick() {
        startActivity(new Intent(BaseActivity.this, MyGNGActivity.class));
    }

    /**
     * A granted permission opens the scanner at once. After an earlier denial, a snackbar offers
     * the app settings. Otherwise the system dialog is shown, and its answer arrives in
     * onRequestPermissionsResult.
     */
    @Override
    public void scannerMenuClick() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if(hasPermission != PackageManager.PERMISSION_GRANTED) {
            // The rationale check is true after an earlier denial, so OK leads to the app settings
            // page instead of asking again.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Show explanation and ask for camera permission
                Snackbar.make(findViewById(R.id.layout_main),
                        R.string.scanner_camera_permission_request_warning,
                        Snackbar.LENGTH_LONG)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.openApplicationSettings(BaseActivity.this);
                            }
                        }).show();
            } else {
                // Ask for camera permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
            }
        } else {
            openScannerActivity();
        }

    }

    @Override
    public void settingsMenuClick() {
        startActivity(new Intent(BaseActivity.this, SettingsActivity.class));
    }

    @Override
    public void profileMenuClick() {
        startActivity(new Intent(BaseActivity.this, ProfileActivity.class));
    }

    @Override
    public void shoppingCartMenuClick() {
        startActivity(new Intent(BaseActivity.this, ShoppingActivity.class));
    }

    private void openScannerActivity() {
        startActivity(new Intent(BaseActivity.this, ScannerActivity.class));
    }

    public ImageButton getActionBarRightIcon() {
        return actionBarIcon;
    }

    /**
     * True turns the home button into a back arrow: the drawer indicator is turned off, true is
     * passed to lockDrawer, the arrow is tinted black and the keyboard is hidden. False turns the
     * indicator back on and passes false to lockDrawer, but leaves the arrow's tint as it was.
     */
    public void setActionBarBack(boolean set) {
        isBack = set;
        if(mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.setDrawerIndicatorEnable(!set);
            mNavigationDrawerFragment.lockDrawer(set);
        }

        if(set) {
            Utils.blendColors(getResources().getColor(R.color.primary), getResources().getColor(R.color.colorAccent), 1.0f);
            setActionBarMenuColor(getResources().getColor(android.R.color.black));

            View view = this.getCurrentFocus();
            Utils.hideKeyboard(this, view);
        }
    }

    /**
     * Applies the color with SRC_ATOP to the stored up arrow and sets it again as the home
     * indicator; it does nothing while upArrow is null.
     */
    public void setActionBarMenuColor(int color) {
        if(upArrow != null) {
            upArrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null) {
                actionBar.setHomeAsUpIndicator(upArrow);
            }
        }
    }

    /**
     * Replaces the up indicator with a resource; a later setActionBarMenuColor call puts the
     * stored upArrow back over it.
     */
    public void setActionBarCustomUpIndicator(int resourceId) {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setHomeAsUpIndicator(resourceId);
        }
    }

    public void setActionBarColor(int color) {
        if(mToolbar == null) {
            return;
        }
        mToolbar.setBackgroundColor(color);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In back mode the home button runs onBackPressed and consumes the event; otherwise the
        // superclass handles it.
        if (item.getItemId() == android.R.id.home) {
            if(isBack) {
                onBackPressed();
                return true;
            } else {
                super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks all attached fragments and keeps the last one that is non-null and not Glide's
     * request-manager fragment. It returns null when none qualifies.
     */
    public Fragment getLastFragment() {
        Fragment fragment = null;
        List<Fragment> lastUsableFrag = getSupportFragmentManager().getFragments();
        for(int i = 0; i < lastUsableFrag.size(); i++) {
            Fragment currentFrag = lastUsableFrag.get(i);

            if(currentFrag != null && !(currentFrag instanceof SupportRequestManagerFragment)) {
                fragment = currentFrag;
            }
        }

        return fragment;
    }

    public void showActionBarShadow() {
        if(actionBarShadow == null) return;

        actionBarShadow.setVisibility(View.VISIBLE);
        actionBarShadow.setAlpha(1.0f);
    }

    public void hideActionBarShadow() {
        if(actionBarShadow == null) return;

        actionBarShadow.setVisibility(View.GONE);
    }

    /**
     * Sets the shadow's opacity directly, for example 0.5 for half-transparent;
     * showActionBarShadow resets it to 1.
     */
    public void setActionBarShadowAlpha(float alpha) {
        actionBarShadow.setAlpha(alpha);
    }

    /**
     * Reached through loginListener; sets the drawer picture to the profile thumbnail, or to null
     * when the user has no profile, and ignores a null model.
     */
    @com.squareup.otto.Subscribe
    public void updateUserPhoto(LoginResponseModel passUser) {
        if(passUser != null) {
            mNavigationDrawerFragment.setUserPicture(passUser.getUser().getProfile() != null ? passUser.getUser().getProfile().getThumb() : null);
        }
    }

    /**
     * Reads the static flag, so a value set in one activity is seen by the next one that asks.
     */
    public boolean showSuccessfulPaymentMessage() {
        return showSuccessfulPaymentMessage;
    }

    public void setShowSuccessfulPaymentMessage(boolean show) {
        showSuccessfulPaymentMessage = show;
    }

}
