/*
 * Shows search results for product models as a grid that loads ten at a time, and a sliding bottom
 * list used for quick-buy size picking and in-store stock. Requests go through
 * SearchModelsController, and results come back through the SearchModelsControllerInterface
 * callbacks, which update paging state, the grid adapter or the bottom list. A quick-buy tap
 * fetches articles, groups them by size (and leg size when present), and slides up a size panel;
 * the final pick adds an article to the cart and closes the panel. The filter fields set by
 * setCustomContent, the paging counters and the selected-size values are shared by the callbacks.
 */
package gng.fenvenor.pt.gng.discover.search;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.DiscoverActivity;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionGenderModel;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.discover.collections.model.StockStore;
import gng.fenvenor.pt.gng.discover.collections.products.ProductSizeItemAdapter;
import gng.fenvenor.pt.gng.discover.collections.products.ProductStockItemAdapter;
import gng.fenvenor.pt.gng.discover.collections.products.widget.BrandCollectionsProductAdapter;
import gng.fenvenor.pt.gng.discover.collections.products.widget.CollectionAdapter;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Article;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Color;
import gng.fenvenor.pt.gng.discover.search.controller.SearchModelsController;
import gng.fenvenor.pt.gng.discover.search.controller.SearchModelsControllerInterface;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.main.CartSizeListener;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.utils.SizesComparator;
import gng.fenvenor.pt.gng.utils.Utils;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

public class SearchModelsGenderFragment extends BaseUIFragment implements SearchModelsControllerInterface, CartSizeListener {

    /**
     * Set in onAttach and cleared in onDetach; the asynchronous callbacks check it for null before
     * touching views.
     */
    private DiscoverActivity mActivity;
    /**
     * Offset sent with the next-page request; it grows by 10 for the first page and for each
     * non-empty further page.
     */
    private int currentOffset = 0;

    /**
     * Set while a next-page request is in flight, so repeated scroll events do not send duplicate
     * requests.
     */
    private boolean loadingNextImages = false;

    /**
     * Set once a next-page response returns an empty list; after that, scrolling stops asking for
     * more.
     */
    private boolean listFullLoaded = false;
    private RelativeLayout noItemsPh = null;

    private ActivityInterface mInter;
    private String brandId, query;
    private String seasonId;
    private CollectionGenderModel gender;
    private int position;
    /**
     * Only the value 1 is forwarded to the controller as a sales filter; any other value sends
     * null instead.
     */
    private int viewingSales = 0;
    private ObservableListView mList;

    private LayoutInflater mInflater;
    private SearchModelsController mController;
    private GridView listView;
    private List<Article> mArticles;

    private CollectionAdapter adapter;
    private AnimationAdapter animAdapter;
    private RelativeLayout mSizePanel;
    private TextView mSizeText;
    private View.OnClickListener listener;
    private SizesComparator<String> mComparator = new SizesComparator<String>();


