/*
 * Shows the shopping cart for the stored session: it fetches the cart through a
 * ShoppingController, fills a list adapter, and keeps running item and price totals with a
 * free-shipping indicator. It also lets the user change article sizes, remove single items or the
 * whole cart, and go to checkout. Lifecycle order matters: onAttach captures the host,
 * onCreateView inflates the root flipper, onActivityCreated binds the views, and onResume builds
 * the controller if needed and requests the cart, which setCartModelsDetails renders. Edits made
 * in the list come back through the adapter callbacks, which adjust the totals and set
 * cartNeedsUpdate so a later updateCart or the back-press dialog sends the items. Every server
 * call reads the access token from the session stored under "session_v2" and is skipped when no
 * session is stored.
 */
package gng.fenvenor.pt.gng.shopping.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.DeliveryMethod;
import gng.fenvenor.pt.gng.database.ShippingInfo;
import gng.fenvenor.pt.gng.discover.DiscoverActivity;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.discover.collections.products.ProductSizeItemAdapter;
import gng.fenvenor.pt.gng.login.LoginActivity;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.shopping.ShoppingActivity;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderModel;
import gng.fenvenor.pt.gng.shopping.controller.ShoppingController;
import gng.fenvenor.pt.gng.shopping.controller.ShoppingControllerInterface;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.shopping.model.CartArticle;
import gng.fenvenor.pt.gng.shopping.model.CartItem;
import gng.fenvenor.pt.gng.utils.DebouncedOnClickListener;
import gng.fenvenor.pt.gng.utils.DrawableUtils;
import gng.fenvenor.pt.gng.utils.SizesComparator;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

/**
 * Serves both as the controller's view callback and as the list adapter's callback, so state
 * changes arrive from two directions and share the fields below.
 */
public class CartFragment extends BaseUIFragment implements ShoppingControllerInterface, CartListAdapter.CartListAdapterCallback {

    private static final String FRAG_TAG = "CartFragment";
    /**
     * Bundle key under which launchCheckOut passes the cart items to the checkout fragment.
     */
    public static final String CART_ITEMS_KEY = "CART_ITEMS_KEY";
    /**
     * Intent extra set when the login screen is opened from the checkout prompt in
     * askToLoginDialog.
     */
    public static final String CHECKOUT_REQUIRED_LOGIN_KEY = "CHECKOUT_REQUIRED_LOGIN_KEY";
    /**
     * Created in the first setCartModelsDetails call that has items, and reused afterwards; it
     * stays null until then, so the methods that touch it assume a cart was loaded.
     */
    private CartListAdapter adapter = null;

    // SESSION
    private ShoppingActivity mActivity;
    /**
     * Created lazily in setContent and dropped in onDetach, so it is rebuilt after each reattach.
     */
    private ShoppingController mController;
    /**
     * Same host object as mActivity, seen through the navigation and action-bar interface.
     */
    private ActivityInterface mInter;

    // UI
    private ObservableListView mListView;
    /**
     * Bottom panel list shared by the size picker and the leg-size picker.
     */
    private ListView bottomList;
    private View totalBackground;
    private TextView totalPriceView;
    private TextView totalItemsView;
    private FrameLayout checkOutButton;
    private FrameLayout removeCartButton;
    private TextView transportationStamp;
    private TextView transportationPrice;
    private RelativeLayout transportationHintPanel;
    private TextView transportationFreeLimitWarning;
    private ImageView transportationHintGreyedOut;
    private ImageView cartTotalPanelGreyedOut;
    private LinearLayout emptyCartPh;
    /**
     * Adapter position of the cart row whose size panel is open; set in sizePressed and read when
     * a size is picked.
     */
    private int currentItemPosition;
    /**
     * Size of the row being edited; it starts as the article's current size and is replaced by the
     * picked one.
     */
    public String currentSelectedSize;
    public String currentSelectedLegSize = null;
    /**
     * Every article variant of the model being edited, as last delivered to
     * setSelectedArticleSizes.
     */
    List<CartArticle> allArticleSizes = null;
    // CART sizes models
    private TreeMap<String, ArrayList<CartArticle>> currentSizes;
    /**
     * Variants of the picked size grouped by leg size, filled by calculateLegSizes.
     */
    private TreeMap<String, ArrayList<CartArticle>> currentLegSizes;
    // Sizes Pannel
    String[] letterSizes = {"XXS", "XS", "S", "M", "L", "XL", "XXL"};
    /**
     * True from the moment a panel starts opening until closePanel runs; reported by isPanelOpen.
     */
    private boolean isListOpen = false;

    // CART models
    private int totalItems = 0;
    /**
     * Running totals, rebuilt from a list in refreshTotalPricePanel and adjusted by deltas in
     * updateTotalPrice and updateTotalItems between rebuilds.
     */
    private float totalPrice = 0;
    /// CART Checkout shipment details
    private ShippingInfo mShippingInfo;

