/*
 * Shows one product model's detail screen: a vertical photo pager with page dots, a sliding-up
 * panel with name, brand, price, info texts and related models, and one bottom list reused for
 * colors, sizes, leg sizes and in-store stock. Data arrives asynchronously:
 * BrandCollectionsController is called with ids and answers through the
 * BrandCollectionsControllerInterface callbacks here, such as setModelDetails, setArticles,
 * setColors, setStockStoreItems and the wishlist callbacks. The arguments must be read in
 * onActivityCreated before setContent starts the first model request. The flags
 * isPendingToAddToCart and isPendingToStock carry the user's intent across the size panel, so that
 * closePanel knows whether the chosen size leads to a cart add or to a stock lookup. mActivity is
 * cleared in onDetach, which is why several callbacks return early when it is null.
 */
package gng.fenvenor.pt.gng.discover.collections.products;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Media;
import gng.fenvenor.pt.gng.database.Share;
import gng.fenvenor.pt.gng.database.Wishlist;
import gng.fenvenor.pt.gng.discover.DiscoverActivity;
import gng.fenvenor.pt.gng.discover.collections.controller.BrandCollectionsController;
import gng.fenvenor.pt.gng.discover.collections.controller.BrandCollectionsControllerInterface;
import gng.fenvenor.pt.gng.discover.collections.model.Collection;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionGenderModel;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.discover.collections.model.Season;
import gng.fenvenor.pt.gng.discover.collections.model.StockStore;
import gng.fenvenor.pt.gng.discover.collections.model.WishlistModel;
import gng.fenvenor.pt.gng.discover.collections.products.filter.CollectionFilter;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Article;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Color;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.main.CartSizeListener;
import gng.fenvenor.pt.gng.profile.wishlist.WishlistUpdateEvent;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.utils.DebouncedOnClickListener;
import gng.fenvenor.pt.gng.utils.OffsetItemDecoration;
import gng.fenvenor.pt.gng.utils.OttoBus;
import gng.fenvenor.pt.gng.utils.ParallaxPagerTransformer;
import gng.fenvenor.pt.gng.utils.SizesComparator;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPShareUtils;

/**
 * Show the collections product view.
 */
public class BrandCollectionsProductDetailsFragment extends BaseUIFragment implements BrandCollectionsControllerInterface, ViewPager.OnPageChangeListener, CartSizeListener, BrandCollectionsProductDetailsWishlistAdapter.OnWishlistClickedListener {

    ///////////////////////// CONSTANTS /////////////////////////

    public static final String MODEL_ID = "modelId";
    /**
     * Argument keys read in onActivityCreated and written again when a related model is opened;
     * both values are strings, the color id being the decimal text of the color's numeric id.
     */
    public static final String COLOR_ID = "colorId";

    ///////////////////////// FIELDS/CONTROLS ///////////////////

    private CollectionItem model = null;
    /**
     * Articles of the current model, each carrying a size and possibly a leg size, as last
     * delivered to setArticles; it stays null until that first delivery.
     */
    private List<Article> articles;
    private BrandCollectionsController mController;
    /**
     * Size label to the articles having that size, rebuilt by calculateSizes. Null means not
     * loaded yet, which makes getAndOpenSizePanel and checkStoreStock request sizes instead of
     * using them. The TreeMap keeps keys in natural String order, so firstEntry is the smallest
     * label, for example "L" before "M".
     */
    private TreeMap<String, ArrayList<Article>> sizes = null;
    /**
     * Leg size to articles, holding only the articles whose size equals the size picked in the
     * size panel; rebuilt by calculateLegSizes on each size choice.
     */
    private TreeMap<String, ArrayList<Article>> legSizes = null;
    /**
     * Null until setColors delivers a list; setModelDetails clears it so a newly loaded model
     * fetches its own colors.
     */
    private ArrayList<Color> colors = null;
    /**
     * Orders size keys for display in the size and leg-size panels, instead of the TreeMap's plain
     * string order.
     */
    private SizesComparator<String> mComparator = new SizesComparator<>();
    /**
     * True while the bottom list or the wishlist panel is shown; onResume reads it through
     * isListPanelOpen to choose the action bar colors.
     */
    private boolean isListOpen = false;
    private String modelId;
    private String colorId;
    private Color selectedColor;
    /**
     * The text "-" is used as the marker for no chosen size; it is set when the size panel
     * finishes opening, after a cart add, and after each stock lookup or stock failure.
     */
    private String selectedSize;
    private String selectedLegSize;

    //Controls

    private VerticalViewPager mViewPager;
    private TextView mProductName;
    private TextView mBrandName;
    private TextView mProductPrice;
    private TextView mProductOldPrice;
    private TextView mSizeText;
    private ImageView mColor;
    private ListView bottomList;
    private View panelComposition;
    private View panelCares;
    private View panelShipRefund;
    private RelativeLayout emptyProductImagePh;

    private TextView infoPanelArticleReference;
    private TextView infoPanelArticleComposition;
    private TextView infoPanelArticleDescription;
    private TextView infoPanelArticleCares;
    private TextView infoPanelArticleShipRefunds;

    private BaseActivity mActivity;
    private ActivityInterface mInter;

    //Next screen/panel navigation vars
    private int pageIndex = 0;
    /**
     * Set when stock is requested without a chosen size, so that closePanel runs checkStoreStock
     * once a size has been picked.
     */
    private boolean isPendingToStock = false;

    private SlidingUpPanelLayout slidingUpPanelLayout;

    //Related products
    private TextView relatedArticlesTitle = null;
    private View noRelatedWhiteSpace = null;
    private RecyclerView mRelatedProductsList;
    private OffsetItemDecoration mRelatedItemsDecorator;
    /**
     * Cached related models; setModelDetails reuses them instead of asking the controller again,
     * and colorItemClick clears them before switching to a different model id.
     */
    private List<CollectionItem> relatedProducts = null;

    //Wishlists
    private LinearLayout wishlistPanel;
    private RecyclerView wishlist;
    private OffsetItemDecoration mWishlistItemsDecorator;
    private TextView wishlistSaveButton;
    private LinearLayout wishlistListContentPanel;
    private EditText wishlistCreateNewEditText;

    //Slide pagination
    private LinearLayout paginationContent;
    /**
     * One dot view per media item, created by loadPagination and indexed by page position.
     */
    private ImageView[] pagePoints;

    //Inflater
    private LayoutInflater mInflater;
    /**
     * Header shown above the stock list with name, size and color; it is removed before the bottom
     * list is reused for sizes or colors so it does not stay on top of them.
     */
    private View askButtonHeaderTemplate;

    //Bottom buttons
    private LinearLayout mSaveButton;
    private LinearLayout mStockButton;
    private LinearLayout mShareButton;
    private FrameLayout mAddToBagButton;