    /**
     * Opens product details for a tapped grid item, passing the model id and the color id as a
     * string. Items with no id, no color, or color id -1 are ignored, because details need both
     * values.
     */
    private AdapterView.OnItemClickListener articlesClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, final View view, final int position, long id) {
            // The cast holds because the only adapter this fragment assigns to the grid is a
            // BrandCollectionsProductAdapter.
            final CollectionItem item = ((BrandCollectionsProductAdapter)adapter).getItem(position);
            if (item == null || item.getColor() == null || item.getId() == null || item.getColor().getId() == -1) {
                return;
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("modelId", item.getId());
                bundle.putString("colorId", "" + item.getColor().getId());
                mInter.openFragment(Globals.FRAGMENT.FRAGMENT_COLLECTIONS_PRODUCT_DETAILS.ordinal(), true, bundle);
            }
        }
    };
    /**
     * Articles of the current quick-buy model grouped by size, and then, for the chosen size, by
     * leg size. Each is rebuilt as a new TreeMap on every calculation.
     */
    private Map<String, ArrayList<Article>> sizes;
    private Map<String, ArrayList<Article>> legSizes;
    private boolean isListOpen = false;
    private ListView bottomList;
    private boolean isPendingToAddToCart = false;
    private boolean isPendingToStock = false;
    /**
     * "-" is used as the selectedSize marker for no size chosen; closePanel skips the stock check
     * when it sees it.
     */
    String[] letterSizes = {"XXS", "XS", "S", "M", "L", "XL", "XXL"};

    /**
     * Header view placed above the stock-store rows. It is kept so that it can be removed before
     * the list is reused.
     */
    private View askButtonHeaderTemplate;
    String selectedSize, selectedLegSize;

    private HashMap<Color, ArrayList<Article>> colors = new HashMap<Color, ArrayList<Article>>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_search_models_gender, container, false);
        errorLayout = mRootView.findViewById(R.id.error_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.error_network_layout);

        bottomList = (ListView)mRootView.findViewById(R.id.detailsListView);

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        errorLayout.setOnClickListener(listener);
        errorNetworkLayout.setOnClickListener(listener);
        noItemsPh = (RelativeLayout)mRootView.findViewById(R.id.discover_search_no_results_error_overlay);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.registerCartSizeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.unregisterCartSizeListener(this);
    }

    /**
     * Stores the search filters. It must be called before onActivityCreated runs setContent,
     * because the first request reads these fields.
     */
    public void setCustomContent(int wantedSales, int position, String brandId, String seasonId, CollectionGenderModel gender, String query){
        this.position = position;
        this.brandId = brandId;
        this.seasonId = seasonId;
        this.gender = gender;
        this.query = query;
        this.viewingSales = wantedSales;
    }


    /**
     * Asks for the first page of ten with the current filters. A null gender sends a null gender
     * id, so gender is not filtered.
     */
    public void updateSearchData(){
        // A new search pages from its own start.
        currentOffset = 0;
        listFullLoaded = false;
        if (viewingSales == 1){
            mController.getQueryModels(viewingSales, 10, brandId, (gender != null) ? gender.getId(): null, seasonId, query);
        } else{
            mController.getQueryModels(null, 10, brandId, (gender != null) ? gender.getId(): null, seasonId, query);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setContent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (DiscoverActivity) activity;
        mInter = (ActivityInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    private void initView() {
        mList = (ObservableListView) mRootView.findViewById(R.id.city_pager_scroll);
        showLoading();
    }


    /**
     * Creates the controller with this fragment as its callback target, wires infinite scrolling
     * on the grid, and starts the first search.
     */
    private void setContent() {
        mController = new SearchModelsController(mActivity, mInter, this);
        mActivity.updateCartItemsCount();
        listView = (GridView)mRootView.findViewById(R.id.searchListView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the end of the grid is reached
                if (firstVisibleItem + visibleItemCount >= totalItemCount-1 && totalItemCount != 0){
                    if (!listFullLoaded){
                        if (!loadingNextImages){
                            Log.e("SCROLL", "LISTENER");
                            loadingNextImages = true;
                            getNextModels();
                        }
                    }
                }
            }
        });
        updateSearchData();
    }

    @Override
    public void setModelsByBrandGenderInformation(List<CollectionItem> items) {
        if (isDetached() || mActivity == null) {
            return;
        }
        // Counts the first page even when it is empty, so the first next-page request uses offset
        // 10.
        currentOffset+=10;

        SmartLocation location = new SmartLocation.Builder(mActivity).logging(true).build();
        myLocation = location.location().getLastLocation();
        location.location().oneFix().start(locationUpdateListener);

        if(items != null && items.size() > 0){
            //creating adapter with collections item
            adapter = new BrandCollectionsProductAdapter(mActivity.getApplicationContext(), items, getQuickBuyOnClickListener());

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(articlesClick);
            noItemsPh.setVisibility(View.GONE);
        } else{
            noItemsPh.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void addNextModelsData(List<CollectionItem> items) {
        if (isDetached() || mActivity == null) {
            return;
        }
        loadingNextImages = false;
        if(items != null && items.size() > 0){
            currentOffset += 10;
            // The adapter exists here because next pages are requested only once the grid has
            // items, which means setModelsByBrandGenderInformation has already assigned it.
            adapter.appendItems(items);
        } else if (items != null && items.size() == 0){
            listFullLoaded = true;
        }
    }

    @Override
    public void incrementShoppingBagCounter() {
        mActivity.incrementShoppingBagCounter();
    }

    /**
     * The tapped view's tag carries the model id. The controller fetches that model's articles,
     * and setArticles is the callback that takes an article list and opens the size panel.
     */
    private View.OnClickListener getQuickBuyOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String modelId = (String)v.getTag();
                mController.getSizesForDefaultArticle(modelId);
            }
        };
    }

    public boolean isListPanelOpen() {
        return isListOpen;
    }

    @Override
    public void setArticles(List<Article> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        this.mArticles = items;
        calculateSizes(items);
        calculateColors();
        isPendingToAddToCart = true;
        openSizePanel();
    }

    @Override
    public void setGenders(List<CollectionGenderModel> items) {
    }

    @Override
    public void setCartSimplified(Cart cart) {
        mActivity.setShoppingBagCounter(cart.getItemsCount());
    }

    private AdapterView.OnItemClickListener sizeItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> av, View v, int position, long id) {
            ProductSizeItemAdapter adapter = (ProductSizeItemAdapter) av.getAdapter();

            selectedSize = adapter.getItem(position);

            if (mArticles.isEmpty() || mArticles.get(0).getLegSize() == null || mArticles.get(0).getLegSize().equals("0")) {

                if (isPendingToAddToCart) {
                    addItemToCart(sizes.get(selectedSize).get(0));
                }
                closePanel();
            } else {
                calculateLegSizes(mArticles, selectedSize);
                openLegSizePanel();
            }

        }
    };

    private AdapterView.OnItemClickListener legSizeItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> av, View v, int position, long id) {

            ProductSizeItemAdapter adapter = (ProductSizeItemAdapter) av.getAdapter();
            selectedLegSize = adapter.getItem(position);

            if (isPendingToAddToCart) {
                addItemToCart(legSizes.get(selectedLegSize).get(0));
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

    /**
     * Removes any stock header left from a previous stock list, fills the bottom list with sizes
     * sorted by SizesComparator, and slides it up. When the slide ends, it resets selectedSize to
     * "-" and switches the action bar to the sizes title with black tint.
     */
    public void openSizePanel() {
        if (askButtonHeaderTemplate != null) {
            bottomList.removeHeaderView(askButtonHeaderTemplate);
        }

        ProductSizeItemAdapter adapter = new ProductSizeItemAdapter(mActivity,
                R.layout.article_size_item, mComparator.getSortedList(sizes.keySet()), "-");
        bottomList.setAdapter(adapter);
        bottomList.setOnItemClickListener(sizeItemClick);
        bottomList.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp)
                .duration(500)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        selectedSize = "-";
                        bottomList.setSelection(0);

                        mActivity.setActionBarTitle(getString(R.string.tamanhos));
                        // Posting the paint to the icon's message queue runs it after pending
                        // layout work, so it is not applied before the icon's drawable is ready.
                        mActivity.getActionBarRightIcon().post(new Runnable() {
                            @Override
                            public void run() {
                                paintShoppingBag(android.graphics.Color.BLACK);
                            }
                        });

                        mActivity.setActionBarMenuColor(getResources().getColor(
                                android.R.color.black));


                    }
                })
                .interpolate(new DecelerateInterpolator())
                .playOn(bottomList);
        isListOpen = true;
    }

    /**
     * Same sliding panel, now listing the leg sizes of selectedSize. The current size is passed to
     * the adapter, and taps go to legSizeItemClick.
     */
    public void openLegSizePanel() {
        ProductSizeItemAdapter adapter = new ProductSizeItemAdapter(mActivity,
                R.layout.article_size_item, mComparator.getSortedList(legSizes.keySet()), selectedSize);
        bottomList.setAdapter(adapter);
        bottomList.setOnItemClickListener(legSizeItemClick);
        bottomList.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp)
                .duration(500)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {

                        bottomList.setSelection(0);
                        mActivity.setActionBarTitle(mActivity.getString(R.string.leg_sizes));

                    }
                })
                .interpolate(new DecelerateInterpolator())
                .playOn(bottomList);
        isListOpen = true;
    }

    /**
     * Groups articles by getSize(). For example, sizes M, S, M give {M: [a1, a3], S: [a2]}. The
     * TreeMap orders keys as strings, but the panel takes its display order from
     * mComparator.getSortedList.
     */
    private void calculateSizes(List<Article> items) {
        if (items == null) {
            return;
        }

        sizes = getTreeSizes();
        for (int i = 0; i < items.size(); i++) {
            Article item = items.get(i);

            if (sizes.containsKey(item.getSize())) {
                ArrayList<Article> articles = sizes.get(item.getSize());
                if (articles == null) {
                    articles = new ArrayList<Article>();
                }
                articles.add(item);
            } else {
                ArrayList<Article> articles = new ArrayList<Article>();
                articles.add(item);
                sizes.put(item.getSize(), articles);
            }
        }
    }

    private TreeMap<String, ArrayList<Article>> getTreeSizes() {
        return new TreeMap<String, ArrayList<Article>>();
    }

    /**
     * Starts from an empty map, so an article list without leg sizes leaves it empty. Otherwise,
     * it groups only the articles whose size equals the given size by their leg size.
     */
    private void calculateLegSizes(List<Article> items, String size) {
        legSizes = getTreeSizes();
        if (items.isEmpty() || items.get(0).getLegSize() == null || items.get(0).getLegSize().equals("0")) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            Article item = items.get(i);
            if (item.getSize().equals(size) && legSizes.containsKey(item.getLegSize())) {
                ArrayList<Article> articles = legSizes.get(item.getLegSize());
                if (articles == null) {
                    articles = new ArrayList<Article>();
                }
                articles.add(item);

            } else if (item.getSize().equals(size)) {
                ArrayList<Article> articles = new ArrayList<Article>();
                articles.add(item);
                legSizes.put(item.getLegSize(), articles);
            }
        }
    }

    /**
     * Groups the current articles by color. The colors map is a field created once and not cleared
     * here, so groups carry over between calls.
     */
    private void calculateColors() {
        if (mArticles == null){
            return;
        }
        for (int i = 0; i < mArticles.size(); i++) {
            Article item = mArticles.get(i);
            if (colors.containsKey(item.getColor())) {
                ArrayList<Article> articles = colors.get(item.getColor());
                if (articles == null) {
                    articles = new ArrayList<Article>();
                }
                articles.add(item);
            } else {
                ArrayList<Article> articles = new ArrayList<Article>();
                articles.add(item);
                colors.put(item.getColor(), articles);
            }
        }
    }

    /**
     * Restores the action bar title to the query (or an empty title), clears the pending-add flag,
     * and slides the panel down, hiding it when the slide ends. selectedSize must be non-null
     * here; when it is "-", the stock lookup is skipped.
     */
    public void closePanel() {
        isListOpen = false;
        if (this.query != null){
            this.mInter.setTitle(query);
        } else {
            this.mInter.setTitle("");
        }

        if (isPendingToAddToCart) {
            isPendingToAddToCart = false;
        }
        // Captured before the animation starts, so the listener uses the size chosen at close time
        // even if selectedSize changes during the slide.
        final boolean skipStockCheck = selectedSize.equals("-");
        YoYo.with(Techniques.SlideOutDown)
                .duration(500)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(final Animator animation) {
                        if (!skipStockCheck) {
                            if (isPendingToStock) {
                                turnScreenOverlay(true);
                            }
                        }


                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        bottomList.setVisibility(View.GONE);
                        if (!skipStockCheck) {
                            if (isPendingToStock) {
                                isPendingToStock = false;
                                checkStoreStock();
                            }
                        }
                    }
                })
                .interpolate(new DecelerateInterpolator())
                .playOn(bottomList);
    }

    /**
     * Picks the first article whose size matches selectedSize, ignoring case, and requests its
     * stores. When no article matches, or there are no articles at all, it hides the overlay and
     * shows a toast instead.
     */
    private void checkStoreStock() {

        if (mArticles.size() != 0) {
            Article returnedArticle = null;
            for (Article a : mArticles) {
                if (a.getSize().equalsIgnoreCase(selectedSize)) {
                    returnedArticle = a;
                    break;
                }
            }

            if (returnedArticle == null) {
                turnScreenOverlay(false);
                Toast.makeText(this.mActivity, getString(R.string.select_a_size), Toast.LENGTH_SHORT).show();
            } else {
                getStockShops(returnedArticle);
            }
        } else {
            turnScreenOverlay(false);
            Toast.makeText(this.mActivity, getString(R.string.no_stock_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the loading overlay while the controller fetches store stock; the result arrives in
     * setStockStoreItems or setOnStockFailure.
     */
    private void getStockShops(Article returnedArticle) {
        if ( isDetached() || mActivity == null) {
            return;
        }

        turnScreenOverlay(true);
        mController.getStock(returnedArticle);
    }

    @Override
    public void setOnStockFailure() {
        selectedSize = "-";
        turnScreenOverlay(false);
    }

    @Override
    public void setStockStoreItems(final Article articleItem, final List<StockStore> item) {
        if (isDetached() || mActivity == null) {
            return;
        }

        if (item != null && item.size() > 0) {

            if (askButtonHeaderTemplate != null) {
                bottomList.removeHeaderView(askButtonHeaderTemplate);
            }

            askButtonHeaderTemplate = mInflater.inflate(R.layout.stock_article_header, bottomList, false);
            bottomList.addHeaderView(askButtonHeaderTemplate);
            if (myLocation != null) {
                for (StockStore store : item) {
                    store.setDistance(Utils.getLocationDistance(store.getLatitude(), store.getLongitude(), myLocation.getLatitude(), myLocation.getLongitude()));
                }

                // Ascending order by distance. For example, stores at 3.2 and 1.5 are ordered 1.5,
                // then 3.2.
                Collections.sort(item, new Comparator<StockStore>() {
                    @Override
                    public int compare(StockStore lhs, StockStore rhs) {
                        if (lhs.getDistance() > rhs.getDistance()) {
                            return 1;
                        } else if (lhs.getDistance() == rhs.getDistance()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
            }

            // Refreshes myLocation and starts another fix. The sort above used the earlier value,
            // while the adapter receives the one just read.
            SmartLocation location = new SmartLocation.Builder(mActivity).logging(true).build();
            myLocation = location.location().getLastLocation();
            location.location().oneFix().start(locationUpdateListener);

            ProductStockItemAdapter adapter = new ProductStockItemAdapter(
                    mActivity,
                    R.layout.stock_article_store,
                    item, myLocation);
            bottomList.setAdapter(adapter);
            bottomList.setOnItemClickListener(null);
            bottomList.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp)
                    .duration(500)
                    .withListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            bottomList.setSelection(0);
                            mActivity.setActionBarTitle(getString(R.string.stock_em_loja));

                            mActivity.getActionBarRightIcon().setColorFilter(android.R.color.black);
                            mActivity.setActionBarMenuColor(getResources().getColor(
                                    android.R.color.black));

                        }
                    })
                    .interpolate(new DecelerateInterpolator())
                    .playOn(bottomList);
            isListOpen = true;


        } else {
            Toast.makeText(this.mActivity, getString(R.string.no_stock_available), Toast.LENGTH_SHORT).show();
        }

        selectedSize = "-";
        turnScreenOverlay(false);

    }

    /**
     * true keeps the loading view shown, and false switches back to the data view.
     */
    private void turnScreenOverlay(boolean opening) {
        showLoading();
        if(opening) {
            showLoading();
        } else{
            showData();
        }
    }

    /**
     * Adds the article with the access token from the saved "session_v2" login. Without a saved
     * session, it asks the controller for an anonymous login with the article instead.
     */
    private void addItemToCart(Article a) {

        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity,
                "session_v2",
                LoginResponseModel.class);

        if (session != null) {
            final String token = session.getAccess_token();
            mController.addItemToCart(a, token);
        } else {
            mController.anonymousLogin(a);
        }
    }

    /**
     * Keeps the latest fix, which is used for the store distances in setStockStoreItems.
     */
    private OnLocationUpdatedListener locationUpdateListener = new OnLocationUpdatedListener() {
        @Override
        public void onLocationUpdated(Location location) {
            Log.d("GNG","LOCATION: " + location);
            myLocation = location;
        }
    };

    /**
     * Null until a last known location or a fix arrives; in that case, stores are left unsorted.
     */
    private Location myLocation;

    /**
     * Tints the shopping-bag drawable with SRC_ATOP so that its shape keeps its alpha but takes
     * the given color. It does nothing when the icon or its drawable is missing.
     */
    private void paintShoppingBag(int color) {
        if (mActivity.getActionBarRightIcon() != null && mActivity.getActionBarRightIcon().getDrawable() != null) {
            mActivity.getActionBarRightIcon().getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mActivity.getActionBarRightIcon().getDrawable().invalidateSelf();
        }
    }
    @Override
    public void updateCartSizeValue(int count) {
        mActivity.setShoppingBagCounter(count);

        if (mActivity.getActionBarRightIcon() != null) {
            mActivity.getActionBarRightIcon().getDrawable().setColorFilter(android.graphics.Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Requests ten models from currentOffset with the same filters as updateSearchData. For
     * example, after the first page it asks from offset 10, and after one more non-empty page,
     * from 20.
     */
    public void getNextModels(){
        if (viewingSales == 1){
            mController.getQueryModelsNextPage(viewingSales,10, currentOffset, brandId, (gender != null) ? gender.getId() : null, seasonId, query);
        } else {
            mController.getQueryModelsNextPage(null,10, currentOffset, brandId, (gender != null) ? gender.getId() : null, seasonId, query);
        }
    }
}
