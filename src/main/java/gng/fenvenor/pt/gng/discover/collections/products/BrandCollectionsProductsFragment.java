/*
 * Shows one brand's season collection products for a gender in a paged grid, with a filter panel
 * (order, price range, colors) built from filter definitions the controller returns, and a
 * quick-buy flow where the user picks a size and, when articles have one, a leg size from a
 * sliding bottom list to add an article to the cart. Bundle arguments choose the collection and
 * whether the sales variant of each request is used. Requests go through
 * BrandCollectionsController, and results come back through the
 * BrandCollectionsControllerInterface callbacks, which check for detachment before touching views.
 * Scrolling near the grid's end requests the next page with the last applied filters. Applying
 * filters replaces the grid and stores the widget state in FilterState so the panel reopens as it
 * was applied. Calls must follow the lifecycle order: onAttach stores the activity, onCreateView
 * finds the views, and onActivityCreated reads the arguments before building the toolbar and
 * content.
 */
package gng.fenvenor.pt.gng.discover.collections.products;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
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
import gng.fenvenor.pt.gng.discover.collections.products.filter.CollectionFilterOptions;
import gng.fenvenor.pt.gng.discover.collections.products.filter.rangeseekbar.RangeSeekBar;
import gng.fenvenor.pt.gng.discover.collections.products.widget.BrandCollectionsProductAdapter;
import gng.fenvenor.pt.gng.discover.collections.products.widget.CollectionAdapter;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Article;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Color;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.main.CartSizeListener;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.utils.DebouncedOnClickListener;
import gng.fenvenor.pt.gng.utils.SizesComparator;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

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

/**
 * Fragment containing a Collection(Season) information.
 */
public class BrandCollectionsProductsFragment extends BaseUIFragment implements BrandCollectionsControllerInterface, CartSizeListener
{
    /**
     * Bundle keys read in onActivityCreated: the collection id and the sales flag are read as
     * ints, the gender as a Parcelable and the rest as strings.
     */
    public static final String COLLECTION_ID = "collectionId";
    public static final String GENDER = "gender";
    public static final String BRAND_ID = "brandId";
    public static final String SEASON_ID = "season_id";
    public static final String COLLECTION_NAME = "collectionName";
    public static final String SALES_ID = "salesId";

    /**
     * Set by casting the host in onAttach, so the host must be a DiscoverActivity and an
     * ActivityInterface or attaching throws ClassCastException; it is cleared in onDetach, which
     * is why controller callbacks check it for null before using views.
     */
    private DiscoverActivity mActivity;
    /**
     * One bottom list serves three panels in turn (sizes, leg sizes, store stock); each panel
     * swaps in its own adapter and click listener when it opens.
     */
    private ListView bottomList;
    private View noArticlesView; // placeholder for when collection items are empty

    private BrandCollectionsController mController;
    private ActivityInterface mInter;
    private CollectionAdapter adapter;
    private GridView listView;
    /**
     * Last results delivered by the controller, kept across view recreation so setContent can
     * rebuild the grid and filter panel without a new request.
     */
    private List<CollectionItem> mData;
    private List<CollectionFilter> mFilters;
    private CollectionGenderModel gender;
    private int collectionId;
    private String brandId;
    private String seasonId;

    /**
     * listFullLoaded is set when a next-page request returns nothing and stops further paging
     * until setCollectionInformation resets it; loadingNextImages blocks a second page request
     * while one is in flight.
     */
    private boolean listFullLoaded = false;
    private boolean loadingNextImages = false;
    /**
     * Filter widgets created by the parse methods; each stays null when no filter of that type was
     * received, so the request, save and restore code checks for null first.
     */
    private List<RadioButton> orderByOptions = null;
    private RangeSeekBar rangeSeekBar = null;
    private List<CheckBox> filterByColors = null;
    private LayoutInflater mInflater;
    private LinearLayout productFilters;
    private FrameLayout filterApplyButton;
    private String collectionName;
    private TextView mSizeText;
    private RelativeLayout mSizePanel;
    /**
     * A value of 1 selects the sales variant of the collection requests and of the analytics
     * screen name; any other value uses the regular requests.
     */
    private int isSalesActive = 0;

    /**
     * Holds the same LayoutInflater as mInflater, both set in onCreateView; the filter builders
     * use this one and the stock header uses mInflater.
     */
    private LayoutInflater inflater;
    /**
     * Snapshot of the filter widgets as last applied; while it is null, restoreFilters resets
     * every widget to its default instead.
     */
    private FilterState mFilterState;
    private ScrollView productFilterScrollView;
    /**
     * Filters of the latest full request, or null for the first load and retries; next-page
     * requests reuse them so paging stays within the same filtered result.
     */
    private Map<String, String> mAppliedFilters;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // mRootView and the error layouts are not declared in this class, so they are fields of
        // BaseUIFragment filled in here for its loading and error handling.
        ViewFlipper root = (ViewFlipper) inflater.inflate(
                R.layout.fragment_brand_collections_colletion, container, false);
        mRootView = root;
        this.mInflater = inflater;


        bottomList = (ListView)root.findViewById(R.id.detailsListView);
        errorLayout = root.findViewById(R.id.error_layout);
        errorLoginLayout = root.findViewById(R.id.error_login_layout);
        errorNetworkLayout = root.findViewById(R.id.error_network_layout);
        noArticlesView = root.findViewById(R.id.no_articles_placeholder);

        this.inflater = inflater;

