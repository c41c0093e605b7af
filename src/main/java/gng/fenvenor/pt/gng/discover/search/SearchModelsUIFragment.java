/*
 * Shows a brand's search results as one tab per gender. onCreate reads the brand, season, query,
 * sales flag and starting tab from the fragment arguments. onCreateView builds the controller and
 * asks it for the brand's genders. The controller answers through setGenders, which installs the
 * pager adapter and selects the starting tab. updateAdapterResults later forwards a new search
 * text to the pages already built. The host activity is held from onAttach to onDetach and drives
 * the action bar and the cart counter.
 */
package gng.fenvenor.pt.gng.discover.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.DiscoverActivity;
import gng.fenvenor.pt.gng.discover.brands.BrandModel;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionGenderModel;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.discover.collections.model.StockStore;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Article;
import gng.fenvenor.pt.gng.discover.search.controller.SearchModelsController;
import gng.fenvenor.pt.gng.discover.search.controller.SearchModelsControllerInterface;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.main.CartSizeListener;
import gng.fenvenor.pt.gng.shopping.model.Cart;

import java.util.List;

public class SearchModelsUIFragment extends BaseUIFragment implements SearchModelsControllerInterface, CartSizeListener {

    /**
     * This is the argument key for the tab to open first. Bundle.getInt gives 0 when the key is
     * absent, so the first gender opens.
     */
    public static String GENDER_INDEX_TO_OPEN = "GENDER_INDEX_TO_OPEN";

    //Views
    private ViewPager viewPager;

    //Model
    private BrandModel brand;
    private String seasonId;
    private String query = "";
    private int selectedGenderIndex = 0;
    private int viewingSales = 0;

    //Adapter
    private SearchModelsGenderNavigationAdapter mPagerAdapter;

    //Controller
    private SearchModelsController mController;

    //Activity
    private ActivityInterface mInter;
    private DiscoverActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created, because getArguments() is
        // dereferenced directly. The keys "brand", "season", "query" and "sales" must match the
        // ones the creator stores.
        brand = getArguments().getParcelable("brand");
        seasonId = getArguments().getString("season");
        // A missing key yields null here and replaces the "" default, so resetActionBar checks
        // query for null.
        query = getArguments().getString("query");
        viewingSales = getArguments().getInt("sales");
        selectedGenderIndex = getArguments().getInt(GENDER_INDEX_TO_OPEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mActivity is null when the fragment is not attached. In that case the action bar and
        // cart steps are skipped.
        if(mActivity!=null){
            mActivity.hideActionBarShadow();
            // This registers for cart size callbacks and then asks for a fresh count.
            // updateCartSizeValue is empty here, so the count reaches this screen only through the
            // activity.
            mActivity.registerCartSizeListener(this);
            mActivity.updateCartItemsCount();
        }
    }

    @Override
    public void onDestroyView() {
        // The controller lives with the view. onCreateView builds a new one each time the view is
        // recreated.
        mController = null;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DiscoverActivity that also implements ActivityInterface. Otherwise
        // these casts throw ClassCastException.
        mActivity = (DiscoverActivity) activity;
        mInter = (ActivityInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        mInter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewFlipper)inflater.inflate(R.layout.fragment_search_models_list, container, false);

        errorLayout = mRootView.findViewById(R.id.error_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.error_network_layout);

        // Tapping the generic or the network error view retries the gender request. The login
        // error view gets no handler.
        View.OnClickListener onclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(brand != null)
                    mController.getGendersByBrand(brand.getId());
            }
        };
        errorLayout.setOnClickListener(onclick);
        errorNetworkLayout.setOnClickListener(onclick);

        viewPager = (ViewPager)mRootView.findViewById(R.id.search_models_pager);
        TabLayout tabLayout = (TabLayout) mRootView.findViewById(R.id.search_models_tabs);
        // Tab titles come from the adapter's getPageTitle, which is each gender's name.
        tabLayout.setupWithViewPager(viewPager);

        // This must run after onAttach, since the controller receives mActivity and mInter.
        mController = new SearchModelsController(mActivity, mInter, this);

        mInter.setActionBarMenuResource(R.menu.discover_search_shopping_bag);

        // The brand name is required because it is upper-cased into the search hint. Without a
        // brand or a name, no request is made and the error state shows at once.
        if(brand == null || brand.getName() == null){
            showErrorData();
        }else {
            mController.getGendersByBrand(brand.getId());
            mInter.setSearchViewHint(getResources().getString(R.string.discover_search_item_hint, brand.getName().toUpperCase()));
        }

        return mRootView;
    }

    @Override
    public void setGenders(List<CollectionGenderModel> genders) {
        // The gender response arrives asynchronously and may come after the fragment has left its
        // activity.
        if(isDetached() || mActivity == null)
            return;

        if(genders != null){
            // The adapter is built only once, from the first non-null list. Later calls reattach
            // that same adapter and its original gender list.
            if(mPagerAdapter == null)
                mPagerAdapter = new SearchModelsGenderNavigationAdapter(getChildFragmentManager(), genders, brand.getId(), seasonId, query, viewingSales);
            viewPager.setAdapter(mPagerAdapter);
            resetActionBar();
            // The index comes from GENDER_INDEX_TO_OPEN. For example, 1 opens the second gender
            // tab.
            viewPager.setCurrentItem(selectedGenderIndex);
        }
    }

    /**
     * This screen consumes only the gender list. The paging, article, stock and cart callbacks are
     * left empty.
     */
    @Override
    public void addNextModelsData(List<CollectionItem> items) {

    }

    @Override
    public void setModelsByBrandGenderInformation(List<CollectionItem> results) {
    }

    @Override
    public void setArticles(List<Article> data) {

    }

    @Override
    public void incrementShoppingBagCounter() {
        mActivity.incrementShoppingBagCounter();
    }

    @Override
    public void updateCartSizeValue(int size) {

    }

    @Override
    public void setStockStoreItems(Article article, List<StockStore> data) {

    }

    @Override
    public void setOnStockFailure() {

    }

    /**
     * The title shows the current query, or empty text when the argument held none. This is
     * followed by a transparent bar with black menu and icons, plus a back arrow.
     */
    private void resetActionBar() {
        if (isDetached() || mActivity == null)
            return;
        if(query!=null){
            mInter.setTitle(query);
        }else{
            mInter.setTitle("");
        }
        mActivity.addToolBarAnchor();
        mActivity.setActionBarColor(getResources().getColor(android.R.color.transparent));
        mActivity.setActionBarBack(true);
        mActivity.setActionBarMenuColor(getResources().getColor(android.R.color.black));
        mActivity.setRightIconsColor(getResources().getColor(android.R.color.black));
    }

    /**
     * Before the genders arrive there is no adapter, and the new text is dropped. Otherwise the
     * title and every cached page switch to it.
     */
    public void updateAdapterResults(String searchValue) {
        if(mPagerAdapter!=null) {
            mInter.setTitle(searchValue);
            mPagerAdapter.updateResults(searchValue);
        }
    }

    @Override
    public void setCartSimplified(Cart data) {

    }
}
