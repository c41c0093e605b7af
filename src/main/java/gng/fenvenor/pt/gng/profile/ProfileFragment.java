/*
 * Drives the profile screen: the user's picture, name, wish and voucher counters, a two-tab pager,
 * and a slide-up panel for naming a new wishlist. When no ProfileController exists, onCreateView
 * builds one and starts loading user info and notifications. The controller reports back through
 * the ProfileView methods implemented here, and wishlist creation runs from createWishlist through
 * the controller to wishlistCreated. The fragment and an anonymous listener are both registered on
 * the Otto bus in onCreateView and unregistered in onDestroyView, so those two calls must stay
 * paired. A posted String switches the screen to the logged-out state, and a posted
 * LoginResponseModel only refreshes the picture.
 */
package gng.fenvenor.pt.gng.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.tabs.TabLayout;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.squareup.otto.Subscribe;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Notification;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.database.Wishlist;
import gng.fenvenor.pt.gng.login.LoginActivity;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.utils.CropCircleTransformation;
import gng.fenvenor.pt.gng.utils.DebouncedOnClickListener;
import gng.fenvenor.pt.gng.utils.OttoBus;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

/**
 * Through ISlidePanel, showPanel and hidePanel animate the create-wishlist container in and out
 * over the profile content.
 */
public class ProfileFragment extends BaseUIFragment implements ProfileView, ISlidePanel {

    private ViewPager viewPager;
    private TabLayout tabSliding;
    private ImageView picture;
    private TextView name;
    private TextView wishes;
    private TextView vouchers;
    /**
     * The edit text and container below form the create-wishlist panel, whose visibility
     * isCreateWishlistOpen reads.
     */
    private EditText wishlistCreateNewEditText;
    private View wishlistSaveContainer;

    private View.OnClickListener loginListener;
    private View.OnClickListener noDataListener;
    /**
     * Registered on the bus separately from the fragment so its String subscription can be
     * unregistered on its own. It is kept in a field because unregister needs the same instance.
     */
    private Object ottoEventListener;
    private ProfileController mController;
    private ProfileActivity mActivity;
    private ActivityInterface mInter;
    /**
     * The last user model received. It lets a recreated view redraw without a request, and
     * refreshCounters copies its wishlists forward.
     */
    private UserModel user;

    /**
     * Save-button handler wrapped in DebouncedOnClickListener. It ends in createWishlist, the same
     * path the keyboard Done action takes.
     */
    private View.OnClickListener wishlistSaveClick = new DebouncedOnClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            createWishlist();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        viewPager = rootView.findViewById(R.id.profile_pager);
        tabSliding = rootView.findViewById(R.id.profile_tabs);
        picture = rootView.findViewById(R.id.profile_picture);
        name = rootView.findViewById(R.id.profile_user_name);
        vouchers = rootView.findViewById(R.id.profile_vouchers_counter);
        wishes = rootView.findViewById(R.id.profile_whishes_counter);
        // These layout fields are declared in BaseUIFragment, not here. They must be bound before
        // showData or showErrorLogin reach the superclass versions.
        errorLoginLayout = rootView.findViewById(R.id.error_login_layout);
        errorLayout = rootView.findViewById(R.id.error_layout);
        errorNetworkLayout = rootView.findViewById(R.id.error_network_layout);
        dataLayout = rootView.findViewById(R.id.profile_layout);
        mRootView = rootView.findViewById(R.id.profile_view_flipper);