        // Retrying from either error screen repeats the unfiltered request with progress shown;
        // requestModels stores null as the applied filters, so paging after a retry is unfiltered
        // too.
        View.OnClickListener retryClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                requestModels(null, true);

            }
        };
        errorLayout.setOnClickListener(retryClickListener);
        errorNetworkLayout.setOnClickListener(retryClickListener);
        productFilters = (LinearLayout) root.findViewById(R.id.product_filters);
        productFilterScrollView = (ScrollView) root.findViewById(R.id.product_filters_scrollview);
        filterApplyButton = (FrameLayout) root.findViewById(R.id.brand_collection_filter_apply_container);


        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null)
        {

            // A missing collection id falls back to 0 and a missing sales flag to 0, which means
            // the regular, non-sales requests.
            collectionId = bundle.getInt(COLLECTION_ID, 0);
            isSalesActive = bundle.getInt(SALES_ID);
            brandId = bundle.getString(BRAND_ID);
            seasonId = bundle.getString(SEASON_ID);
            gender = bundle.getParcelable(GENDER);
            collectionName = bundle.getString(COLLECTION_NAME);

            if(isSalesActive == 1){
                AnalyticsHelper.getInstance(getActivity().getApplication())
                        .sendScreenName(getString(R.string.analytics_view_discover_promotions_season_category,brandId,seasonId,String.valueOf(collectionId)));
            }else {
                AnalyticsHelper.getInstance(getActivity().getApplication())
                        .sendScreenName(getString(R.string.analytics_view_discover_collection_season_category,brandId,seasonId,String.valueOf(collectionId)));
            }
        }

        // initView puts collectionName in the toolbar, so it has to run after the arguments above
        // are read, and before setContent starts any request.
        initView();

        setContent();


    }
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.mActivity = (DiscoverActivity)activity;
        this.mInter = (ActivityInterface)activity;
    }



    /**
     * Grid scroll state saved in onPause and restored when setCollectionInformation installs a new
     * adapter, so a recreated view can return to where the user was.
     */
    Parcelable state;

    @Override
    public void onPause()
    {
        state = listView.onSaveInstanceState();
        // Pairs with the registration in onResume, so cart size updates reach this fragment only
        // while it is resumed.
        mActivity.unregisterCartSizeListener(this);

        super.onPause();
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
        // Controller callbacks that arrive after this point see a null activity and return early.
        mActivity = null;
    }

    private void initView()
    {
        mActivity.removeToolBarAnchor();
        mActivity.setActionBarTitle(collectionName);
        mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(),android.R.color.black));
        mActivity.setRightIconsColor(ContextCompat.getColor(getContext(),android.R.color.black));
        mActivity.setActionBarBack(true);
        mActivity.showActionBar();


    }


    private void setContent()
    {
        // A new controller is made each time the content is built, with this fragment as the
        // receiver of its callbacks.
        mController = new BrandCollectionsController(mActivity, mInter, this);
        listView = (GridView) mRootView.findViewById(R.id.collectionsListView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i)
            {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Paging trigger: with 20 items, first visible 14 and 6 visible, lastInScreen is
                // 20, which is at least 19, so the next page is requested; the zero check stops an
                // empty grid from requesting before the first load.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                if (lastInScreen >= totalItemCount - 1 && totalItemCount != 0 && !listFullLoaded && !loadingNextImages)
                {
                    loadingNextImages = true;
                    getModelsNextPage();
                }
            }

        });
        // A null mData means nothing has loaded yet; otherwise the view is being rebuilt and
        // cached results and filters are shown without a network call.
        if(mData == null)
        {
            requestModels(null, true);
        }else{
            setCollectionInformation(mData);
            setFiltersInformation(mFilters);
            showData();
        }
        // The last known location is used straight away and a single fresh fix replaces it through
        // locationUpdateListener; either may be null, in which case the stock list is not sorted
        // by distance.
        SmartLocation location = new SmartLocation.Builder(mActivity).logging(true).build();
        myLocation = location.location().getLastLocation();
        location.location().oneFix().start(locationUpdateListener);
        // Applying sends a full request with the chosen filters and no progress indicator, then
        // snapshots the widgets so that reopening the panel shows exactly what was applied.
        filterApplyButton.setOnClickListener(new DebouncedOnClickListener()
        {
            @Override
            public void onDebouncedClick(View view)
            {
                requestModels(getFiltersForRequest(), false);
                saveFilters();
            }
        });



    }

    /**
     * The filters are stored before the controller is called, which is what lets getModelsNextPage
     * repeat them for later pages.
     */
    private void requestModels(Map<String, String> filters, boolean showProgress){

        mAppliedFilters = filters;
        if(isSalesActive == 1){
            mController.getCollectionWithSalesByCollectionIdGenderAndBrand(collectionId,
                    isSalesActive,brandId,gender, seasonId,filters,showProgress);
        }else {
            mController.getCollectionByCollectionIdGenderAndBrand(collectionId,
                    brandId,gender, seasonId,filters,showProgress);
        }
    }

    /**
     * Builds form-style request parameters from the widgets; e.g. a price range of 10 to 200 with
     * thumbs left at 10 and 200 adds no price keys, thumbs at 30 and 200 add min_price 30 and
     * max_price 200, and checked colors 5 and 9 add filters[colors][0]=5 and filters[colors][1]=9.
     * With nothing chosen the map is empty.
     */
    private Map<String, String>  getFiltersForRequest(){
        // Get Filters and send to request
        Map<String, String> filters = new HashMap<>(1);

        RadioButton selectedOrderOption;
        if(orderByOptions != null){
            selectedOrderOption = getSelectedOrderBy();
            if(selectedOrderOption != null){
                Log.e("Selected Order", selectedOrderOption.getText().toString());
                // The radio button id was set from the option id in parseOrderByFilter, so option
                // ids must be valid indexes into Globals.orderKeys.
                filters.put("filters[order]", Globals.orderKeys[selectedOrderOption.getId()] );
            }
        }

        if(rangeSeekBar != null){
            Number currentMinPrice = rangeSeekBar.getSelectedMinValue();
            Number currentMaxPrice = rangeSeekBar.getSelectedMaxValue();
            // The price keys are sent only when at least one thumb has moved off its end of the
            // full range.
            if(!currentMinPrice.equals(rangeSeekBar.getAbsoluteMinValue()) ||
                    !currentMaxPrice.equals(rangeSeekBar.getAbsoluteMaxValue())){
                Log.e("Selected Range", "["+currentMinPrice+", "+currentMaxPrice+"]");
                filters.put("filters[min_price]", String.valueOf(currentMinPrice));
                filters.put("filters[max_price]", String.valueOf(currentMaxPrice));
            }
        }

        List<CheckBox> selectedColors;
        if(filterByColors != null){
            selectedColors = getSelectedFilterColors();
            if(selectedColors != null){
                int i = 0;
                for (CheckBox checkBox : selectedColors){
                    filters.put("filters[colors][" + i++  + "]" , String.valueOf(checkBox.getId()));
                    Log.e("Selected Color", "" + checkBox.getId());
                }
            }
        }


        return filters;
    }

    /**
     * Pages by offset: the next request starts at the number of items already in the grid, e.g. 40
     * after two pages of 20, with the sales flag passed as 1 or as null.
     */
    private void getModelsNextPage()
    {

        Map<String, String> filters = mAppliedFilters != null ? mAppliedFilters : new HashMap<String, String>(1);

        int currentNumItems = listView.getAdapter().getCount();
        if(isSalesActive == 1){
            mController.getCollectionModelsNextPage(filters,collectionId, isSalesActive, brandId, seasonId, gender,
                    currentNumItems);
        }else
            mController.getCollectionModelsNextPage(filters, collectionId, null, brandId, seasonId, gender,
                currentNumItems);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registers for cart size changes while visible and refreshes the counter, which may have
        // changed on another screen.
        if(mActivity != null) {

            mActivity.registerCartSizeListener(this);
            mActivity.updateCartItemsCount();

        }
    }


    /**
     * Receives a first page or a freshly filtered result; the data is cached even when detached so
     * setContent can show it later, and listFullLoaded is reset so paging starts over for the new
     * result.
     */
    @Override
    public void setCollectionInformation(List<CollectionItem> data)
    {
        listFullLoaded = false;
        mData = data;
        if(isDetached() || mActivity == null)
        {
            return;
        }
        adapter = new BrandCollectionsProductAdapter(mActivity.getApplicationContext(), data, getQuickBuyOnClickListener());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(articlesClick);
        // Restores the scroll position saved in onPause onto the new adapter.
        if(state != null)
        {
            listView.onRestoreInstanceState(state);
        }

        // With no items, showData ends the loading state so the placeholder can be seen.
        if(data == null || data.isEmpty())
        {
            showData();
            noArticlesView.setVisibility(View.VISIBLE);
        } else {
            noArticlesView.setVisibility(View.GONE);
        }
        // Filter menu only when there is more than one item
        if(data != null && data.size()> 1){
            mInter.setActionBarMenuResource(R.menu.brand_product_filter);
        }else
            mInter.setActionBarMenuResource(R.menu.details_shopping_bag_black);
    }


    /**
     * Replaces myLocation with the single fix once it arrives; stock lists use whichever location
     * is current when they open.
     */
    private OnLocationUpdatedListener locationUpdateListener = new OnLocationUpdatedListener()
    {
        @Override
        public void onLocationUpdated(Location location)
        {
            Log.d("GNG", "LOCATION: "+location);
            myLocation = location;
        }
    };

    /**
     * The definitions are cached even when detached; each one becomes a panel section through
     * parseFilter, in the order received.
     */
    @Override
    public void setFiltersInformation(List<CollectionFilter> filters)
    {
        mFilters = filters;
        if(isDetached() || mActivity == null) {
            return;
        }
        for (CollectionFilter filter:
                filters)
        {
            parseFilter(filter);
        }
    }

    @Override
    public void incrementShoppingBagCounter()
    {
        mActivity.incrementShoppingBagCounter();

    }

    @Override
    public void setCollectionsByBrandGender(List<Collection> collection)
    {
        // Not used
    }

    @Override
    public void setModelDetails(CollectionItem item)
    {
        // Not used
    }

    @Override
    public void setMyWishlists(List<Wishlist> wishlists)
    {
        // Not used
    }

    @Override
    public void wishlistCreated(Wishlist wishlist)
    {
        // Not used
    }

    @Override
    public void setModelRelatedProducts(List<CollectionItem> items)
    {
        // Not used
    }

    @Override
    public void setGenders(List<CollectionGenderModel> genders)
    {
        // Not used
    }

    @Override
    public void setSeasons(List<Season> seasons)
    {
        // Not used
    }


    /**
     * Dispatches on the filter type; types other than order, price and color add no section.
     */
    private void parseFilter(CollectionFilter filter)
    {
        if(filter.getType() == Globals.FILTER_BY_ORDER)
        {
            parseOrderByFilter(filter.getTitle(), filter.getOptions());
        }
        else if(filter.getType() == Globals.FILTER_BY_PRICE)
        {
            parsePriceFilter(filter.getTitle(), filter.getOptions());
        }
        else if(filter.getType() == Globals.FILTER_BY_COLOR)
        {
            parseColorFilter(filter.getTitle(), filter.getOptions());
        }

    }


    /**
     * Builds the color section: i counts positions in the current row and resets once it passes
     * colorCountPerRow, so positions 0 to 5 share a row; with 8 valid colors the first row gets 6
     * checkboxes and the second 2.
     */
    private void parseColorFilter(String title, List<CollectionFilterOptions> options)
    {
        filterByColors = new ArrayList<>();
        LinearLayout.LayoutParams params;
        View parent = inflater.inflate(R.layout.product_filter_by_color_item, null);
        TextView titleView = (TextView) parent.findViewById(R.id.filter_by_color_title);
        titleView.setText(title.toUpperCase());
        LinearLayout container = (LinearLayout) parent.findViewById(R.id.filter_by_color_options_container);
        int i = 0;
        LinearLayout currentRow = null;
        LinearLayout checkBoxContainer;
        int marginViewPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics());
        int colorCountPerRow = 5;
        for(CollectionFilterOptions option: options){

            if(i > colorCountPerRow ){
                i = 0;
            }
            View v = inflater.inflate(R.layout.product_filter_by_color_item_option, null);
            CheckBox item = (CheckBox) v.findViewById(R.id.product_filter_by_color_item_option);
            // Skipped options are left out before i is incremented, so they take no slot in a row
            // and are not added to filterByColors.
            if (option.getId() == -1 || option.getColor() == null ) continue;

            // The checkbox id carries the color option id, which the request, save and restore
            // code read back; the color text must be a format Color.parseColor accepts, such as
            // #RRGGBB, or it throws IllegalArgumentException.
            item.setId(option.getId());
            item.setBackgroundColor(android.graphics.Color.parseColor(option.getColor()));
            setCorrectCheckedMark(item, option.getMarkerColor());

            filterByColors.add(item);
            // The first checkbox of a row starts a new row layout, which is added to the section
            // with a 16dp bottom margin; later checkboxes join that row with weight 1.
            if (i == 0) {
                checkBoxContainer = (LinearLayout) v.findViewById(R.id.product_filter_by_color_item_option_container);
                checkBoxContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
                checkBoxContainer.setGravity(Gravity.START);
                // First element starts new row
                View rowLayout = inflater.inflate(R.layout.product_filter_by_color_checkbox_row, null);
                currentRow = (LinearLayout) rowLayout.findViewById(R.id.product_filter_color_row);
                currentRow.setWeightSum(colorCountPerRow);


                currentRow.addView(v);
                params = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, marginViewPixels);
                container.addView(rowLayout, params);

            } else {
                currentRow.addView(v, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            }

            i++;
        }

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A divider goes above every section except the first one added to the panel.
        if(productFilters.getChildCount() > 0){
            inflateRowDivider();
        }

        productFilters.addView(parent, params);
    }

    /**
     * Adds a 1dp divider with a 16dp top margin; at a density of 3 that is 3px high with a 48px
     * margin.
     */
    private void inflateRowDivider() {
        LinearLayout.LayoutParams params;
        int dividerHeightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, getResources().getDisplayMetrics());
        params = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeightPixels);
        int marginViewPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics());
        params.setMargins(0, marginViewPixels, 0, 0);
        View divider = inflater.inflate(R.layout.row_divider, null);
        productFilters.addView(divider, params);
    }

    /**
     * Reads the marker as hex RGB and chooses a white check mark when the channel sum is below
     * 256, e.g. 202020 gives 32+32+32=96 and a white mark, while 808080 gives 384 and a black one;
     * any alpha byte is masked off.
     */
    @Deprecated
    private void setCorrectCheckedMark(CheckBox item, String colorMarker)
    {
        int color = (int)Long.parseLong(colorMarker, 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        if( (r+g+b) < 256){
            item.setButtonDrawable(R.drawable.color_filter_white_button);
        }
        else{
            item.setButtonDrawable(R.drawable.color_filter_black_button);
        }
    }

    /**
     * MARKER_WHITE gets the white check mark; every other value gets the black one.
     */
    private void setCorrectCheckedMark(CheckBox item, int colorMarker)
    {
        if(colorMarker == CollectionFilterOptions.MARKER_WHITE){
            item.setButtonDrawable(R.drawable.color_filter_white_button);
        }
        else{
            item.setButtonDrawable(R.drawable.color_filter_black_button);
        }
    }


    /**
     * Only the first option's min and max are used, as the seek bar's full range; with no options
     * the section shows just its title and rangeSeekBar keeps its previous value.
     */
    private void parsePriceFilter(String title, List<CollectionFilterOptions> options)
    {
        View parent = inflater.inflate(R.layout.product_filter_by_price_item, null);
        TextView titleView = (TextView) parent.findViewById(R.id.filter_by_price_title);
        titleView.setText(title.toUpperCase());

        if(options != null && options.size() > 0)
        {
            rangeSeekBar = (RangeSeekBar) parent.findViewById(R.id.filter_by_price_seekbar);
            rangeSeekBar.setRangeValues((int)options.get(0).getMin(), (int)options.get(0).getMax());
            rangeSeekBar.setColorFilter(R.color.gngPink);
            rangeSeekBar.setTextAboveThumbsColor(android.graphics.Color.BLACK);

        }

        if(productFilters.getChildCount() > 0){
            inflateRowDivider();
        }
        productFilters.addView(parent);
    }


    /**
     * Builds the order section with two options per row: i resets once it passes 1, so 5 options
     * make rows of 2, 2 and 1.
     */
    private void parseOrderByFilter(String title, List<CollectionFilterOptions> options)
    {
        orderByOptions = new ArrayList<>();
        View parent = inflater.inflate(R.layout.product_filter_order_by_item, null);
        RadioGroup group = (RadioGroup) parent.findViewById(R.id.order_by_options_container);
        TextView titleView = (TextView) parent.findViewById(R.id.filter_order_by_title);
        titleView.setText(title.toUpperCase());
        int i = 0;
        LinearLayout currentRow = null;
        for (CollectionFilterOptions option:
                options)
        {
            if(i > 1 ){
                i = 0;

            }

            View v = inflater.inflate(R.layout.product_filter_order_by_item_option, null);

            RadioButton item = (RadioButton) v.findViewById(R.id.order_by_item_option);
            item.setText(option.getTitle().toUpperCase());
            // The option id becomes the button id, used to index Globals.orderKeys and stored as
            // FilterState.orderBy.
            item.setId(option.getId());
            // A RadioGroup only manages RadioButtons that are its direct children, and these sit
            // inside row layouts, so this listener makes the buttons exclusive by unchecking the
            // rest.
            item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if(isChecked)
                    {
                        clearOtherOrderByOptions(buttonView.getId());
                    }
                }
            });
            orderByOptions.add(item);
            if(i == 0){
                View rowLayout = inflater.inflate(R.layout.product_filter_order_by_radiobutton_row, null);
                currentRow = (LinearLayout) rowLayout.findViewById(R.id.product_filter_order_row);
                currentRow.setWeightSum(2f);


                currentRow.addView(v, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                group.addView(rowLayout, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));


            }else{
                currentRow.addView(v, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            }
            i++;
        }

        if(productFilters.getChildCount() > 0){
            inflateRowDivider();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        productFilters.addView(parent, params);
    }


    /**
     * An id of -1 unchecks every order option, which setDefaultFilters relies on; any other id
     * unchecks all options except that one. Unchecking fires the listener with false, which does
     * nothing, so no loop arises.
     */
    private void clearOtherOrderByOptions(int buttonIdChecked)
    {
        if(orderByOptions == null) return;

        if(buttonIdChecked == -1)
        {
            for(RadioButton button: orderByOptions)
            {
                button.setChecked(false);
            }
        }
        else
        {
            for(RadioButton button: orderByOptions)
            {
                if(button.getId() != buttonIdChecked)
                {
                    button.setChecked(false);
                }
            }

        }
    }

    /**
     * Returning the thumbs to the full range means getFiltersForRequest sends no price keys.
     */
    public void setOrderPriceDefault()
    {
        if(rangeSeekBar == null)
        {
            return;
        }

        rangeSeekBar.resetSelectedValues();
    }

    private void clearFilterByColorOptions()
    {
        if(filterByColors == null) return;

        for(CheckBox item: filterByColors)
        {
            item.setChecked(false);
        }
    }

    /**
     * Clears the in-flight flag; an empty or null page marks the list complete, so onScroll stops
     * asking for more.
     */
    @Override
    public void addNextCollectionInformation(List<CollectionItem> nextData)
    {
        if(isDetached() || mActivity == null) {
            return;
        }
        loadingNextImages = false;
        listFullLoaded = nextData == null || nextData.isEmpty();

        if(nextData != null && !nextData.isEmpty())
        {
            adapter.appendItems(nextData);
        }
    }


    /**
     * True while the filter panel is shown, judged by the visibility of productFilters.
     */
    public boolean isFiltersViewVisible()
    {
        return productFilters.getVisibility() ==  View.VISIBLE;
    }



    /**
     * The widgets are restored from the last applied state before the panel is shown, so changes
     * made but not applied on an earlier opening are discarded.
     */
    public void showFiltersView()
    {
        restoreFilters();
        noArticlesView.setVisibility(View.GONE);
        productFilters.setVisibility(View.VISIBLE);
        productFilterScrollView.setVisibility(View.VISIBLE);
        mInter.setActionBarMenuResource(R.menu.brand_product_filter_default);
        mActivity.setActionBarTitle(getString(R.string.filter_view_title));
        filterApplyButton.setVisibility(View.VISIBLE);
    }

    public void hideFiltersView()
    {
        // only show placeholder if there are no collection items
        noArticlesView.setVisibility(mData != null && !mData.isEmpty() ? View.GONE : View.VISIBLE );
        productFilters.setVisibility(View.GONE);
        productFilterScrollView.setVisibility(View.GONE);
        mInter.setActionBarMenuResource(R.menu.brand_product_filter);
        mActivity.setActionBarTitle(collectionName);
        filterApplyButton.setVisibility(View.GONE);
    }

    /**
     * Resets the widgets only: no request is sent and mFilterState is left unchanged.
     */
    public void setDefaultFilters()
    {
        clearOtherOrderByOptions(-1);
        setOrderPriceDefault();
        clearFilterByColorOptions();
    }

    /**
     * Returns the first checked order option or null; orderByOptions must be non-null, as the
     * callers check.
     */
    public RadioButton getSelectedOrderBy()
    {
        for(RadioButton button: orderByOptions)
        {
            if(button.isChecked())
            {
                return button;
            }
        }
        return null;
    }

    /**
     * Returns null rather than an empty list when no color is checked, and callers test for null;
     * filterByColors must be non-null.
     */
    public List<CheckBox> getSelectedFilterColors()
    {
        List<CheckBox> selected = null;
        for (CheckBox colorCheckBox:
             filterByColors)
        {
            if(colorCheckBox.isChecked())
            {
                if(selected == null) selected = new ArrayList<>();
                selected.add(colorCheckBox);
            }
        }
        return selected;
    }

    /**
     * Clears the snapshot before filling it, so anything not set stays -1 and colors stays null
     * when no color is checked.
     */
    private void saveFilters(){
        if(mFilterState == null)
            mFilterState =new FilterState();

        mFilterState.reset();
        if(rangeSeekBar != null){
            mFilterState.maxPrice = rangeSeekBar.getSelectedMaxValue();
            mFilterState.minPrice = rangeSeekBar.getSelectedMinValue();
        }
        if(orderByOptions != null){
            View viewSelected = getSelectedOrderBy();
            if(viewSelected != null){
                mFilterState.orderBy = viewSelected.getId();
            }
        }
        if(filterByColors != null){
            List<CheckBox> selectedColors = getSelectedFilterColors();
            if(selectedColors != null){
                mFilterState.colors = new ArrayList<>(selectedColors.size());
                for (CheckBox checkBox:
                        selectedColors){
                    mFilterState.colors.add(checkBox.getId());
                }
            }
        }
    }

    /**
     * With no saved order (-1) every order option ends unchecked unless an option id is -1; when
     * no colors were saved the color checkboxes keep their current state.
     */
    private void restoreFilters(){
        if(mFilterState == null){
            setDefaultFilters();
            return;
        }

        if(rangeSeekBar != null){
            rangeSeekBar.setSelectedMaxValue(mFilterState.maxPrice);
            rangeSeekBar.setSelectedMinValue(mFilterState.minPrice);
        }
        if(orderByOptions != null){
            for (RadioButton rButton:
                    orderByOptions){
                rButton.setChecked(rButton.getId() == mFilterState.orderBy);
            }
        }
        if(filterByColors != null && mFilterState.colors != null){
            for (CheckBox checkBox:
                    filterByColors){
                checkBox.setChecked(mFilterState.colors.contains(checkBox.getId()));
            }
        }
    }


    /**
     * Applied filter values, where -1 for a number and null for colors mean "not set".
     */
    private class FilterState
    {
        private int maxPrice;
        private int minPrice;
        private int orderBy;
        private ArrayList<Integer> colors;
        public FilterState(){}
        public void reset(){
            minPrice = -1; maxPrice = -1; orderBy = -1; colors = null;
        }
    }

    /**
     * Opens product details for the tapped item with its model id and color id as strings; items
     * without a color, without an id or with color id -1 are ignored.
     */
    private AdapterView.OnItemClickListener articlesClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            CollectionItem collectionItem = ((BrandCollectionsProductAdapter) adapter).getItem(i);
            // Go to product Details.
            Bundle args = new Bundle();
            if(collectionItem == null || collectionItem.getColor() == null || collectionItem.getId() == null
                    || collectionItem.getColor().getId() == -1) return;
            args.putString("modelId", collectionItem.getId());
            args.putString("colorId", ""+collectionItem.getColor().getId());

            mInter.openFragment(Globals.FRAGMENT.FRAGMENT_COLLECTIONS_PRODUCT_DETAILS.ordinal(), true, args);
        }
    };

    /**
     * The clicked view's tag must hold the model id as a String; the controller's answer arrives
     * in setArticles, which opens the size panel.
     */
    private View.OnClickListener getQuickBuyOnClickListener(){
        return new DebouncedOnClickListener(){ @Override public void onDebouncedClick(View v){
            String modelId = (String) v.getTag();
            mController.getSizesForDefaultArticle(modelId);
        }};
    }

    /**
     * Tints the toolbar's right icon; both the icon and its drawable are checked for null first.
     */
    private void paintShoppingBag(int color)
    {
        if(mActivity.getActionBarRightIcon() != null && mActivity.getActionBarRightIcon().getDrawable() != null) {
            mActivity.getActionBarRightIcon().getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mActivity.getActionBarRightIcon().getDrawable().invalidateSelf();
        }
    }

    /**** QUICK BUY INTEGRATION *****/

    //region SIZES AND ARTICLES HANDLING
    private List<Article> mArticles;
    /**
     * True while any bottom panel (sizes, leg sizes or stock) is open.
     */
    private boolean isListOpen = false;
    /**
     * sizes maps each size label to its articles and legSizes maps each leg size to the articles
     * of the chosen size; the panels show the keys in SizesComparator order, not TreeMap order.
     */
    private TreeMap<String, ArrayList<Article>> sizes;
    private TreeMap<String, ArrayList<Article>> legSizes;
    private Location myLocation;
    /**
     * isPendingToAddToCart is set by setArticles and cleared in closePanel; when isPendingToStock
     * is true and a real size is chosen, closing the panel starts a store stock lookup.
     */
    private boolean isPendingToAddToCart = false;
    private boolean isPendingToStock = false;

    private SizesComparator<String> mComparator = new SizesComparator<>();
    String[] letterSizes = {"XXS", "XS", "S", "M", "L", "XL", "XXL"};
    /**
     * The value "-" stands for "no size chosen"; the size panel and stock callbacks reset it to
     * that.
     */
    String selectedSize =""; // Set default behaviour for 'no size'
    String selectedLegSize;

    /**
     * Header shown above the stock list; it is removed before the list is reused so it neither
     * appears over the size choices nor piles up.
     */
    private View askButtonHeaderTemplate;

    //endregion


    public boolean isListPanelOpen()
    {
        return isListOpen;
    }

    /**
     * An empty or null article list is ignored, so the panel opens only when there is something to
     * buy; sizes must be grouped before openSizePanel reads them.
     */
    @Override
    public void setArticles(List<Article> articles)
    {
        if(articles != null && !articles.isEmpty()) {
            mArticles = articles;
            calculateSizes(articles);
            calculateColors();
            isPendingToAddToCart = true;
            openSizePanel();
        }
    }

    private HashMap<Color, ArrayList<Article>> colors = new HashMap<>();
    private Article modelArticle;

    @Override
    public void setCartSimplified(Cart cart)
    {
        // The cart returned by the controller sets the toolbar counter directly.
        mActivity.setShoppingBagCounter(cart.getItemsCount());
    }
    /**
     * Needs sizes from calculateSizes; after the 500 ms slide-in the selection resets to "-", and
     * the icon tint is posted to run after the icon's pending work.
     */
    public void openSizePanel()
    {
        if(askButtonHeaderTemplate != null)
        {
            bottomList.removeHeaderView(askButtonHeaderTemplate);
        }
        List<String> sizeList = mComparator.getSortedList(sizes.keySet());
        ProductSizeItemAdapter adapter = new ProductSizeItemAdapter(mActivity, R.layout.article_size_item, sizeList, "-");
        bottomList.setAdapter(adapter);
        bottomList.setOnItemClickListener(sizeItemClick);
        bottomList.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp)
                .duration(500)
                .withListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        selectedSize = "-";
                        bottomList.setSelection(0);
                        mActivity.setActionBarTitle(getString(R.string.tamanhos));
                        mActivity.getActionBarRightIcon().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                paintShoppingBag(android.graphics.Color.BLACK);
                            }
                        });
                        mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(),android.R.color.black));
                    }
                }).interpolate(new DecelerateInterpolator())
                .playOn(bottomList);
        isListOpen = true;
    }


    /**
     * The size tap uses the first article of that size; if the lookup throws, the first entry of
     * the TreeMap is used instead. Leg sizes, when present, add a second step before the cart.
     */
    private AdapterView.OnItemClickListener sizeItemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            ProductSizeItemAdapter adapter = (ProductSizeItemAdapter) adapterView.getAdapter();
            selectedSize = adapter.getItem(i);

            try
            {
                modelArticle = sizes.get(selectedSize).get(0);

            }
            catch (Exception e)
            {
                modelArticle = sizes.firstEntry().getValue().get(0);
            }

            // Only the first article decides whether the product uses leg sizes; a leg size of
            // null or "0" means it does not.
            if (!mArticles.isEmpty() && mArticles.get(0).getLegSize() != null && !mArticles.get(0).getLegSize().equals("0"))
            {
                calculateLegSizes(mArticles, selectedSize);
                openLegSizePanel();

            }
            else
            {
                if(isPendingToAddToCart) addItemToCart(modelArticle);
                closePanel();
            }
        }
    };

    /**
     * Needs legSizes computed for selectedSize, which sizeItemClick does just before calling this.
     */
    public void openLegSizePanel()
    {
        List<String> sizes = mComparator.getSortedList(legSizes.keySet());
        ProductSizeItemAdapter adapter = new ProductSizeItemAdapter(mActivity, R.layout.article_size_item, sizes, selectedSize);
        bottomList.setAdapter(adapter);
        bottomList.setOnItemClickListener(legSizeItemClick);
        bottomList.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp)
                .duration(500)
                .withListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        bottomList.setSelection(0);
                        mActivity.setActionBarTitle(mActivity.getString(R.string.leg_sizes));
                    }
                }).interpolate(new DecelerateInterpolator())
                .playOn(bottomList);
        isListOpen = true;
    }

    /**
     * Adds the first article of the tapped leg size while an add is pending, falling back to the
     * first entry of the TreeMap if the lookup throws.
     */
    private AdapterView.OnItemClickListener legSizeItemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            ProductSizeItemAdapter adapter = (ProductSizeItemAdapter) adapterView.getAdapter();
            selectedLegSize = adapter.getItem(i);
            if(isPendingToAddToCart)
            {
                // We always get the first article available
                try
                {
                    addItemToCart(legSizes.get(selectedLegSize).get(0));
                }
                catch (Exception e)
                {
                    addItemToCart(legSizes.firstEntry().getValue().get(0));
                }
            }
            closePanel();
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                }
            });
            closePanel();
        }
    };
    /**
     * Rebuilds the size groups on every call; sizes M, L, M give {L: [second], M: [first, third]}.
     */
    private void calculateSizes(List<Article> articles)
    {
        if(articles == null) return;

        sizes = getTreeSizes();
        for(int i = 0; i < articles.size(); i++)
        {
            Article currentArticle = articles.get(i);
            if(sizes.containsKey(currentArticle.getSize()))
            {
                ArrayList<Article> list = sizes.get(currentArticle.getSize());
                if(list == null) list = new ArrayList<Article>();
                list.add(currentArticle);
            }
            else
            {
                ArrayList<Article> list = new ArrayList<Article>();
                list.add(currentArticle);
                sizes.put(currentArticle.getSize(), list);
            }
        }
    }

    private TreeMap<String, ArrayList<Article>> getTreeSizes()
    {
        return new TreeMap<>();
    }

    /**
     * Groups only the articles of the chosen size by leg size; M/32, M/34 and L/32 with size M
     * give {32: [first], 34: [second]}. The map stays empty when the first article has no leg
     * size.
     */
    private void calculateLegSizes(List<Article> articles, String size)
    {
        legSizes = getTreeSizes();
        if(articles.isEmpty() || articles.get(0).getLegSize() == null || articles.get(0).getLegSize().equals("0"))
        {
            return;
        }

        for(int i = 0; i < articles.size(); i++)
        {
            Article currentArticle = articles.get(i);
            if(currentArticle.getSize().equals(size) && legSizes.containsKey(currentArticle.getLegSize()))
            {
                ArrayList<Article> list = legSizes.get(currentArticle.getLegSize());
                if(list == null) list = new ArrayList<Article>();
                list.add(currentArticle);
            }
            else if(currentArticle.getSize().equals(size))
            {
                ArrayList<Article> list = new ArrayList<Article>();
                list.add(currentArticle);
                legSizes.put(currentArticle.getLegSize(), list);
            }
        }
    }

    /**
     * Groups mArticles by color in the colors map, a field created once, so grouping depends on
     * Color's equals and hashCode.
     */
    private void calculateColors()
    {
        if(mArticles == null) return;

        for(int i = 0; i < mArticles.size(); i++)
        {
            Article currentArt = mArticles.get(i);
            if(colors.containsKey(currentArt.getColor()))
            {
                ArrayList<Article> list = colors.get(currentArt.getColor());
                if(list == null) list = new ArrayList<Article>();
                list.add(currentArt);
            }
            else
            {
                ArrayList<Article> list = new ArrayList<Article>();
                list.add(currentArt);
                colors.put(currentArt.getColor(), list);
            }
        }
    }

    /**
     * Slides the panel out over 500 ms and, if a stock check is pending, shows the overlay at the
     * start and runs the check at the end.
     */
    public void closePanel()
    {

        isListOpen = false;
        mActivity.setActionBarTitle(collectionName);
        if(isPendingToAddToCart)
        {
            isPendingToAddToCart = false;
        }
        // Captured now because the animation callbacks run 500 ms later, when selectedSize may
        // already have changed.
        final boolean skipStockCheck = selectedSize.equals("-");
        YoYo.with(Techniques.SlideOutDown)
                .duration(500)
                .withListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        if(!skipStockCheck && isPendingToStock)
                            turnScreenOverlay(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        bottomList.setVisibility(View.GONE);

                        if(!skipStockCheck && isPendingToStock)
                        {
                            isPendingToStock = false;
                            checkStoreStock();
                        }
                    }
                }).interpolate(new DecelerateInterpolator())
                .playOn(bottomList);
    }


    /**
     * Uses the first article whose size matches selectedSize ignoring case; no match gives a
     * "select a size" toast and an empty article list gives a "no stock" toast, both after
     * removing the overlay.
     */
    private void checkStoreStock()
    {
        if(mArticles.size() != 0)
        {
            Article selectedArticle = null;
            for(Article article: mArticles)
            {
                if(article.getSize().equalsIgnoreCase(selectedSize))
                {
                    selectedArticle = article;
                    break;
                }
            }
            if(selectedArticle == null)
            {
                turnScreenOverlay(false);
                Toast.makeText(mActivity, getString(R.string.select_a_size), Toast.LENGTH_SHORT).show();
                return;

            }
            getStockShops(selectedArticle);
        }
        else
        {
            turnScreenOverlay(false);
            Toast.makeText(mActivity, getString(R.string.no_stock_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the overlay, then asks the controller; the answer arrives in setStockStoreItems or
     * setOnStockFailure.
     */
    private void getStockShops(Article article)
    {
        if(isDetached() || mActivity == null) return;
        turnScreenOverlay(true);
        mController.getStock(article);
    }

    @Override
    public void setOnStockFailure()
    {
        // A failed stock lookup clears the size choice and removes the overlay.
        selectedSize = "-";
        turnScreenOverlay(false);
    }

    @Override
    public void setStockStoreItems(Article article, List<StockStore> storeItems)
    {
        // With a location, each store gets a distance and the list is ordered nearest first;
        // without one, stores keep the order received.
        if(isDetached() || mActivity == null) return;

        if(storeItems == null || storeItems.size() <= 0)
        {
            Toast.makeText(mActivity, getString(R.string.no_stock_available), Toast.LENGTH_SHORT).show();
        }
        else
        {
            if(askButtonHeaderTemplate != null)
            {
                bottomList.removeHeaderView(askButtonHeaderTemplate);
            }
            askButtonHeaderTemplate = mInflater.inflate(R.layout.stock_article_header, bottomList, false);
            bottomList.addHeaderView(askButtonHeaderTemplate);

            if(myLocation != null)
            {
                for(StockStore store:
                        storeItems)
                {


                    double distance = Utils.getLocationDistance(store.getLatitude(),
                            store.getLongitude(),
                            myLocation.getLatitude(),
                            myLocation.getLongitude());
                    store.setDistance(distance);


                }
                // Ascending distance, e.g. 3.2, 0.8 and 1.5 become 0.8, 1.5 and 3.2.
                Collections.sort(storeItems, new Comparator<StockStore>()
                {
                    @Override
                    public int compare(StockStore s1, StockStore s2)
                    {
                        if(s1.getDistance() > s2.getDistance())
                            return 1;
                        if(s1.getDistance() == s2.getDistance())
                            return 0;
                        return -1;
                    }
                });
            }

            ProductStockItemAdapter adapter  = new ProductStockItemAdapter(mActivity,
                    R.layout.stock_article_store,
                    storeItems,
                    myLocation);
            bottomList.setAdapter(adapter);
            bottomList.setOnItemClickListener(null);
            bottomList.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp)
                    .duration(500)
                    .withListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            bottomList.setSelection(0);
                            mActivity.setActionBarTitle(getString(R.string.stock_em_loja));
                            mActivity.getActionBarRightIcon().setColorFilter(android.R.color.black);
                            mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(),android.R.color.black));
                        }
                    }).interpolate(new DecelerateInterpolator())
                    .playOn(bottomList);
            isListOpen = true;
        }

        // Runs for empty and non-empty results alike, so the size choice is cleared and the
        // overlay removed in both cases.
        selectedSize = "-";
        turnScreenOverlay(false);

    }



    /**
     * BaseUIFragment's loading view serves as the overlay: true leaves the loading view showing
     * and false switches to showData.
     */
    private void turnScreenOverlay(boolean active)
    {
        showLoading();
        if(active)
        {
            showLoading();
        }
        else
        {
            showData();
        }
    }

    private void addItemToCart(Article article)
    {

        // The stored session_v2 settings entry decides the path: with a session its access token
        // is used, without one the controller logs in anonymously with the article.
        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if(session != null)
        {
            String token = session.getAccess_token();
            mController.addItemToCart(article, token);


        }
        else
        {

            // Anonymous login and then add item
            mController.anonymousLogin(article);

        }
    }



    @Override
    public void addModelToWishlist(Wishlist wishlist, WishlistModel model) {

    }

    @Override
    public void setColors(List<Color> colors) {

    }

    /**
     * Called while registered through onResume; sets the counter and tints the bag icon black when
     * the icon exists.
     */
    @Override
    public void updateCartSizeValue(int cartSize) {
        mActivity.setShoppingBagCounter(cartSize);


        if(mActivity.getActionBarRightIcon() != null) {
            mActivity.getActionBarRightIcon().getDrawable().setColorFilter(android.graphics.Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        }
    }


}