    /**
     * Set once the back-press dialog has been answered, whichever button was chosen.
     */
    public boolean isCartUpdatedBackChecked = false;
    /**
     * True while the cart is in remove mode, where a tap on a product image deletes the row
     * instead of opening the product.
     */
    private boolean showingOptions = false;
    /**
     * Stops a second removal from starting while one is still animating; cleared when the removal
     * animation ends.
     */
    private boolean isRemovingProduct = false;
    /**
     * Article id of the row being removed from the list, used to drop the matching entry from
     * items.
     */
    private String cartItemIdToRemove = null;
    /**
     * Dirty flag for local edits not yet sent; checked when leaving remove mode to decide whether
     * to call updateCart.
     */
    private boolean cartNeedsUpdate = false;

    // Comparator class to sort sizes properly
    private SizesComparator<String> mComparator = new SizesComparator<>();
    /**
     * Cart items as received from the controller; this is the list sent back on update and on
     * checkout.
     */
    private ArrayList<CartItem> items;

    // When removing all cart with icon pressed
    private View.OnClickListener removeCartButtonClick = new DebouncedOnClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Set before the request so that, in remove mode, image taps cannot start a
            // single-item removal while the cart is being cleared; removeCartFromAdapter clears
            // it.
            isRemovingProduct = true;
            LoginResponseModel objectFromSettings = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
            if (objectFromSettings != null) {
                String access_token = objectFromSettings.getAccess_token();
                mController.removeCartClick(access_token);
                // The analytics event is sent only when a session exists and the clear request
                // went out.
                AnalyticsHelper tracker = AnalyticsHelper.getInstance(getActivity().getApplication());
                tracker.sendEvent(getString(R.string.analytics_event_category_cart), getString(R.string.analytics_event_action_cart), getString(R.string.analytics_event_label_clear_cart));
            }

        }
    };
    /**
     * Retry handler for the error layouts; set in onCreateView and cleared in onDestroyView.
     */
    private View.OnClickListener listener;

    // Leg size item on list click
    private AdapterView.OnItemClickListener legSizeItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // The tapped row's label is the leg size itself, because the panel adapter was built
            // from the currentLegSizes keys.
            ProductSizeItemAdapter mAdapter = ((ProductSizeItemAdapter) parent.getAdapter());
            currentSelectedLegSize = mAdapter.getItem(position);
            try {
                // Picks the first variant that has the chosen size and leg size. If the key has no
                // entry, get returns null and the chained call throws, so the catch falls back to
                // the first variant under the map's first key.
                adapter.updateSelectedArticle(currentLegSizes.get(currentSelectedLegSize).get(0).getId(), currentItemPosition, currentSelectedSize, currentSelectedLegSize);
            } catch (Exception e) {
                adapter.updateSelectedArticle(currentLegSizes.firstEntry().getValue().get(0).getId(), currentItemPosition, currentSelectedSize, currentSelectedLegSize);
            }
            // Refreshes both the list view and the adapter so that the edited row shows the new
            // article.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListView.invalidateViews();
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                }
            });
            closePanel();
        }
    };

    // Size item on list click
    private AdapterView.OnItemClickListener sizeItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // A size change is a local edit, so it has to be sent later through updateCart.
            cartNeedsUpdate = true;
            AnalyticsHelper tracker = AnalyticsHelper.getInstance(getActivity().getApplication());
            tracker.sendEvent(getString(R.string.analytics_event_category_cart), getString(R.string.analytics_event_action_cart), getString(R.string.analytics_event_label_change_prod_size));
            ProductSizeItemAdapter mAdapter = ((ProductSizeItemAdapter) parent.getAdapter());
            currentSelectedSize = mAdapter.getItem(position);

            // Only the first variant is checked. When its leg size is null or "0", the size alone
            // identifies the article and the panel closes; otherwise a second pick is needed.
            // Example: picking M on a model whose first variant has leg size 32 opens the leg-size
            // panel with the leg sizes found for M.
            if (allArticleSizes.isEmpty() || allArticleSizes.get(0).getLegSize() == null || allArticleSizes.get(0).getLegSize().equals("0")) {
                try {
                    adapter.updateSelectedArticle(currentSizes.get(currentSelectedSize).get(0).getId(), currentItemPosition, currentSelectedSize, null);
                } catch (Exception e) {
                    adapter.updateSelectedArticle(currentSizes.firstEntry().getValue().get(0).getId(), currentItemPosition, currentSelectedSize, null);
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListView.invalidateViews();
                        adapter.notifyDataSetInvalidated();
                        adapter.notifyDataSetChanged();
                    }
                });
                closePanel();
            } else {
                // The leg-size keys are rebuilt for the picked size before the panel reads them.
                calculateLegSizes(allArticleSizes, currentSelectedSize);
                openLegSizePanel();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is a ViewFlipper holding the data, error, network-error and login-error
        // layouts, assigned below to the base class fields.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_cart_ui, container, false);
        errorLayout = mRootView.findViewById(R.id.cart_error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.cart_error_network_layout);
        dataLayout = mRootView.findViewById(R.id.cart_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);
        emptyCartPh = (LinearLayout) (mRootView.findViewById(R.id.empty_cart_ph));

        // A tap on either error layout retries the cart fetch, but only when a session is stored.
        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginResponseModel objectFromSettings = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
                if (objectFromSettings != null) {
                    String access_token = objectFromSettings.getAccess_token();
                    mController.getCartModels(access_token);
                }
            }

        };

        errorLayout.setOnClickListener(listener);
        errorNetworkLayout.setOnClickListener(listener);
        return mRootView;
    }

    // Set up am Cart specific UI setting up remove triggers and checkout triggers, transforming cart list items layout.
    public void showOptions() {
        // Works as a toggle. The first call enters remove mode and closes any open size panel. The
        // next call either sends pending edits through updateCart or, with nothing pending, leaves
        // remove mode through hideRemoveOptions.
        if (!showingOptions) {
            showingOptions = true;
            adapter.showAllRemoveIcons();
            mInter.setActionBarMenuResource(R.menu.shopping_cart_options_selected);
            closePanel();
            cartTotalPanelGreyedOut.setVisibility(View.GONE);
            totalBackground.setVisibility(View.GONE);
            transportationHintGreyedOut.setVisibility(View.VISIBLE);
            // When the checkout button's 400 ms slide starts, a 100 ms fade runs on the remove-all
            // button. That button is hidden for the fade's length and made visible when it ends;
            // the checkout button is hidden after its slide.
            YoYo.with(Techniques.SlideOutDown).duration(400).withListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    YoYo.with(Techniques.FadeIn).duration(100).withListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            removeCartButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            removeCartButton.setVisibility(View.VISIBLE);
                        }
                    }).interpolate(new DecelerateInterpolator()).playOn(removeCartButton);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    checkOutButton.setVisibility(View.GONE);
                }
            }).interpolate(new DecelerateInterpolator()).playOn(checkOutButton);
        } else {
            // Pending edits are sent here instead of leaving remove mode directly.
            if (cartNeedsUpdate) {
                cartNeedsUpdate = false;
                updateCart();
            } else {
                hideRemoveOptions();
            }
        }
    }

    // Sends the current cart items to the server
    public void updateCart() {
        // Sends the current items list with false as the last argument; the back-press save passes
        // true instead.
        LoginResponseModel objectFromSettings = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if (objectFromSettings != null) {
            String access_token = objectFromSettings.getAccess_token();
            mController.updateCartState(items, access_token, false);
        }
    }

    // Updates cart items in server if pressed ok.
    public void updateCartOnBackPressed() {
        // Not cancelable, so the user has to choose Save or Discard.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.save_changes));
        builder.setMessage(R.string.save_changes_confirmation_message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("SAVE", "CHANGES");
                // Both choices set isCartUpdatedBackChecked, which lets the host tell that the
                // prompt was answered.
                isCartUpdatedBackChecked = true;
                LoginResponseModel objectFromSettings = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
                if (objectFromSettings != null) {
                    String access_token = objectFromSettings.getAccess_token();
                    mController.updateCartState(CartFragment.this.items, access_token, true);
                }
            }
        });

        builder.setNegativeButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("DISCARD", "CHANGES");
                isCartUpdatedBackChecked = true;
                // Discard runs the activity's back handling again without sending anything.
                mActivity.onBackPressed();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // Cancels cart remove mode in cart UI
    @Override
    public void hideRemoveOptions() {
        // Reverses showOptions: restores the normal menu, the total background and the checkout
        // button, and hides the remove-all button after its slide.
        showingOptions = false;
        adapter.hideAllRemoveIcons();
        mInter.setActionBarMenuResource(R.menu.shopping_cart_options);
        cartTotalPanelGreyedOut.setVisibility(View.GONE);
        totalBackground.setVisibility(View.VISIBLE);
        transportationHintGreyedOut.setVisibility(View.GONE);

        YoYo.with(Techniques.SlideOutDown).duration(400).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                YoYo.with(Techniques.FadeIn).duration(100).withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        checkOutButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        checkOutButton.setVisibility(View.VISIBLE);
                    }
                }).interpolate(new DecelerateInterpolator()).playOn(checkOutButton);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeCartButton.setVisibility(View.GONE);
            }
        }).interpolate(new DecelerateInterpolator()).playOn(removeCartButton);
    }

    // Opens the checkout fragment
    @Override
    public void launchCheckOut(OrderModel response) {
        // The checkout fragment receives the local items, the order returned by the controller and
        // the shipping brand, which is null when the order has no shipping info.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(CART_ITEMS_KEY, items);
        bundle.putParcelable("CHECKOUT_ITEMS_KEY", response);
        bundle.putParcelable("brand", response.getShippingInfo() != null ? response.getShippingInfo().getBrand() : null);
        mInter.openFragment(Globals.FRAGMENT.FRAGMENT_CHECKOUT.ordinal(), true, bundle);

    }

    @Override
    public void onDestroyView() {
        // Drops the retry listener reference when the view is torn down.
        listener = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the views that initView looks up already exist; analytics
        // records the cart screen on each call.
        super.onActivityCreated(savedInstanceState);
        initView();
        AnalyticsHelper analyticsHelper = AnalyticsHelper.getInstance(getActivity().getApplication());
        analyticsHelper.sendScreenName(getString(R.string.analytics_view_cart));
    }

    @Override
    public void onResume() {
        // Reloads the cart on every resume, so returning from the product or login screens shows
        // fresh data.
        super.onResume();
        setContent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ShoppingActivity that also implements ActivityInterface, or these
        // casts throw ClassCastException.
        mActivity = (ShoppingActivity) activity;
        mInter = (ActivityInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing mController makes setContent build a new controller against the next activity.
        mActivity = null;
        mController = null;
    }

    private void initView() {
        // The menu stays cleared until a non-empty cart arrives and setCartModelsDetails picks the
        // right one.
        mInter.setActionBarMenuResource(0);
        mActivity.addToolBarAnchor();
        mActivity.setActionBarTitle(getResources().getString(R.string.shopping_cart));
        mActivity.setActionBarBack(true);
        mActivity.setActionBarCustomUpIndicator(R.drawable.close_panels_icon);
        mActivity.showActionBarShadow();
        mListView = (ObservableListView) mRootView.findViewById(R.id.fragment_cart_ui_list);
        bottomList = (ListView) mRootView.findViewById(R.id.shopping_cart_details_listview);
        totalBackground = (View) mRootView.findViewById(R.id.total_background);
        totalPriceView = (TextView) mRootView.findViewById(R.id.shopping_cart_total_price);
        totalItemsView = (TextView) mRootView.findViewById(R.id.shopping_cart_total_items);
        checkOutButton = (FrameLayout) mRootView.findViewById(R.id.shopping_cart_check_out_button_container);
        transportationStamp = (TextView) mRootView.findViewById(R.id.shopping_cart_total_transportation_stamp);
        transportationPrice = (TextView) mRootView.findViewById(R.id.shopping_cart_total_transportation_price);
        transportationHintPanel = (RelativeLayout) mRootView.findViewById(R.id.shopping_cart_total_transportation_hint_panel);
        transportationFreeLimitWarning = (TextView) mRootView.findViewById(R.id.shopping_cart_total_transportation_hint);
        cartTotalPanelGreyedOut = (ImageView) mRootView.findViewById(R.id.remove_cart_total_panel_shadow);
        transportationHintGreyedOut = (ImageView) mRootView.findViewById(R.id.shopping_cart_total_transportation_hint_shadow);
        removeCartButton = (FrameLayout) mRootView.findViewById(R.id.shopping_cart_remove_all_button_container);
        removeCartButton.setOnClickListener(removeCartButtonClick);

        // Checkout is allowed only with a stored session that has a user. Otherwise the login
        // prompt is shown, and the current items are first saved to the server if a session token
        // exists.
        checkOutButton.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                LoginResponseModel objectFromSettings = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
                if (objectFromSettings == null || objectFromSettings.getUser() == null) {
                    if (objectFromSettings != null) {
                        String access_token = objectFromSettings.getAccess_token();
                        mController.updateCartState(items, access_token, false);
                    }
                    askToLoginDialog(getResources().getString(R.string.checkout_login_required_title), getResources().getString(R.string.checkout_login_required_content), getResources().getString(R.string.ok));
                } else {
                    String access_token = objectFromSettings.getAccess_token();
                    mController.checkoutCart(access_token, items);
                }

            }
        });
    }

    // Ask for login if not logged in
    public void askToLoginDialog(String title, String content, String okText) {
        // Reuses the payment dialog layout for the login prompt, replacing its title, content and
        // button text.
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_successful_payment);
        TextView tvtitle = (TextView) dialog.findViewById(R.id.successful_payment_title);
        tvtitle.setText(title);
        TextView tvcontent = (TextView) dialog.findViewById(R.id.successful_payment_content);
        tvcontent.setText(content);
        TextView ok = (TextView) dialog.findViewById(R.id.successful_payment_button);
        ok.setText(okText);
        FrameLayout okContainer = (FrameLayout) dialog.findViewById(R.id.successful_payment_button_container);
        okContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the application as waiting for login to resume checkout, then opens the
                // login screen with the intro and checkout extras.
                dialog.dismiss();
                ((GNGApplication) mActivity.getApplication()).setCheckoutWaitingForLogin(true);
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("LoginActivity:Intro", true);
                intent.putExtra(CHECKOUT_REQUIRED_LOGIN_KEY, true);
                startActivity(intent);
            }
        });

        dialog.show();
    }

    /**
     * Results from the product screen opened in productImageItemClick are ignored; the cart
     * reloads in onResume instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void setContent() {
        // Built on the first resume, or after onDetach has cleared it.
        if (mController == null) {
            mController = new ShoppingController(mActivity, mInter, this, mActivity);
        }
        LoginResponseModel objectFromSettings = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if (objectFromSettings != null) {
            String access_token = objectFromSettings.getAccess_token();
            mController.getCartModels(access_token);
        } else {
            // With no stored session there is nothing to fetch, so the data layout shows the
            // empty-cart placeholder with no menu.
            showData();
            mInter.setActionBarMenuResource(0);
            emptyCartPh.setVisibility(View.VISIBLE);
        }

    }

    // Set up list items in adapter, shippinginfo, checkout and total panel values.
    @Override
    public void setCartModelsDetails(Cart model) {
        // A reply can arrive after the fragment has left its activity, and is dropped in that
        // case.
        if (isDetached() || mActivity == null) {
            return;
        }

        List<CartItem> cartItems = model.getCartItems();
        // An empty or missing list shows the placeholder and returns early after clearing items,
        // the adapter and the totals.
        if (cartItems == null || cartItems.isEmpty()) {
            mInter.setActionBarMenuResource(0);
            emptyCartPh.setVisibility(View.VISIBLE);
            items = new ArrayList<>();
            if (adapter != null) {
                adapter.clearData();
                adapter.notifyDataSetChanged();
            }
            refreshTotalPricePanel(items);
            return;
        }

        // Shipping info is kept only for non-empty carts; the empty path leaves the previous value
        // in place.
        mShippingInfo = model.getShippingInfo();
        emptyCartPh.setVisibility(View.GONE);
        // The menu follows the remove mode, so a reload does not undo it.
        if (showingOptions) {
            mInter.setActionBarMenuResource(R.menu.shopping_cart_options_selected);
        } else {
            mInter.setActionBarMenuResource(R.menu.shopping_cart_options);
        }

        // Holds the same list object that is passed to the adapter; the cast requires the model to
        // return an ArrayList at runtime.
        items = (ArrayList<CartItem>) cartItems;

        if (adapter == null) {
            // The item limit comes from the shipping info, or is 0 without it, and is read only
            // when the adapter is first built.
            adapter = new CartListAdapter(mActivity, R.layout.cart_list_item_row, cartItems, model.getShippingInfo() != null ? model.getShippingInfo().getMaxItemAmount() : 0);
            adapter.setCallback(this);
        } else {
            adapter.clearData();
            adapter.addItems(cartItems);
            adapter.notifyDataSetChanged();
        }

        // A new animation wrapper is set on each load, so the rows animate in every time the cart
        // is shown.
        SwingBottomInAnimationAdapter swingAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingAdapter.setAbsListView(mListView);
        mListView.setAdapter(swingAdapter);
        YoYo.with(Techniques.SlideInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(mListView);

        if (mShippingInfo != null) {
            // Amounts are formatted with two decimals in the default locale, followed by the euro
            // sign; for example, 4.5 shows as 4.50 € (or 4,50 € in a comma locale).
            transportationPrice.setText(String.format("%.2f", mShippingInfo.getCosts()) + " \u20ac");
            transportationFreeLimitWarning.setText(getString(R.string.free_shipping_limit_warning, String.format("%.2f", mShippingInfo.getCostsCeiling()) + " \u20ac"));
        }

        refreshTotalPricePanel(cartItems);
    }


    /**
     * Recomputes both totals from scratch from the given list, then refreshes the labels, the
     * checkout button and the free-shipping display. Example: items at 10.50 x2 and 5.00 x1 give 3
     * articles and 26.00; with a ceiling of 25.00 the stamp shows and the hint panel slides away.
     */
    private void refreshTotalPricePanel(List<CartItem> cartItems) {
        totalItems = 0;
        totalPrice = 0.0f;

        for (CartItem item : cartItems) {
            totalItems += item.getAmount();
            float totalPriceAdd = (item.getPrice() * (float) item.getAmount());
            totalPrice += totalPriceAdd;
        }

        YoYo.with(Techniques.Pulse).duration(200).interpolate(new DecelerateInterpolator()).playOn(totalItemsView);
        YoYo.with(Techniques.Pulse).duration(200).interpolate(new DecelerateInterpolator()).playOn(totalPriceView);

        totalPriceView.setText(String.format("%.2f", totalPrice) + " \u20ac");
        totalItemsView.setText(totalItems + " " + getResources().getQuantityString(R.plurals.total_articles, totalItems));
        updateCheckoutButtonStatus();

        // Check free shipment
        if (mShippingInfo != null && totalPrice >= mShippingInfo.getCostsCeiling()) {
            freeTransportsStamp(true);
            YoYo.with(Techniques.SlideOutDown).duration(400).interpolate(new DecelerateInterpolator()).playOn(transportationHintPanel);
            transportationHintGreyedOut.setVisibility(View.GONE);
        } else {
            // Below the ceiling, or with no shipping info, the hint panel stays visible and the
            // stamp gives way to the shipping price.
            transportationHintPanel.setVisibility(View.VISIBLE);
            transportationHintGreyedOut.setVisibility(View.GONE);
            freeTransportsStamp(false);
        }
    }

    /**
     * Enables the button only on the change from disabled, so its fade and background are not
     * replayed on each price change; the disabled branch replays its fade on every call.
     */
    private void updateCheckoutButtonStatus() {
        if (totalPrice > 0) {
            if (!checkOutButton.isClickable()) {
                checkOutButton.setClickable(true);
                checkOutButton.setFocusable(true);
                YoYo.with(Techniques.FadeIn).duration(400).playOn(checkOutButton);
                DrawableUtils.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.check_out_button_background), checkOutButton);
            }
        } else {
            checkOutButton.setClickable(false);
            checkOutButton.setFocusable(false);
            YoYo.with(Techniques.FadeIn).duration(400).playOn(checkOutButton);
            checkOutButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.disabled_red_button));
        }
    }

    /**
     * Slides the row out; when the slide ends, removes it from the adapter and the list view, then
     * updates items and totals. The child index is the adapter position minus the first visible
     * position: position 5 with row 3 at the top is child 2, so the row is expected to be on
     * screen.
     */
    @Override
    public void removeItemFromAdapter(final int adapterPosition) {
        YoYo.with(Techniques.SlideOutLeft).duration(500).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                adapter.remove(adapter.getItem(adapterPosition));
                // Removes the row's view directly, so the gap closes before the adapter
                // notification runs.
                mListView.removeViews(adapterPosition - mListView.getFirstVisiblePosition(), 1);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                isRemovingProduct = false;

                // Call update if product was removed directly from adapter.
                if (cartItemIdToRemove != null) {
                    if (!cartNeedsUpdate) {
                        cartNeedsUpdate = true;
                    }
                    // Removes the first item with that id from the list.
                    for (int i = 0; i < items.size(); i++) {
                        if (cartItemIdToRemove.equals(items.get(i).getArticle().getId())) {
                            items.remove(i);
                            break;
                        }
                    }
                }

                // The bounce goes to the row that now fills the emptied slot when the first row
                // was removed, and to the row above it otherwise.
                if (adapter.getCount() > 0) {
                    //make bounce animation in first list item after.
                    if (adapterPosition == 0)
                        YoYo.with(Techniques.BounceInRight).duration(500).interpolate(new DecelerateInterpolator()).playOn(mListView.getChildAt(adapterPosition - mListView.getFirstVisiblePosition()));
                    else
                        YoYo.with(Techniques.BounceInRight).duration(500).interpolate(new DecelerateInterpolator()).playOn(mListView.getChildAt(adapterPosition - mListView.getFirstVisiblePosition() - 1));

                } else {
                    // The last item is gone, so remove mode ends and the empty placeholder
                    // appears.
                    hideRemoveOptions();
                    mInter.setActionBarMenuResource(0);
                    emptyCartPh.setVisibility(View.VISIBLE);
                }
                // Totals are rebuilt from the adapter's own list rather than from items.
                refreshTotalPricePanel(adapter.getCartModels());
            }
        }).interpolate(new DecelerateInterpolator()).playOn(mListView.getChildAt(adapterPosition - mListView.getFirstVisiblePosition()));
    }


    /**
     * Animates the cart being cleared: the list slides up and the adapter is emptied. Totals then
     * drop to zero, which disables checkout, and the fragment leaves remove mode and shows the
     * empty placeholder.
     */
    @Override
    public void removeCartFromAdapter() {
        YoYo.with(Techniques.SlideOutUp).duration(500).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                adapter.clearData();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        mListView.invalidateViews();
                    }
                });
                refreshTotalPricePanel(adapter.getCartModels());
                isRemovingProduct = false;
                hideRemoveOptions();
                mInter.setActionBarMenuResource(0);
                emptyCartPh.setVisibility(View.VISIBLE);
            }
        }).interpolate(new DecelerateInterpolator()).playOn(mListView);
    }

    /**
     * The cart screen takes no action on this controller callback or on the empty ones that
     * follow.
     */
    @Override
    public void onValidShipment(OrderModel response) {

    }

    @Override
    public void onValidBilling(OrderModel response) {

    }

    @Override
    public void setDeliveryMethods(ArrayList<DeliveryMethod> deliveryMethods) {

    }

    @Override
    public void setTaxInfo(String taxName, String taxNumber, String taxCountry, AddressModel data) {

    }

    @Override
    public void setAllCountries(List<CountryModel> countries) {

    }

    @Override
    public void setCheckOutData() {

    }

    @Override
    public void updateOrderToConfirmationSuccessful(OrderModel orderModel) {

    }

    @Override
    public void setSelectedArticleSizes(List<CartArticle> articles) {
        // Stores the model's variants and groups them by size for the size panel.
        allArticleSizes = articles;
        calculateSizes(articles);
    }

    @Override
    public void sizePressed(int position, CartItem item) {
        // Records which row, size and leg size are being edited before any panel opens.
        currentItemPosition = position;
        currentSelectedSize = item.getArticle().getSize();
        currentSelectedLegSize = item.getArticle().getLegSize();
        LoginResponseModel objectFromSettings = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        // Without a session, the panel opens on whatever currentSizes already holds; with one, the
        // controller fetches the model's variants first.
        if (objectFromSettings == null) {
            openSizePanel();
        } else {
            mController.getCartModelSizes(item.getArticle().getModel().getId());
        }
    }

    @Override
    public void updateTotalPrice(float difference) {
        // update the overall price and toggle text
        totalPrice += difference;
        if (totalPrice < 0.1f)
            totalPrice = 0;
        updateCheckoutButtonStatus();
        changeTotalPriceWithAnimation(totalPriceView, totalPrice);
        if (mShippingInfo != null) {
            float costsCeiling = mShippingInfo.getCostsCeiling();
            // The stamp hides whenever the new total is below the ceiling, and shows once the
            // total reaches the ceiling.
            if ((difference < 0 && totalPrice < costsCeiling) || totalPrice < costsCeiling) {
                freeTransportsStamp(false);
            } else {
                if (totalPrice >= costsCeiling)
                    freeTransportsStamp(true);
            }
        }

        // Each price change is tracked as a quantity change.
        AnalyticsHelper tracker = AnalyticsHelper.getInstance(getActivity().getApplication());
        tracker.sendEvent(getString(R.string.analytics_event_category_cart), getString(R.string.analytics_event_action_cart), getString(R.string.analytics_event_label_change_prod_qtt));
    }

    @Override
    public void updateTotalItems(int adjustItems, boolean needsUpdate) {
        // needsUpdate marks the change as one that has to reach the server; the flag is never
        // cleared here.
        totalItems += adjustItems;
        if (!cartNeedsUpdate && needsUpdate) {
            cartNeedsUpdate = true;
        }
        changeTotalItemsWithAnimation(totalItemsView, totalItems);
    }

    @Override
    public void productImageItemClick(int position) {
        // In normal mode an image tap opens the product page, but only for a model with an id and
        // a color whose id is not -1; the color id is passed as a string.
        if (!showingOptions) {
            CollectionItem model = items.get(position).getArticle().getModel();
            if (model != null && model.getColor() != null && model.getId() != null && model.getColor().getId() != -1) {
                Intent targetPage = new Intent(mActivity, DiscoverActivity.class);
                targetPage.putExtra("modelId", model.getId());
                targetPage.putExtra("colorId", "" + model.getColor().getId());
                startActivityForResult(targetPage, 0);
            }
        } else if (!isRemovingProduct) {
            // In remove mode only one removal runs at a time.
            isRemovingProduct = true;
            cartItemIdToRemove = items.get(position).getArticle().getId();
            removeItemFromAdapter(position);
            AnalyticsHelper tracker = AnalyticsHelper.getInstance(getActivity().getApplication());
            tracker.sendEvent(getString(R.string.analytics_event_category_cart), getString(R.string.analytics_event_action_cart), getString(R.string.analytics_event_label_remove_prod));
        }
    }

    @Override
    public void maxItemReached(int maxItems) {
        // maxItems both selects the plural form and fills the number in the message.
        Log.d(FRAG_TAG, "Max items amount reached with " + maxItems + " items.");
        Utils.customDialogGNG(getContext(), getString(R.string.max_items_warning_title), getResources().getQuantityString(R.plurals.max_items_warning_description, maxItems, maxItems), getString(R.string.ok), null);
    }

    private void changeTotalPriceWithAnimation(final TextView totalPriceView, float value) {
        // Shows the value with two decimals and the euro sign, after a short pulse.
        YoYo.with(Techniques.Pulse).duration(200).interpolate(new DecelerateInterpolator()).playOn(totalPriceView);
        totalPriceView.setText(String.format("%.2f", value) + " \u20ac");

    }

    private void changeTotalItemsWithAnimation(final TextView totalItemsView, int value) {
        // Same pulse as for the price, with the count followed by its plural label.
        YoYo.with(Techniques.Pulse).duration(200).interpolate(new DecelerateInterpolator()).playOn(totalItemsView);
        totalItemsView.setText(value + " " + getResources().getQuantityString(R.plurals.total_articles, value));
    }

    /**
     * Groups variants by size into a fresh map. Example: sizes M, S, M give {M: [first, third], S:
     * [second]}. The panel later orders the keys with mComparator, not by the map's string order.
     */
    private void calculateSizes(List<CartArticle> articles) {
        currentSizes = getTreeSizes();
        for (int i = 0; i < articles.size(); i++) {
            CartArticle article = articles.get(i);

            if (currentSizes.containsKey(article.getSize())) {
                ArrayList<CartArticle> cArticles = currentSizes.get(article.getSize());
                if (cArticles == null) {
                    cArticles = new ArrayList<>();
                }
                cArticles.add(article);
            } else {
                ArrayList<CartArticle> cArticles = new ArrayList<>();
                cArticles.add(article);
                currentSizes.put(article.getSize(), cArticles);
            }
        }
    }

    /**
     * Only variants of the selected size count, and they are grouped by leg size; nothing is added
     * when the first variant has no leg size. Example: selected M with variants (M,32), (M,34),
     * (L,32) gives {32: [first], 34: [second]}.
     */
    private void calculateLegSizes(List<CartArticle> articles, String selectedSize) {
        currentLegSizes = getTreeSizes();
        if (!articles.isEmpty() && articles.get(0).getLegSize() != null && !articles.get(0).getLegSize().equals("0")) {
            for (int i = 0; i < articles.size(); i++) {
                CartArticle article = articles.get(i);

                if (article.getSize().equals(selectedSize)) {
                    if (currentLegSizes.containsKey(article.getLegSize())) {
                        ArrayList<CartArticle> cArticles = currentLegSizes.get(article.getLegSize());
                        if (cArticles == null) {
                            cArticles = new ArrayList<>();
                        }
                        cArticles.add(article);
                    } else {
                        ArrayList<CartArticle> cArticles = new ArrayList<>();
                        cArticles.add(article);
                        currentLegSizes.put(article.getLegSize(), cArticles);
                    }
                }
            }
        }
    }

    /**
     * Each call returns a new empty map, so grouping never carries entries over from a previous
     * model.
     */
    private TreeMap<String, ArrayList<CartArticle>> getTreeSizes() {
        return new TreeMap<>();
    }

    /**
     * Lets the host check whether a size panel is showing.
     */
    public boolean isPanelOpen() {
        return isListOpen;
    }

    @Override
    public void openSizePanel() {
        // Installs a size adapter and the size click handler on the shared bottom list, passing
        // the current size along. The title changes only after the slide-in ends, while isListOpen
        // is set at once.
        ProductSizeItemAdapter mAdapter = new ProductSizeItemAdapter(mActivity, R.layout.article_size_item, mComparator.getSortedList(currentSizes.keySet()), currentSelectedSize);
        bottomList.setAdapter(mAdapter);
        bottomList.setOnItemClickListener(sizeItemClick);
        bottomList.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp).duration(500).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bottomList.setSelection(0); // Force init selection to top
                mActivity.setActionBarTitle(mActivity.getString(R.string.tamanhos));
            }
        }).interpolate(new DecelerateInterpolator()).playOn(bottomList);
        isListOpen = true;
    }

    public void closePanel() {
        isListOpen = false;
        // The title resets at once; the list is hidden only after its 500 ms slide-out.
        mActivity.setActionBarTitle(getResources().getString(R.string.shopping_cart));
        YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bottomList.setVisibility(View.GONE);
            }
        }).interpolate(new DecelerateInterpolator()).playOn(bottomList);
    }

    public void openLegSizePanel() {
        // Same steps as openSizePanel but for leg sizes, so later taps on the bottom list go to
        // legSizeItemClick.
        ProductSizeItemAdapter mAdapter = new ProductSizeItemAdapter(mActivity, R.layout.article_size_item, mComparator.getSortedList(currentLegSizes.keySet()), currentSelectedLegSize);
        bottomList.setAdapter(mAdapter);
        bottomList.setOnItemClickListener(legSizeItemClick);
        bottomList.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp).duration(500).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bottomList.setSelection(0); // Force init selection to top
                mActivity.setActionBarTitle(mActivity.getString(R.string.leg_sizes));
            }
        }).interpolate(new DecelerateInterpolator()).playOn(bottomList);
        isListOpen = true;
    }

    /**
     * Swaps the shipping price for the free-shipping stamp, or back. Once a swap has finished, the
     * visibility checks turn a repeated call with the same value into a no-op, so it can run on
     * every price change.
     */
    private void freeTransportsStamp(boolean show) {
        if (show && transportationStamp.getVisibility() != View.VISIBLE) {
            YoYo.with(Techniques.SlideOutLeft).duration(400).interpolate(new DecelerateInterpolator()).withListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    transportationStamp.setVisibility(View.VISIBLE);
                    transportationPrice.setVisibility(View.GONE);
                    transportationHintPanel.setVisibility(View.GONE);
                    YoYo.with(Techniques.SlideInRight).duration(300).interpolate(new DecelerateInterpolator()).playOn(transportationStamp);

                }
            }).playOn(transportationPrice);
        } else if (!show && transportationPrice.getVisibility() != View.VISIBLE) {
            YoYo.with(Techniques.SlideOutLeft).duration(400).interpolate(new DecelerateInterpolator()).withListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    transportationStamp.setVisibility(View.GONE);
                    transportationPrice.setVisibility(View.VISIBLE);
                    transportationHintPanel.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.SlideInRight).duration(300).interpolate(new DecelerateInterpolator()).playOn(transportationPrice);
                }
            }).playOn(transportationStamp);
            // Hiding the stamp also brings the hint panel back, with the grey overlay while in
            // remove mode.
            YoYo.with(Techniques.SlideInUp).duration(400).interpolate(new DecelerateInterpolator()).playOn(transportationHintPanel);
            transportationHintPanel.setVisibility(View.VISIBLE);
            if (showingOptions) {
                transportationHintGreyedOut.setVisibility(View.VISIBLE);
            } else {
                transportationHintGreyedOut.setVisibility(View.GONE);
            }
        }
    }

    public boolean isCartUpdatedBackChecked() {
        // Read by the host to tell whether the back-press dialog was answered.
        return isCartUpdatedBackChecked;
    }

    public boolean isCartNeedsUpdate() {
        // Lets the host read the dirty flag, and reset it through the setter below.
        return cartNeedsUpdate;
    }

    public void setCartNeedsUpdate(boolean cartNeedsUpdate) {
        this.cartNeedsUpdate = cartNeedsUpdate;
    }
}