    //Location
    private Location myLocation;

    //////////////////////// LISTENERS //////////////////////////

    private View.OnClickListener addToBagClick = new DebouncedOnClickListener() {
        @Override
        public void onDebouncedClick(View view) {

            // The flag makes sizeItemClick or legSizeItemClick add the chosen article to the cart;
            // closePanel clears it again afterwards.
            isPendingToAddToCart = true;
            getAndOpenSizePanel();
        }
    };

    private View.OnClickListener shareButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // model is set here because this listener is attached only at the end of
            // setModelDetails. A prepared Share from the model is preferred; otherwise subject and
            // body are built from the model's name and description.
            Share share = model.getShare();

            if (share != null) {
                TPShareUtils.shareNative(mActivity, getString(R.string.share), share.getTitle(), share.getShareContent());
                AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_share), getString(R.string.analytics_event_action_share_model), share.getTitle());
            } else {
                TPShareUtils.shareNative(mActivity, getString(R.string.share), getString(R.string.share_model_subject, model.getName()), getString(R.string.share_model_body, model.getDescription()));
                AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(getString(R.string.analytics_event_category_share), getString(R.string.analytics_event_action_share_model), model.getName());
            }
        }
    };

    private View.OnClickListener colorPanelClick = new DebouncedOnClickListener() {
        @Override
        public void onDebouncedClick(View view) {

            // Colors are fetched lazily on the first tap; setColors stores them and opens the
            // panel when they arrive.
            if (colors == null)
                mController.getModelColorsByModelId(modelId);
            else
                openColorPanel();
        }
    };

    /**
     * True between an add-to-bag tap and the next closePanel call.
     */
    private boolean isPendingToAddToCart = false;
    private AdapterView.OnItemClickListener sizeItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The article added to the cart is the first one of the chosen size. If that lookup
            // throws, for example because the label has no entry, the first article of the
            // smallest size key is used instead.
            Article defaultArticle;
            ProductSizeItemAdapter adapter = (ProductSizeItemAdapter) adapterView.getAdapter();
            selectedSize = adapter.getItem(i);

            try {
                defaultArticle = sizes.get(selectedSize).get(0);
            } catch (Exception e) {
                defaultArticle = sizes.firstEntry().getValue().get(0);
            }

            // Whether leg sizes apply is decided from the first article only: a non-null leg size
            // other than "0" sends the user on to the leg-size panel, and the cart add then
            // happens in legSizeItemClick.
            if (articles != null && !articles.isEmpty() && articles.get(0).getLegSize() != null && !articles.get(0).getLegSize().equals("0")) {
                calculateLegSizes(articles, selectedSize);
                openLegSizePanel();
            } else {
                // Without leg sizes the choice is final; the label shows the size in upper case,
                // for example "m" as "M".
                mSizeText.setText(selectedSize.toUpperCase(Locale.US));
                if (isPendingToAddToCart) {
                    addItemToCart(defaultArticle);
                }
                // closePanel also starts the pending stock check when isPendingToStock is set and
                // a real size was chosen.
                closePanel();
            }
        }
    };

    private AdapterView.OnItemClickListener legSizeItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            ProductSizeItemAdapter adapter = (ProductSizeItemAdapter) adapterView.getAdapter();
            selectedLegSize = adapter.getItem(i);
            // The label joins both choices, for example size "m" and leg size "32" become "M-32".
            mSizeText.setText(selectedSize.toUpperCase(Locale.US) + "-" + selectedLegSize.toUpperCase(Locale.US));
            if (isPendingToAddToCart) {
                //Adding to cart, should work always --
                try {
                    // Adds the first article of the chosen leg size, falling back to the first
                    // article of the smallest leg-size key when the lookup throws.
                    addItemToCart(legSizes.get(selectedLegSize).get(0));
                } catch (Exception e) {
                    addItemToCart(legSizes.firstEntry().getValue().get(0));
                }
            }
            closePanel();

            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                }
            });
            closePanel();
        }
    };

    private AdapterView.OnItemClickListener colorItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            ProductColorItemAdapter adapter = (ProductColorItemAdapter) adapterView.getAdapter();
            selectedColor = adapter.getItem(i);
            // getModelColor returns 0 when there is no usable hex value, and the swatch then shows
            // the no-color placeholder image instead of a fill.
            int color = getModelColor(selectedColor);

            if (color != 0) {
                mColor.setImageResource(0);
                mColor.setBackgroundColor(color);
            } else {
                mColor.setBackgroundColor(0);
                mColor.setImageResource(R.drawable.placeholder_no_color);
            }

            closePanel();

            //Update model if color changed
            CollectionItem modelWithNewColor = selectedColor.getModel();
            // A color entry may point to another model record; when its id differs from the
            // current one the whole screen reloads for that model, with related products cleared
            // so they are fetched for the new id.
            if (modelWithNewColor != null && !TextUtils.equals(modelId, modelWithNewColor.getId())) {
                relatedProducts = null;
                setModelDetails(modelWithNewColor);
            }

        }
    };
    private View.OnClickListener storeButtonClick = new DebouncedOnClickListener() {
        @Override
        public void onDebouncedClick(View view) {

            // With neither a color nor a size there is nothing to look up. Without a concrete size
            // the size panel opens first with isPendingToStock set; otherwise the lookup starts at
            // once.
            if (selectedColor == null && selectedSize == null) {
                Toast.makeText(mActivity, getString(R.string.no_stock_available), Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(selectedSize) || selectedSize.equalsIgnoreCase("-")) {
                    isPendingToStock = true;
                    getAndOpenSizePanel();
                } else {
                    checkStoreStock();
                }
            }
        }
    };
    private View.OnClickListener wishlistSaveClick = new DebouncedOnClickListener() {
        @Override
        public void onDebouncedClick(View view) {

            // The first selected wishlist wins; onWishlistItemClicked keeps at most one selected.
            BrandCollectionsProductDetailsWishlistAdapter adapter = (BrandCollectionsProductDetailsWishlistAdapter) wishlist.getAdapter();
            List<Wishlist> items = adapter.getItems();
            Wishlist selected = null;
            if (items != null && !items.isEmpty()) {
                for (Wishlist wish : items) {
                    if (wish.isSelected()) {
                        selected = wish;
                        break;
                    }
                }
            }

            // The saved session is read from settings under the "session_v2" key, and a user
            // object is required before any wishlist call is made.
            LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

            if (selected != null) {
                if (session != null && session.getUser() != null) {
                    String auth = session.getAccess_token();
                    mController.addModelToWishlist(selected, modelId, colorId, auth);
                } else
                    Toast.makeText(mActivity, getString(R.string.profile_username_no_login), Toast.LENGTH_SHORT).show();

            } else if (selected == null && !TextUtils.isEmpty(wishlistCreateNewEditText.getText())) {

                // With no wishlist selected but a typed name, a new wishlist is created;
                // wishlistCreated then adds this model to it.
                if (session != null && session.getUser() != null) {
                    String auth = session.getAccess_token();
                    mController.createNewWishlist(wishlistCreateNewEditText.getText().toString(), auth);
                } else
                    Toast.makeText(mActivity, getString(R.string.profile_username_no_login), Toast.LENGTH_SHORT).show();
            } else {
                // Neither a selection nor a typed name: the user is asked to pick one.
                Toast.makeText(mActivity, getString(R.string.wish_list_select_one), Toast.LENGTH_SHORT).show();
            }
        }
    };
    private View.OnClickListener saveButtonClick = new DebouncedOnClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

            if (session != null && session.getUser() != null) {
                String auth = session.getAccess_token();
                // Only fetches the user's wishlists; the panel itself is opened later by
                // setMyWishlists when the answer arrives.
                mController.getMyWishlists(auth);
            } else
                Toast.makeText(mActivity, getString(R.string.store_no_login), Toast.LENGTH_SHORT).show();
        }
    };

    private OnLocationUpdatedListener locationUpdateListener = new OnLocationUpdatedListener() {
        @Override
        public void onLocationUpdated(Location location) {
            Log.d("GNG", "LOCATION: " + location);
            // Keeps the latest fix so setStockStoreItems can compute the distance to each store.
            myLocation = location;
        }
    };

    /////////////////////// INNER OVERRIDES /////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is a ViewFlipper kept in the base class field mRootView; the error layouts are
        // looked up here for the base class's loading and error states.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_brand_collections_product_details, container, false);
        mInflater = inflater;
        errorLayout = mRootView.findViewById(R.id.error_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.error_network_layout);
        emptyProductImagePh = (RelativeLayout) mRootView.findViewById(R.id.product_details_no_image_placeholder);

        // Retry action for the error screens: hides the action bar and requests the model again,
        // the same way setContent does on first load.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.hideActionBar();
                mController.getModelByModelId(modelId, colorId);
            }
        };

        errorLayout.setOnClickListener(listener);
        errorNetworkLayout.setOnClickListener(listener);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must be read before initView and setContent, because setContent requests the
        // model by these ids.
        Bundle extras = getArguments();

        if (extras != null) {

            modelId = extras.getString(MODEL_ID);
            colorId = extras.getString(COLOR_ID);
        }


        initView();
        setContent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Measures the price panel and uses its height as the collapsed height of the sliding
        // panel, so only that panel shows over the photos.
        View v = mRootView.findViewById(R.id.brand_collections_product_panel);
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        slidingUpPanelLayout.setPanelHeight(v.getMeasuredHeight());
        slidingUpPanelLayout.setParalaxOffset(getResources().getDimensionPixelOffset(R.dimen.collection_products_related_products_list_height));
        mInter.setActionBarMenuResource(R.menu.details_shopping_bag_black);
        paintShoppingBag(ContextCompat.getColor(getContext(), android.R.color.white));

        // Collapsed with no list open means the photo is behind the action bar, so it is made
        // transparent with white icons; otherwise it gets the primary color with black icons and a
        // shadow.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED && !isListPanelOpen()) {
            mActivity.setActionBarColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.white));
            mActivity.hideActionBarShadow();
        } else {
            mActivity.setActionBarColor(ContextCompat.getColor(getContext(), R.color.primary));
            mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.black));
            paintShoppingBag(ContextCompat.getColor(getContext(), android.R.color.black));
            mActivity.showActionBarShadow();
        }

        if (mActivity != null)
            mActivity.updateCartItemsCount();
    }

    /**
     * Tints the action bar's right icon by applying SRC_ATOP, which replaces its colors and keeps
     * its shape; invalidateSelf forces a redraw. It does nothing when detached or when there is no
     * icon or drawable.
     */
    private void paintShoppingBag(int color) {
        if (mActivity == null) return;
        if (mActivity.getActionBarRightIcon() != null && mActivity.getActionBarRightIcon().getDrawable() != null) {
            mActivity.getActionBarRightIcon().getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mActivity.getActionBarRightIcon().getDrawable().invalidateSelf();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity that also implements ActivityInterface, or these casts
        // throw. Registering makes cart size changes arrive in updateCartSizeValue.
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;
        mActivity.registerCartSizeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops the location request started in setContent so the listener does not run after
        // detach; mActivity is then nulled, which the callbacks check.
        SmartLocation.with(mActivity).location().stop();

        //Stop listen for cart updates
        mActivity.unregisterCartSizeListener(this);
        mActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (wishlist != null && mRelatedItemsDecorator != null)
            wishlist.removeItemDecoration(mRelatedItemsDecorator);

        if (mRelatedProductsList != null && mWishlistItemsDecorator != null)
            mRelatedProductsList.removeItemDecoration(mWishlistItemsDecorator);
    }

    ////////////////////// INNER METHODS ////////////////////////

    private void initView() {
        // The title stays empty while the panel is collapsed; panels set their own titles and
        // closePanel clears them again.
        mActivity.removeToolBarAnchor();
        mActivity.setActionBarTitle("");
        mActivity.setActionBarBack(true);

        mViewPager = (VerticalViewPager) mRootView.findViewById(R.id.brand_collections_product_viewpager);

        mProductName = (TextView) mRootView.findViewById(R.id.brand_collections_product_panel_article_name);

        mBrandName = (TextView) mRootView.findViewById(R.id.model_cart_panel_brand_name);
        mProductPrice = (TextView) mRootView.findViewById(R.id.brand_collections_product_panel_article_price);
        mProductOldPrice = (TextView) mRootView.findViewById(R.id.brand_collections_product_panel_article_old_price);
        // Adds strike-through to the old price shown next to a sale price.
        mProductOldPrice.setPaintFlags(mProductOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        mSizeText = (TextView) mRootView.findViewById(R.id.brand_collections_item_size_text);

        mColor = (ImageView) mRootView.findViewById(R.id.brand_collections_item_color_panel);

        LinearLayout relatedTitlePanel = (LinearLayout) mRootView.findViewById(R.id.brand_collections_related_articles_panel);
        mRelatedProductsList = (RecyclerView) mRootView.findViewById(R.id.brand_collections_related_articles_list);

        mSaveButton = (LinearLayout) mRootView.findViewById(R.id.brand_collections_bottom_panel_save);
        mStockButton = (LinearLayout) mRootView.findViewById(R.id.brand_collections_bottom_panel_stock);
        mShareButton = (LinearLayout) mRootView.findViewById(R.id.brand_collections_bottom_panel_share);
        mAddToBagButton = (FrameLayout) mRootView.findViewById(R.id.collection_product_bottom_button);

        bottomList = (ListView) mRootView.findViewById(R.id.detailsListView);
        infoPanelArticleReference = (TextView) mRootView.findViewById(R.id.info_panel_article_ref);
        infoPanelArticleComposition = (TextView) mRootView.findViewById(R.id.info_panel_article_composition_text);
        infoPanelArticleDescription = (TextView) mRootView.findViewById(R.id.info_panel_article_description_text);
        infoPanelArticleCares = (TextView) mRootView.findViewById(R.id.info_panel_article_cares_text);
        infoPanelArticleShipRefunds = (TextView) mRootView.findViewById(R.id.info_panel_article_ship_refund_text);


        slidingUpPanelLayout = (SlidingUpPanelLayout) mRootView.findViewById(R.id.sliding_layout);

        panelComposition = (View) mRootView.findViewById(R.id.panel_composition);
        panelCares = (View) mRootView.findViewById(R.id.panel_cares);
        panelShipRefund = (View) mRootView.findViewById(R.id.panel_ship_refund);

        //Wishlists
        wishlistPanel = (LinearLayout) mRootView.findViewById(R.id.whishlist_panel);
        wishlist = (RecyclerView) mRootView.findViewById(R.id.whishlist_list);
        wishlistSaveButton = (TextView) mRootView.findViewById(R.id.whishlist_save);
        wishlistListContentPanel = (LinearLayout) mRootView.findViewById(R.id.whishlist_list_panel);
        wishlistCreateNewEditText = (EditText) mRootView.findViewById(R.id.whishlist_create_new_edit_text);
        // The keyboard's done action creates the wishlist straight away with the typed name;
        // returning true consumes that action, and other actions return false to keep the default
        // handling.
        wishlistCreateNewEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    LoginResponseModel loginModel = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

                    String auth = loginModel.getAccess_token();
                    mController.createNewWishlist(wishlistCreateNewEditText.getText().toString(), auth);
                    return true;
                }

                return false;
            }
        });

        //Related products
        relatedArticlesTitle = (TextView) mRootView.findViewById(R.id.related_articles_list_title);
        noRelatedWhiteSpace = (View) mRootView.findViewById(R.id.no_related_white_space);

        paginationContent = (LinearLayout) mRootView.findViewById(R.id.scrollViewContent);

        // A top margin equal to the action bar height keeps the related-articles title below the
        // action bar that overlays the screen.
        SlidingUpPanelLayout.LayoutParams relatedTitleTextLP = (SlidingUpPanelLayout.LayoutParams) relatedTitlePanel.getLayoutParams();
        if (this.getResources().getBoolean(R.bool.isPreM))
            relatedTitleTextLP.setMargins(0, mActivity.getActionBarSize(), 0, 0);
        else
            relatedTitleTextLP.setMargins(0, mActivity.getActionBarSize(), 0, 0);

        relatedTitlePanel.setLayoutParams(relatedTitleTextLP);

        slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded. The action bar
                // background takes that fraction as its alpha, and the icon and menu color come
                // from Utils.blendColors between primary and accent at the same offset, so at 0.5
                // the bar is half-opaque primary.
                int back = ContextCompat.getColor(getContext(), R.color.primary);
                int color = ScrollUtils.getColorWithAlpha(slideOffset, back);
                mActivity.setActionBarColor(color);
                int mAlpha = Utils.blendColors(back, ContextCompat.getColor(getContext(), R.color.colorAccent), slideOffset);

                if (mActivity.getActionBarRightIcon() != null)
                    paintShoppingBag(mAlpha);

                // Past 60 percent of the slide the action bar is shown; below that only its shadow
                // is hidden.
                if (slideOffset >= 0.60f) {
                    mActivity.showActionBar();
                } else {
                    mActivity.hideActionBarShadow();
                }

                mActivity.setActionBarMenuColor(mAlpha);
                mActivity.setActionBarShadowAlpha(slideOffset);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                Log.e("COLLAPSED", "LISTENER");
            }

            @Override
            public void onPanelExpanded(View panel) {
                Log.e("EXPANDED", "LISTENER");
            }
        });

        // Related models scroll horizontally, with spacing taken from a dimension resource by the
        // decoration.
        mRelatedProductsList.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRelatedProductsList.setLayoutManager(mLayoutManager);

        mRelatedItemsDecorator = new OffsetItemDecoration(getContext(), R.dimen.collection_product_related_products_divider_size);
        mRelatedProductsList.addItemDecoration(mRelatedItemsDecorator);


        // Wishlists use the same horizontal layout, with their own spacing dimension.
        wishlist.setHasFixedSize(true);

        LinearLayoutManager wishlistLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        wishlist.setLayoutManager(wishlistLayoutManager);

        mWishlistItemsDecorator = new OffsetItemDecoration(getContext(), R.dimen.collection_product_wishlist_divider_size);
        wishlist.addItemDecoration(mWishlistItemsDecorator);
    }

    private void setContent() {
        // The controller is created here with this fragment as its callback target; every listener
        // and retry action depends on it existing.
        mController = new BrandCollectionsController(mActivity, mInter, this);

        // The last known location gives an immediate value, and a single fix request refines it
        // later through locationUpdateListener.
        SmartLocation smartLocation = new SmartLocation.Builder(mActivity).logging(true).build();
        myLocation = smartLocation.location().getLastLocation();
        smartLocation.location().oneFix().start(locationUpdateListener);

        // model is null on first creation and requested by id; it survives when only the view is
        // recreated, in which case the screen is filled directly from it.
        if (model == null) {
            mActivity.hideActionBar();
            mController.getModelByModelId(modelId, colorId);
        } else {
            setModelDetails(model);
            showData();
        }
    }

    @Override
    public void setModelDetails(CollectionItem modelToLoad) {

        // Drops results that arrive after detach or without a model.
        if (isDetached() || mActivity == null || modelToLoad == null) return;

        if (mActivity instanceof DiscoverActivity)
            ((DiscoverActivity) mActivity).checkCount();

        // The action bar is hidden while the model loads, so it is brought back here; its shadow
        // is shown only when the panel is not collapsed.
        if (!mActivity.isActionBarVisible()) {
            mActivity.showActionBarWithAnimation();

            if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                mActivity.hideActionBarShadow();
            } else {
                mActivity.showActionBarShadow();
            }
        }

        // The ids are taken from the loaded model so later requests for colors, sizes and
        // wishlists target it; colorId keeps its previous value when the model has no color.
        this.model = modelToLoad;
        modelId = modelToLoad.getId();
        if (modelToLoad.getColor() != null)
            colorId = String.valueOf(modelToLoad.getColor().getId());

        if (relatedProducts == null)
            mController.getModelRelatedProdcuts(modelId);
        else
            setModelRelatedProducts(relatedProducts);

        // Clears colors and sizes so the panels cannot show the previous model's choices, then
        // requests this model's sizes again.
        colors = null;
        sizes = null;
        mController.getSizesForDefaultArticle(modelId);

        mProductName.setText(modelToLoad.getName());

        if (modelToLoad.getBrand() != null && Utils.isStringValid(modelToLoad.getBrand().getName())) {
            mBrandName.setText(modelToLoad.getBrand().getName());
        } else {
            mBrandName.setText("");
        }

        // A sale price above 0 becomes the main price with the regular one struck through; for
        // example sale 29.9 and price 49.9 show "29.90 €" over a struck "49.90 €".
        if (modelToLoad.getSalePrice() > 0) {
            mProductPrice.setText(formatPrice(modelToLoad.getSalePrice()));
            mProductOldPrice.setText(formatPrice(modelToLoad.getPrice()));
            mProductOldPrice.setVisibility(View.VISIBLE);
        } else {
            mProductPrice.setText(formatPrice(modelToLoad.getPrice()));
            mProductOldPrice.setVisibility(View.GONE);
        }

        //Color
        Color meta = modelToLoad.getColor();
        int color = getModelColor(meta);

        if (color != 0) {
            mColor.setImageResource(0);
            mColor.setBackgroundColor(color);
        } else {
            mColor.setBackgroundColor(0);
            mColor.setImageResource(R.drawable.placeholder_no_color);
        }

        this.selectedColor = meta;

        List<Media> medias = modelToLoad.getMedia();
        // Dots are built only for more than one image; with no media the pager is emptied, the
        // dots are cleared and the no-image placeholder is shown.
        if (medias != null) {
            BrandCollectionsProductDetailsPhotoAlbumPagerAdapter productDetailsPhotoAlbumPagerAdapter = new BrandCollectionsProductDetailsPhotoAlbumPagerAdapter(mActivity, medias);
            mViewPager.setAdapter(productDetailsPhotoAlbumPagerAdapter);
            mViewPager.setPageTransformer(true, new ParallaxPagerTransformer(R.id.product_details_item_image));

            if (medias.size() > 1)
                loadPagination();
            emptyProductImagePh.setVisibility(View.GONE);
        } else {
            mViewPager.setAdapter(null);
            paginationContent.removeAllViews();
            emptyProductImagePh.setVisibility(View.VISIBLE);

        }

        //INFO PANEL
        infoPanelArticleReference.setText(getString(R.string.ref_id, modelToLoad.getRef()));
        infoPanelArticleComposition.setText(!TextUtils.isEmpty(modelToLoad.getComposition()) ? modelToLoad.getComposition() : "-");

        if (!TextUtils.isEmpty(modelToLoad.getDescription()))
            infoPanelArticleDescription.setText(modelToLoad.getDescription());

        else
            panelComposition.setVisibility(View.GONE);

        // The cares and shipping/refund sections are hidden when their text is empty.
        if (!TextUtils.isEmpty(modelToLoad.getCares()))
            infoPanelArticleCares.setText(modelToLoad.getCares());
        else {
            panelCares.setVisibility(View.GONE);

        }

        if (!TextUtils.isEmpty(modelToLoad.getShippmentsAndRefunds()))
            infoPanelArticleShipRefunds.setText(modelToLoad.getShippmentsAndRefunds());
        else
            panelShipRefund.setVisibility(View.GONE);


        //Handle click listeners -- Color, stock, save, share
        mColor.setOnClickListener(colorPanelClick);
        // Listeners are attached only after a model is loaded, so the handlers that read model
        // never run before it is set.
        mStockButton.setOnClickListener(storeButtonClick);
        mSaveButton.setOnClickListener(saveButtonClick);
        mShareButton.setOnClickListener(shareButtonClick);
        mAddToBagButton.setOnClickListener(addToBagClick);
    }

    /**
     * Formats with two decimals in the default locale, so 19.9 becomes "19.90 €" or "19,90 €"
     * depending on the device settings.
     */
    private String formatPrice(float price) {
        return String.format("%.02f €", price);
    }

    /**
     * Returns 0 for a null color, an empty hex or one that parseColor rejects. Because 0 is also
     * fully transparent black, a hex of "#00000000" leads to the placeholder as well.
     */
    private int getModelColor(Color meta) {

        if (meta == null || TextUtils.isEmpty(meta.getHex()))
            return 0;

        try {
            return android.graphics.Color.parseColor(meta.getHex());
        } catch (IllegalArgumentException e) {
            return 0;

        }
    }

    private void loadPagination() {

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        paginationContent.removeAllViews();

        final LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.topMargin = (int) mActivity.getResources().getDimension(R.dimen.paginagion_margin);
        containerParams.bottomMargin = (int) mActivity.getResources().getDimension(R.dimen.paginagion_margin);
        // Two density-independent pixels on each side of every dot; at density 3 that is 6 pixels.
        int margin = (int) (2 * metrics.density);

        pagePoints = new ImageView[model.getMedia().size()];
        // Starts from the pager's current item so the lit dot matches the photo on screen.
        pageIndex = mViewPager.getCurrentItem();

        for (int a = 0; a < model.getMedia().size(); a++) {

            pagePoints[a] = new ImageView(mActivity);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            pagePoints[a].setLayoutParams(params);

            if (mViewPager != null && a == mViewPager.getCurrentItem())
                pagePoints[a].setImageResource(R.drawable.page_control_on);
            else
                pagePoints[a].setImageResource(R.drawable.page_control_off);

            paginationContent.addView(pagePoints[a], containerParams);
        }
        // Page changes are routed to onPageSelected and then to onPageChange, which is registered
        // only here once the dots exist.
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * Opens the size panel when sizes are known; otherwise it only requests them, and setArticles
     * as written just rebuilds the maps without opening the panel.
     */
    private void getAndOpenSizePanel() {

        if (sizes == null) {
            mController.getSizesForDefaultArticle(modelId);
        } else {
            openSizePanel();
        }
    }

    private void openColorPanel() {

        // Removes the stock header so it does not stay above the color rows.
        if (askButtonHeaderTemplate != null)
            bottomList.removeHeaderView(askButtonHeaderTemplate);

        // The current color is passed in so the adapter can mark it.
        ProductColorItemAdapter mProductColorItemAdapter = new ProductColorItemAdapter(getActivity(), R.layout.article_color_item, colors, selectedColor);

        bottomList.setAdapter(mProductColorItemAdapter);
        bottomList.setOnItemClickListener(colorItemClick);
        bottomList.setVisibility(View.VISIBLE);

        // The title, the black icon tint and the analytics event are applied once the slide-in
        // animation has finished.
        YoYo.with(Techniques.SlideInUp).duration(500).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bottomList.setSelection(0);
                if (mActivity != null)
                    mActivity.setActionBarTitle(getString(R.string.cores));
                paintShoppingBag(ContextCompat.getColor(getContext(), android.R.color.black));

                if (mActivity != null)
                    mActivity.setActionBarMenuColor(getResources().getColor(android.R.color.black));

                if (model != null && model.getBrand() != null)
                    AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(model.getBrand().getName(), getString(R.string.analytics_event_action_models), getString(R.string.analytics_event_label_see_more_colors));

            }
        }).interpolate(new DecelerateInterpolator()).playOn(bottomList);
        isListOpen = true;
    }

    public void openLegSizePanel() {
        // Relies on legSizes having been built by calculateLegSizes for selectedSize; the keys are
        // sorted by mComparator and the chosen size is passed to the adapter.
        ProductSizeItemAdapter productSizesAdapter = new ProductSizeItemAdapter(mActivity, R.layout.article_size_item, mComparator.getSortedList(legSizes.keySet()), selectedSize);
        bottomList.setAdapter(productSizesAdapter);
        bottomList.setOnItemClickListener(legSizeItemClick);
        bottomList.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp).duration(500).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bottomList.setSelection(0);
                mActivity.setActionBarTitle(mActivity.getString(R.string.leg_sizes));
            }
        }).interpolate(new DecelerateInterpolator()).playOn(bottomList);
        isListOpen = true;
    }

    @Override
    public void showLoading() {
        // Loading also hides the shopping bag counter; the cast requires the host to be a
        // DiscoverActivity.
        super.showLoading();
        ((DiscoverActivity) mActivity).showShoppingBagCounter(false);
    }

    private void addItemToCart(Article articleToAdd) {

        // The loading state stays until incrementShoppingBagCounter calls showData after the
        // controller reports success.
        showLoading();

        LoginResponseModel loginModel = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        if (loginModel != null) {
            String auth = loginModel.getAccess_token();
            mController.addItemToCart(articleToAdd, auth);

        } else {
            // Without a saved session the controller logs in anonymously, with the article passed
            // along for that call.
            mController.anonymousLogin(articleToAdd);

        }

        if (model != null && model.getBrand() != null)
            AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(model.getBrand().getName(), getString(R.string.analytics_event_action_models), getString(R.string.analytics_event_label_add_to_cart));
    }

    @Deprecated
    private void addItemToCart(Article articleToAdd, String size, Color color) {

        LoginResponseModel loginModel = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        if (loginModel != null) {
            String auth = loginModel.getAccess_token();
            mController.addItemToCart(articleToAdd, auth);
        }
    }

    @Override
    public void incrementShoppingBagCounter() {
        // Only a DiscoverActivity host gets the increment; showData ends the loading state started
        // by addItemToCart.
        if (mActivity instanceof DiscoverActivity) {
            ((DiscoverActivity) mActivity).incrementShoppingBagCounter();
            showData();
        }
    }

    @Override
    public void addNextCollectionInformation(List<CollectionItem> items) {

    }

    @Override
    public void setModelRelatedProducts(List<CollectionItem> models) {

        if (isDetached() || mActivity == null) return;
        // The list is cached even when empty, so setModelDetails reuses it for the same model.
        // Null or empty hides the title and list and shows a blank spacer instead.
        this.relatedProducts = models;

        if (models != null && models.size() > 0) {
            BrandCollectionsProductDetailsRelatedArticlesAdapter mCollectionsAdapter = new BrandCollectionsProductDetailsRelatedArticlesAdapter(models, getRelatedProductItemClickListener());
            mRelatedProductsList.setAdapter(mCollectionsAdapter);
            YoYo.with(Techniques.Landing).duration(750).interpolate(new DecelerateInterpolator()).playOn(mRelatedProductsList);

        } else {
            relatedArticlesTitle.setVisibility(View.GONE);
            mRelatedProductsList.setVisibility(View.GONE);
            noRelatedWhiteSpace.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWishlistItemClicked(Wishlist wishlist, int position) {

        BrandCollectionsProductDetailsWishlistAdapter adapter = (BrandCollectionsProductDetailsWishlistAdapter) this.wishlist.getAdapter();
        // Single selection: every wishlist is cleared before the tapped one is marked, and the
        // create-new field is slid away.
        for (Wishlist item : adapter.getItems())
            item.setSelected(false);

        wishlist.setSelected(true);
        adapter.notifyDataSetChanged();

        YoYo.with(Techniques.SlideOutDown)
                .duration(500)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        wishlistCreateNewEditText.setVisibility(View.GONE);
                    }
                })
                .interpolate(new DecelerateInterpolator())
                .playOn(wishlistCreateNewEditText);
    }

    @Override
    public void onCreateNewWishlistItemClicked() {

        // Returns early when the field is already shown, so the animation is not replayed.
        if (wishlistCreateNewEditText.getVisibility() == View.VISIBLE) return;

        //set visible
        wishlistCreateNewEditText.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(wishlistCreateNewEditText);

        BrandCollectionsProductDetailsWishlistAdapter adapter = (BrandCollectionsProductDetailsWishlistAdapter) this.wishlist.getAdapter();

        List<Wishlist> items = adapter.getItems();
        // Typing a new name and picking an existing wishlist exclude each other, so all selections
        // are cleared.
        if (items != null && !items.isEmpty()) {
            for (Wishlist item : items) {
                item.setSelected(false);
            }
        }

        adapter.notifyDataSetChanged();

    }

    @Override
    public void setMyWishlists(List<Wishlist> wishlists) {

        if (isDetached() || mActivity == null) return;


        // A fresh adapter is built for each answer, and the create-new field is reset to hidden
        // and empty.
        BrandCollectionsProductDetailsWishlistAdapter adapter = new BrandCollectionsProductDetailsWishlistAdapter(wishlists, this);
        wishlist.setAdapter(adapter);

        wishlistListContentPanel.setVisibility(View.VISIBLE);
        wishlistCreateNewEditText.setVisibility(View.GONE);
        wishlistCreateNewEditText.setText("");
        wishlistPanel.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.SlideInUp).duration(500).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mActivity.setActionBarTitle(getString(R.string.save));
                paintShoppingBag(ContextCompat.getColor(getContext(), android.R.color.black));
                mActivity.setActionBarMenuColor(getResources().getColor(android.R.color.black));
                if (model != null && model.getBrand() != null)
                    AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(model.getBrand().getName(), getString(R.string.analytics_event_action_models), getString(R.string.analytics_event_label_add_wishlist));

            }
        }).interpolate(new DecelerateInterpolator()).playOn(wishlistPanel);
        isListOpen = true;
        // The save listener is set only while the panel is open; closePanel removes it again.
        wishlistSaveButton.setOnClickListener(wishlistSaveClick);
    }

    @Override
    public void addModelToWishlist(Wishlist wishlist, WishlistModel model) {
        if (!isDetached() && mActivity != null) {
            Toast.makeText(mActivity, getString(R.string.wishlist_model_added, wishlist.getTitle()), Toast.LENGTH_SHORT).show();
            closePanel();
            // Posts the update on the OttoBus so subscribers of WishlistUpdateEvent learn about
            // the change.
            OttoBus.getInstance().post(new WishlistUpdateEvent(wishlist));
        }
    }

    @Override
    public void wishlistCreated(Wishlist wishlist) {

        // Second step of creating a wishlist from wishlistSaveClick: once created, the current
        // model and color are added to it.
        if (isDetached() || mActivity == null || wishlist == null) return;

        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if (session != null) {
            String auth = session.getAccess_token();
            mController.addModelToWishlist(wishlist, modelId, colorId, auth);
        }
    }

    @Override
    public void setCollectionInformation(List<CollectionItem> models) {
        //Not used here...
    }

    @Override
    public void setCollectionsByBrandGender(List<Collection> collections) {

    }

    @Override
    public void setGenders(List<CollectionGenderModel> genders) {

    }

    @Override
    public void setFiltersInformation(List<CollectionFilter> collectionFilters) {

    }

    @Override
    public void setSeasons(List<Season> seasons) {

    }

    private BrandCollectionsProductDetailsRelatedArticlesAdapter.OnRelatedArticleClickedListener getRelatedProductItemClickListener() {

        return new BrandCollectionsProductDetailsRelatedArticlesAdapter.OnRelatedArticleClickedListener() {
            @Override
            public void onRelatedArticleClickedListener(CollectionItem model, int position) {
                Bundle modelInformation = new Bundle();

                // A related model needs an id and a color whose id is not -1, because both go into
                // the arguments of the new details screen.
                if (model == null || model.getColor() == null || model.getId() == null || model.getColor().getId() == -1)
                    return;

                modelInformation.putString(MODEL_ID, model.getId());
                modelInformation.putString(COLOR_ID, model.getColor().getId() + "");

                // Opens this details fragment again for the tapped model through the host's
                // openFragment.
                mInter.openFragment(Globals.FRAGMENT.FRAGMENT_COLLECTIONS_PRODUCT_DETAILS.ordinal(), true, modelInformation);

            }
        };
    }

    @Override
    public void updateCartSizeValue(int size) {
        ((DiscoverActivity) mActivity).setShoppingBagCounter(size);

    }

    @Override
    public void setCartSimplified(Cart cart) {

    }

    @Override
    public void setArticles(List<Article> articles) {
        // Only rebuilds the size maps from the delivered articles.
        calculateSizes(articles);
    }

    @Override
    public void setColors(List<Color> colors) {

        // The list is copied into a new ArrayList before the color panel opens; nothing happens
        // when the fragment is no longer added.
        if (colors == null || !isAdded()) return;
        this.colors = new ArrayList<>(colors);
        openColorPanel();

    }

    private void checkStoreStock() {

        // Without sizes there is nothing to match, so sizes are requested first.
        if (sizes == null) {
            getAndOpenSizePanel();
            return;
        }

        if (articles.size() == 0) {
            turnScreenOverlay(false);
            Toast.makeText(mActivity, getString(R.string.no_stock_available), Toast.LENGTH_SHORT).show();
            return;
        }

        Article sized = null;

        // Sizes are compared ignoring case, so a selected "m" matches an article sized "M"; the
        // first match is used.
        for (Article s : articles) {
            if (s.getSize().equalsIgnoreCase(selectedSize)) {
                sized = s;
                break;
            }
        }

        // No article has the chosen size, for example when selectedSize is still "-".
        if (sized == null) {
            turnScreenOverlay(false);
            Toast.makeText(mActivity, getString(R.string.select_a_size), Toast.LENGTH_SHORT).show();
            return;
        }

        if (model != null && model.getBrand() != null)
            AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(model.getBrand().getName(), getString(R.string.analytics_event_action_models), getString(R.string.analytics_event_label_stock));

        // Starts the lookup; setStockStoreItems or setOnStockFailure ends it.
        getStockShops(sized);
    }

    public boolean isListPanelOpen() {
        return isListOpen;
    }

    public void closePanel() {
        isListOpen = false;
        final View targetView;

        // Whichever panel is open is the one slid out: the bottom list when visible, otherwise the
        // wishlist panel.
        if (bottomList.getVisibility() == View.VISIBLE)
            targetView = bottomList;
        else
            targetView = wishlistPanel;

        mActivity.setActionBarTitle("");
        // After a cart add the size is reset to "-", which also disables the stock check computed
        // just below.
        if (isPendingToAddToCart) {
            selectedSize = "-";
            isPendingToAddToCart = false;
        }

        // The wishlist save action only works while its panel is open.
        wishlistSaveButton.setOnClickListener(null);

        // Captured before the animation because selectedSize may change before the animation ends.
        final boolean skipStockCheck = (selectedSize != null && selectedSize.equals("-"));

        YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The overlay goes on at the start so the pending stock lookup shows progress
                // straight away.
                if (!skipStockCheck && isPendingToStock)
                    turnScreenOverlay(true);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the wishlist panel's inner parts so it opens in its default state next
                // time.
                targetView.setVisibility(View.GONE);
                wishlistListContentPanel.setVisibility(View.VISIBLE);
                wishlistCreateNewEditText.setVisibility(View.GONE);
                // The pending stock check runs only after the panel is gone and is cleared first
                // so it runs once.
                if (!skipStockCheck && isPendingToStock) {
                    isPendingToStock = false;
                    checkStoreStock();
                }
            }
        }).interpolate(new DecelerateInterpolator()).playOn(targetView);

        // The action bar colors go back to transparent with white icons over the photo, or to
        // primary with black icons when the panel is up.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mActivity.setActionBarColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            paintShoppingBag(ContextCompat.getColor(getContext(), android.R.color.white));
            mActivity.setActionBarMenuColor(getResources().getColor(android.R.color.white));

        } else {
            mActivity.setActionBarColor(ContextCompat.getColor(getContext(), R.color.primary));
            paintShoppingBag(ContextCompat.getColor(getContext(), android.R.color.black));
            mActivity.setActionBarMenuColor(getResources().getColor(android.R.color.black));
        }
    }

    @Override
    public void setOnStockFailure() {
        // Resets the size marker so the next stock tap opens the size panel again, and leaves the
        // loading state.
        selectedSize = "-";
        turnScreenOverlay(false);
    }

    @Override
    public void setStockStoreItems(Article article, List<StockStore> items) {

        if (isDetached() || mActivity == null) return;
        // An empty or null result shows a no-stock message; the size is still reset below.
        if (items == null || items.size() <= 0) {
            Toast.makeText(mActivity, getString(R.string.no_stock_available), Toast.LENGTH_SHORT).show();
        } else {

            // Any previous header is replaced by one built for this article.
            if (askButtonHeaderTemplate != null)
                bottomList.removeHeaderView(askButtonHeaderTemplate);

            askButtonHeaderTemplate = mInflater.inflate(R.layout.stock_article_header, bottomList, false);

            TextView nameHeader = (TextView) askButtonHeaderTemplate.findViewById(R.id.stock_article_header_article_name);
            TextView sizeHeader = (TextView) askButtonHeaderTemplate.findViewById(R.id.stock_article_header_stock_text);
            ImageView color = (ImageView) askButtonHeaderTemplate.findViewById(R.id.stock_article_header_color_panel);


            nameHeader.setText(model.getName());
            sizeHeader.setText(article.getSize());
            int modelColor = getModelColor(article.getColor());

            if (modelColor != 0) {
                color.setImageResource(0);
                color.setBackgroundColor(modelColor);
            } else {
                color.setBackgroundColor(0);
                color.setImageResource(R.drawable.placeholder_no_color);
            }

            // Added as non-selectable, so tapping the header does nothing.
            bottomList.addHeaderView(askButtonHeaderTemplate, null, false);

            // With a known location each store gets its distance and the list is sorted nearest
            // first; without one the order is kept as received.
            if (myLocation != null) {
                for (StockStore store : items) {
                    store.setDistance(Utils.getLocationDistance(store.getLatitude(), store.getLongitude(), myLocation.getLatitude(), myLocation.getLongitude()));
                }

                Collections.sort(items, new Comparator<StockStore>() {
                    @Override
                    public int compare(StockStore store1, StockStore store2) {
                        if (store1.getDistance() > store2.getDistance())
                            return 1;
                        else if (store1.getDistance() == store2.getDistance())
                            return 0;
                        else // 1 < 2
                            return -1;
                    }
                });
            }

            ProductStockItemAdapter productStockAdapter = new ProductStockItemAdapter(mActivity, R.layout.stock_article_store, items, myLocation);
            bottomList.setAdapter(productStockAdapter);
            // Store rows have no click action.
            bottomList.setOnItemClickListener(null);
            bottomList.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.SlideInUp).duration(500).withListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomList.setSelection(0);
                    mActivity.setActionBarTitle(getString(R.string.stock_em_loja));
                    mActivity.getActionBarRightIcon().post(new Runnable() {
                        @Override
                        public void run() {
                            paintShoppingBag(ContextCompat.getColor(getContext(), android.R.color.black));

                        }
                    });
                    mActivity.setActionBarMenuColor(getResources().getColor(android.R.color.black));
                }
            }).interpolate(new DecelerateInterpolator()).playOn(bottomList);

            isListOpen = true;
        }

        // Each lookup ends with the size marker reset, so the next stock request asks for a size
        // again.
        selectedSize = "-";
        turnScreenOverlay(false);
    }

    private void getStockShops(Article article) {

        if (isDetached() || mActivity == null) return;

        turnScreenOverlay(true);
        mController.getStock(article);
    }

    private void turnScreenOverlay(boolean on) {
        // With true the loading state stays shown while a request runs; with false it ends on the
        // data view.
        showLoading();
        if (on)
            showLoading();
        else
            showData();
    }

    /**
     * Groups articles by size. For example sizes M, M, L give {L: [third], M: [first, second]}.
     */
    private void calculateSizes(List<Article> articles) {

        if (articles == null) return;

        this.articles = articles;

        sizes = getTreeSizes();

        for (int a = 0; a < articles.size(); a++) {

            Article current = articles.get(a);

            // Each stored value is a list created below, so the list fetched here is the map's own
            // and adding to it updates the map in place.
            if (sizes.containsKey(current.getSize())) {
                ArrayList<Article> temp = sizes.get(current.getSize());
                if (temp == null)
                    temp = new ArrayList<>();
                temp.add(current);
            } else {
                ArrayList<Article> temp = new ArrayList<>();
                temp.add(current);
                sizes.put(current.getSize(), temp);
            }
        }
    }

    private void calculateLegSizes(List<Article> articles, String size) {
        // The map is always reset, and stays empty when the first article has no leg size or the
        // leg size "0".
        legSizes = getTreeSizes();

        if (articles.isEmpty() || articles.get(0).getLegSize() == null || articles.get(0).getLegSize().equals("0")) {
            return;
        }

        for (int a = 0; a < articles.size(); a++) {

            Article current = articles.get(a);
            // Only articles whose size equals the given one exactly, including case, are grouped.
            // For example (M,30), (M,32), (L,30) with size M give {30: [first], 32: [second]}.
            if (current.getSize().equals(size)==false) continue;
            if (legSizes.containsKey(current.getLegSize()) && current.getSize().equals(size)) {
                ArrayList<Article> temp = legSizes.get(current.getLegSize());
                if (temp == null)
                    temp = new ArrayList<>();
                temp.add(current);
            } else if (current.getSize().equals(size)) {
                ArrayList<Article> temp = new ArrayList<>();
                temp.add(current);
                legSizes.put(current.getLegSize(), temp);
            }
        }
    }

    private TreeMap<String, ArrayList<Article>> getTreeSizes() {
        return new TreeMap<>();
    }

    public void openSizePanel() {

        if (askButtonHeaderTemplate != null)
            bottomList.removeHeaderView(askButtonHeaderTemplate);

        // The previous choice is passed to the adapter before it is reset.
        ProductSizeItemAdapter productSizesAdapter = new ProductSizeItemAdapter(mActivity, R.layout.article_size_item, mComparator.getSortedList(sizes.keySet()), selectedSize);
        bottomList.setAdapter(productSizesAdapter);
        bottomList.setOnItemClickListener(sizeItemClick);
        bottomList.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp).duration(500).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the panel is shown the size marker is reset to "-", so a size counts as
                // chosen only after a row is tapped.
                selectedSize = "-";
                bottomList.setSelection(0);
                mActivity.setActionBarTitle(getString(R.string.tamanhos));
                mActivity.getActionBarRightIcon().post(new Runnable() {
                    @Override
                    public void run() {
                        paintShoppingBag(ContextCompat.getColor(getContext(), android.R.color.black));

                    }
                });
                mActivity.setActionBarMenuColor(getResources().getColor(android.R.color.black));
            }
        }).interpolate(new DecelerateInterpolator()).playOn(bottomList);
        isListOpen = true;
    }

    @Override
    public void onPageSelected(int position) {
        onPageChange(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public void openInfo() {

    }

    /**
     * Tapping the same page does nothing; otherwise the old dot goes off and the new one lights.
     * pagePoints must cover the page index, which holds because this listener is set only after
     * loadPagination builds one dot per media item.
     */
    public void onPageChange(int page) {
        if (pageIndex == page) return;
        pagePoints[pageIndex].setImageResource(R.drawable.page_control_off);
        pageIndex = page;
        pagePoints[pageIndex].setImageResource(R.drawable.page_control_on);
    }
}
