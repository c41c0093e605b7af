/*
 * Shows the collections of one brand for one gender inside a pager page, and opens a product list
 * when a collection is tapped. Once the activity is created, the fragment builds a
 * BrandCollectionsController and asks it for the collections, passing the brand, the gender id,
 * the current season and the sales flag. The controller answers through
 * setCollectionsByBrandGender, which fills the list. Brand, season, gender and sales flag live in
 * fields shared by the request, the retry listener and the tap handler. They are written to the
 * saved state under the same keys the tap handler puts in the product-list bundle.
 */
package gng.fenvenor.pt.gng.discover.collections;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Wishlist;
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
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.shopping.model.Cart;

import java.util.List;

/**
 * One page of the gender pager. It shows the collections of one brand for one gender and opens the
 * product list of a tapped collection. Its data comes through setCustomContent, which must be
 * called before the fragment is first shown, and is kept in the saved state afterwards.
 */
public class BrandCollectionGenderFragment extends BaseUIFragment implements
        BrandCollectionsControllerInterface {

    private   BaseActivity             mActivity;
    private   BrandCollectionsController mController;
    private   ActivityInterface                                     mInter;
    private   CollectionGenderModel        gender;
    private   ObservableListView           mList;
    private   String                       brandId;
    private   String                       seasonId;

    /**
     * Sales flag: only the value 1 is forwarded to the controller; any other value, such as the
     * default 0, makes the request pass null instead.
     */
    private int isSalesActiveAndShowing = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_brand_collections_gender,
                                                   container, false);
        errorLayout = mRootView.findViewById(R.id.error_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.error_network_layout);
        // Retry handler for the error views; it repeats the request made in setContent and reads
        // the season again, so a season changed in the parent is used. It relies on mController,
        // which is only created in onActivityCreated, after this view exists.
        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSalesActiveAndShowing == 1) {
                    mController.getBrandCollections(brandId, gender.getId(),
                            getSeasonId(),
                            isSalesActiveAndShowing);

                } else {
                    mController.getBrandCollections(brandId, gender.getId(),
                            getSeasonId(),
                            null);
                }
            }
        };

        // Only these two error views retry; the login error view gets no listener here.
        errorLayout.setOnClickListener(click);
        errorNetworkLayout.setOnClickListener(click);

        return mRootView;
    }

    /**
     * Plain setter with no view work, so it can run before onCreateView. The position argument is
     * not stored. The values are kept in the saved instance state, so they are restored if the
     * system recreates the fragment.
     */
    public void setCustomContent(int position, int isSalesActiveAndShowing, String brandId,
                                 String seasonId, CollectionGenderModel gender) {
        this.brandId = brandId;
        this.seasonId = seasonId;

        this.gender = gender;
        this.isSalesActiveAndShowing = isSalesActiveAndShowing;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read in onActivityCreated and the ones put into the
        // product-list bundle, so renaming one means renaming it in all three places.
        outState.putInt("salesId", isSalesActiveAndShowing);
        outState.putString("brandId", brandId);
        outState.putString("season_id", seasonId);
        outState.putParcelable("gender", gender);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores only while gender is still null: if setCustomContent already filled this
        // instance, its values win over the bundle. After a system recreation the fields are empty
        // and come back from the bundle, with the sales flag defaulting to 0 when absent.
        if (savedInstanceState != null && gender == null) {
            isSalesActiveAndShowing = savedInstanceState.getInt("salesId", 0);
            brandId = savedInstanceState.getString("brandId");
            seasonId = savedInstanceState.getString("season_id");
            gender = savedInstanceState.getParcelable("gender");
        }
        // initView must run first so that mList exists before the controller's answer reaches
        // setCollectionsByBrandGender.
        initView();
        setContent();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the activity cleared, setCollectionsByBrandGender drops answers that arrive after
        // the fragment leaves its activity.
        mActivity = null;
    }

    private void initView() {
        mList = mRootView.findViewById(R.id.city_pager_scroll);


    }

    private void setContent() {

        // A fresh controller is built each time the activity is created, with this fragment as its
        // callback target.
        mController = new BrandCollectionsController(mActivity, mInter, this);

        if (isSalesActiveAndShowing == 1) {

            mController.getBrandCollections(brandId, gender.getId(), getSeasonId(),
                    isSalesActiveAndShowing);

        } else {

            mController.getBrandCollections(brandId, gender.getId(), getSeasonId(),
                    null);
        }

    }

    // The season selected in the parent fragment wins over the one given at creation
    private String getSeasonId(){
        Fragment fragment = getParentFragment();

        // The parent is cast to BrandCollectionsUIFragment, so this page expects to be hosted in
        // that fragment's pager. With no parent, it falls back to the season given through
        // setCustomContent or restored from state.
        return fragment != null ? ((BrandCollectionsUIFragment)fragment).getSeasonId() : seasonId;
    }

    private AdapterView.OnItemClickListener collectionItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // The list's adapter is the swing-in wrapper set in setCollectionsByBrandGender;
            // unwrapping it gives the typed adapter whose getItem returns the tapped Collection.
            CollectionGenderListAdapter mAdapter = (CollectionGenderListAdapter) ((AnimationAdapter) parent
                    .getAdapter()).getDecoratedBaseAdapter();

            Bundle bundle = new Bundle();
            // Besides this page's brand, season, gender and sales flag, the bundle carries the
            // tapped collection's id and name; for example, tapping position 2 sends the id and
            // name of the third collection.
            bundle.putInt("collectionId", mAdapter.getItem(position).getId());
            bundle.putInt("salesId", isSalesActiveAndShowing);
            bundle.putString("brandId", brandId);
            bundle.putString("season_id", getSeasonId());
            bundle.putParcelable("gender", gender);
            bundle.putString("collectionName", mAdapter.getItem(position).getName());
            mController.openFragment(Globals.FRAGMENT.FRAGMENT_COLLECTIONS_PRODUCTS, bundle);


        }
    };


    /**
     * The controller callbacks below are left empty; this page only reacts to
     * setCollectionsByBrandGender.
     */
    @Override
    public void setGenders(List<CollectionGenderModel> genders) {

    }

    @Override
    public void setSeasons(List<Season> seasons) {

    }

    @Override
    public void setCollectionsByBrandGender(List<Collection> collections) {
        // Late answers are dropped once the fragment is detached, since the adapter below is built
        // with the activity.
        if (isDetached() || mActivity == null)
            return;

        // The collections are stored on the gender model, which is the parcelable saved in
        // onSaveInstanceState, and the adapter reads its list back from that model.
        gender.setCollection(collections);
        CollectionGenderListAdapter mAdapter = new CollectionGenderListAdapter(BrandCollectionGenderFragment.this,
                mActivity, R.layout.fragment_lookbook_gender_item, gender.getCollection());

        // The base adapter is wrapped for the swing-in animation, and the wrapper is told which
        // list it animates before it is set on that list.
        AnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(mAdapter);
        animAdapter.setAbsListView(mList);
        mList.setAdapter(animAdapter);
        // The click listener is attached only once an adapter exists, so taps before the first
        // answer do nothing.
        mList.setOnItemClickListener(collectionItemClickListener);

    }

    @Override
    public void setFiltersInformation(List<CollectionFilter> sizes) {

    }

    @Override
    public void setCollectionInformation(List<CollectionItem> models) {

    }

    @Override
    public void addNextCollectionInformation(List<CollectionItem> models) {

    }

    @Override
    public void setColors(List<Color> colors) {

    }

    @Override
    public void setArticles(List<Article> articles) {

    }

    @Override
    public void setCartSimplified(Cart cart) {
    }

    @Override
    public void setModelDetails(CollectionItem model) {
    }

    @Override
    public void setModelRelatedProducts(List<CollectionItem> mModels) {
    }

    @Override
    public void setStockStoreItems(Article article, List<StockStore> stores) {

    }

    @Override
    public void setMyWishlists(List<Wishlist> wishlist) {
    }

    @Override
    public void addModelToWishlist(Wishlist wishlist, WishlistModel model) {
    }

    @Override
    public void wishlistCreated(Wishlist wishlist) {
    }

    @Override
    public void incrementShoppingBagCounter() {

    }

    @Override
    public void setOnStockFailure() {

    }
}