        wishlistCreateNewEditText = rootView.findViewById(R.id.whishlist_create_new_edit_text);
        wishlistSaveContainer = rootView.findViewById(R.id.wishlist_save_container);
        wishlistCreateNewEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action creates the wishlist; returning true consumes it, and
                // returning false leaves other actions to the system.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    createWishlist();
                    return true;
                }
                return false;
            }
        });

        // The tabs take their titles from the pager's adapter, which is attached later in
        // onUserReceived.
        tabSliding.setupWithViewPager(viewPager);
        resetActionBar();

        // With no controller, both loads start fresh; onDestroyView nulls the controller, so every
        // recreated view reloads.
        if (mController == null) {
            mController = new ProfileController(mActivity, mInter, this);
            mController.loadUpdatedUserInfo();
            mController.loadNotifications();
        } else if (user != null) {
            onUserReceived(user);
            refreshCounters(user);
        }

        // The login error layout opens LoginActivity with the intro extra set to true.
        loginListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("LoginActivity:Intro", true);
                startActivity(intent);
            }
        };

        // A tap on either error layout retries the user-info request.
        noDataListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.loadUpdatedUserInfo();
            }
        };

        errorLayout.setOnClickListener(noDataListener);
        errorNetworkLayout.setOnClickListener(noDataListener);
        errorLoginLayout.setOnClickListener(loginListener);

        rootView.findViewById(R.id.wishlist_save).setOnClickListener(wishlistSaveClick);

        // Any String posted on the bus is treated as a lost session: placeholders go in and the
        // login error layout is shown.
        ottoEventListener = new Object() {
            @Subscribe
            public void receiveContent(String content) {
                setNoSessionViews();
                showErrorLogin();
            }
        };

        OttoBus.getInstance().register(ottoEventListener);
        // The fragment itself is registered so that onUserProfileChanged receives
        // LoginResponseModel events.
        OttoBus.getInstance().register(this);

        if (user != null) {
            name.setText(getUserName(user));
        }

        // The pager opens on tab 0, which onPageSelected does not report, so the wishlists screen
        // name is sent here.
        AnalyticsHelper.getInstance(getActivity().getApplication())
                .sendScreenName(getString(R.string.analytics_view_profile_wishlists));

        return rootView;

    }

    /**
     * Resets the header to its logged-out look: the placeholder photo, the no-login name, and both
     * counters at 0.
     */
    private void setNoSessionViews() {
        Glide.with(mActivity)
                .load(R.drawable.placeholder_profile_photo)
                .centerCrop()
                .into(picture);
        name.setText(R.string.profile_username_no_login);
        wishes.setText(String.valueOf(0));
        vouchers.setText(String.valueOf(0));
    }

    /**
     * Nulls the controller so the next onCreateView builds a new one, and unregisters both bus
     * subscribers added in onCreateView.
     */
    @Override
    public void onDestroyView() {
        mController = null;
        loginListener = null;
        noDataListener = null;
        OttoBus.getInstance().unregister(ottoEventListener);
        OttoBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    /**
     * Detaches the page listener from the pager and drops it once the fragment itself is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(mOnPageChangedListener);
        }
        mOnPageChangedListener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ProfileActivity that also implements ActivityInterface; any other
        // host throws ClassCastException here.
        mActivity = (ProfileActivity) activity;
        mInter = (ActivityInterface) activity;

        resetActionBar();
    }

    /**
     * Clears the activity references; onUserReceived and resetActionBar check mActivity for null
     * and return early after this.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        mInter = null;
    }

    /**
     * A login change posted on the bus replaces only the picture, not the name or counters.
     */
    @Subscribe
    public void onUserProfileChanged(LoginResponseModel loginResponseModel) {
        setUserPicture(loginResponseModel.getUser());
    }

    /**
     * Receive profile userModel, and show data
     */
    @Override
    public void onUserReceived(UserModel user) {
        // Results arriving after the fragment has left its activity are dropped.
        if (isDetached() || mActivity == null) {
            return;
        }

        this.user = user;
        // A null user shows the error layout, yet the pager, placeholder picture and empty name
        // are still set below.
        if (user != null) {
            showData();
        } else {
            showErrorData();
        }

        // Each call installs a fresh adapter, which rebuilds both tab fragments and their titles.
        viewPager.setAdapter(new ProfilePagerAdapter(getChildFragmentManager(), getContext()));
        viewPager.addOnPageChangeListener(mOnPageChangedListener);

        setUserPicture(user);
        name.setText(getUserName(user));
    }

    private void setUserPicture(UserModel user) {
        // Without a profile, the placeholder is loaded centre-cropped and not circular.
        if (user == null || user.getProfile() == null) {
            Glide.with(mActivity)
                    .load(R.drawable.placeholder_profile_photo)
                    .centerCrop()
                    .into(picture);
        } else {
            Log.e("IMAGE URL", String.valueOf(user.getProfile().getThumb()));
            // Glide is bound to this fragment's lifecycle here. The placeholder shows while
            // loading, and fallback covers a null thumb URL.
            Glide.with(this)
                    .load(user.getProfile().getThumb())
                    .placeholder(R.drawable.placeholder_profile_photo)
                    .fallback(R.drawable.placeholder_profile_photo)
                    .centerCrop()
                    .bitmapTransform(new CropCircleTransformation(getContext()))
                    .into(picture);
        }
    }

    @Override
    public void refreshCounters(UserModel user) {
        // Ignores null models and calls arriving when the fragment is not attached.
        if (user == null || !isAdded()) {
            return;
        }

        // The new model takes over the wishlists from the stored one before replacing it; if no
        // user is stored yet, this.user stays null.
        if (this.user != null) {
            user.setWishlists(this.user.getWishlists());
            this.user = user;
        }

        // The counts are strings, and an empty or null count leaves the previous number on screen.
        if (!TextUtils.isEmpty(user.getWishes_count())) {
            wishes.setText(String.valueOf(user.getWishes_count()));
        }
        if (!TextUtils.isEmpty(user.getVouchers_count())) {
            vouchers.setText(String.valueOf(user.getVouchers_count()));
        }

        name.setText(getUserName(user));
    }

    /**
     * Formats first and last name with profile_username_format, using "" for a missing part; for
     * example, first "Ana" with no last name yields the format applied to "Ana" and "". Returns
     * null for a null user, which clears the TextView.
     */
    private String getUserName(UserModel user) {
        if (user == null) {
            return null;
        }

        return getString(R.string.profile_username_format,
                (!TextUtils.isEmpty(user.getFirst_name())) ? user.getFirst_name() : "",
                (!TextUtils.isEmpty(user.getLast_name())) ? user.getLast_name() : "");
    }


    /**
     * Clears the activity's notification indicator whenever notifications arrive; the list
     * contents are not examined here.
     */
    @Override
    public void setNotifications(List<Notification> notifications) {
        if (mActivity != null) {
            mActivity.displayNotificationIndicator(false);
        }
    }


    /**
     * Public reload entry; it does nothing while the view is destroyed and the controller is null.
     */
    public void refreshUserData() {
        if (mController != null) {
            mController.loadUpdatedUserInfo();
        }
    }

    /**
     * Returns true at the first unread notification, and false for an empty or fully read list.
     */
    private boolean hasUnreadNotification(List<Notification> notifications) {
        for (Notification notif : notifications) {
            if (!notif.isRead()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from onAttach, right after mActivity is set, and again from onCreateView. It returns
     * early when there is no activity.
     */
    private void resetActionBar() {
        if (isDetached() || mActivity == null) {
            return;
        }
        mInter.setTitle(getString(R.string.profile_title));
        mActivity.addToolBarAnchor();
        mActivity.setActionBarBack(false);
        mActivity.showActionBar();
    }

    /**
     * The profile menu appears only in the data state.
     */
    @Override
    public void showData() {
        //show menu
        mInter.setActionBarMenuResource(R.menu.profile);
        super.showData();
    }

    @Override
    public void showErrorLogin() {
        //hide menu
        if (mInter != null) {
            // Menu resource 0 clears the action bar menu while logged out.
            mInter.setActionBarMenuResource(0);
        }

        setNoSessionViews();
        super.showErrorLogin();
    }

    /**
     * The adapter is null until onUserReceived has run, so a creation result before that is
     * dropped.
     */
    @Override
    public void wishlistCreated(Wishlist wishlist) {

        ProfilePagerAdapter adapter = (ProfilePagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
            return;
        }

        // Hands the wishlist to the wishlists tab, hides the keyboard using the focused view, then
        // slides the panel away.
        adapter.setNewWishslist(wishlist);
        Utils.hideKeyboard(getContext(), getView() != null ? getView().findFocus() : null);
        hidePanel();
    }

    /**
     * Reads the stored session under "session_v2" and needs both a user and its access token. The
     * edit text is sent as the title unchanged; without a session, a toast is shown instead.
     */
    private void createWishlist() {

        LoginResponseModel model = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if (model != null && model.getUser() != null) {
            final String loginToken = model.getAccess_token();

            mController.createNewWishlist(wishlistCreateNewEditText.getText().toString(), loginToken);

            AnalyticsHelper.getInstance(getActivity().getApplication())
                    .sendEvent(
                            getString(R.string.analytics_event_category_wishlist),
                            getString(R.string.analytics_event_action_wishlist),
                            getString(R.string.analytics_event_label_create));
        } else {
            Toast.makeText(mActivity, getString(R.string.profile_username_no_login), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps tab index to an analytics screen name: 0 is wishlists and 1 is purchases, matching the
     * TabType order.
     */
    private ViewPager.SimpleOnPageChangeListener mOnPageChangedListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                AnalyticsHelper.getInstance(getActivity().getApplication())
                        .sendScreenName(getString(R.string.analytics_view_profile_wishlists));
            } else if (position == 1) {
                AnalyticsHelper.getInstance(getActivity().getApplication())
                        .sendScreenName(getString(R.string.analytics_view_profile_purchases));
            }
        }
    };

    /**
     * True for the whole slide-out as well, because hidePanel sets GONE only when its animation
     * ends.
     */
    public boolean isCreateWishlistOpen() {
        return wishlistSaveContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * The back arrow is shown and the menu cleared before the panel becomes visible. The keyboard
     * and screen event follow only after the 500 ms slide-in ends.
     */
    @Override
    public void showPanel() {
        mActivity.setActionBarBack(true);
        mActivity.setActionBarMenuResource(0);
        wishlistSaveContainer.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(wishlistCreateNewEditText, InputMethodManager.SHOW_IMPLICIT);
                        AnalyticsHelper.getInstance(getActivity().getApplication())
                                .sendScreenName(getString(R.string.analytics_view_profile_add_wishlists));
                    }
                })
                .duration(500)
                .interpolate(new DecelerateInterpolator())
                .playOn(wishlistSaveContainer);
    }

    /**
     * This reverses showPanel. Visibility, the back arrow and the menu are restored only in
     * onAnimationEnd, after the 500 ms slide.
     */
    @Override
    public void hidePanel() {
        YoYo.with(Techniques.SlideOutDown)
                .duration(500)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        wishlistSaveContainer.setVisibility(View.GONE);
                        mActivity.setActionBarBack(false);
                        mActivity.setActionBarMenuResource(R.menu.profile);
                    }
                })
                .interpolate(new DecelerateInterpolator())
                .playOn(wishlistSaveContainer);
    }

}
