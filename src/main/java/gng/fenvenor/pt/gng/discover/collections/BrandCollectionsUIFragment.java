/*
 * Shows one brand's seasons and then, after a season is tapped, a tabbed pager with one page of
 * collections per gender. A ViewFlipper switches between the two steps: child 0 holds the season
 * list and child 1 the gender pager. BrandCollectionsController is asked for seasons, and its
 * answer arrives in setSeasons. A tap stores the season id and asks for genders, setGenders builds
 * the pager, and the child pages read the season back through getSeasonId. The viewingSales flag
 * from the arguments picks the wording, header cover and analytics names, and the action bar is
 * restyled on data, on errors and on resume.
 */
package gng.fenvenor.pt.gng.discover.collections;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.google.android.material.tabs.TabLayout;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.animations.Animations;
import gng.fenvenor.pt.gng.database.Cover;
import gng.fenvenor.pt.gng.database.Wishlist;
import gng.fenvenor.pt.gng.discover.brands.BrandModel;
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
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.List;

public class BrandCollectionsUIFragment extends BaseUIFragment implements BrandCollectionsControllerInterface {

    private ViewFlipper  flipper;
    private BaseActivity mActivity;
    private BrandCollectionsController mController;
    private ActivityInterface     mInter;
    /**
     * Both lists outlive the view. When genders are already known, onCreateView shows the pager
     * again without asking for seasons, and handleBackPressed reuses mSeasons to rebuild the
     * season list.
     */
    List<CollectionGenderModel> mGenders;
    List<Season>                mSeasons;
    private TextView           titleTextView;
    private ObservableListView list;
    private ViewPager          viewPager;
    private LinearLayout       dataLayoutContainer;

    private BrandModel brand;

    /**
     * 1 means sales are being shown; Bundle.getInt leaves it at 0 when the key is missing.
     */
    private int viewingSales = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be present and must carry the brand, which onCreateView uses without
        // checking it.
        brand = getArguments().getParcelable("brand");
        pictureURL = getArguments().getString("pictureURL");
        viewingSales = getArguments().getInt("sales");

    }



    public void onResume() {
        super.onResume();
        mActivity.hideActionBarShadow();
        resetActionBar();

        // Registers this fragment with the activity as the current one each time it comes to the
        // front.
        mInter.setCurrentFragment(this);

    }

    private String pictureURL;
    private String seasonId;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_brand_collections_list, container, false);
        flipper = (ViewFlipper) mRootView.findViewById(R.id.flipper);
        list = (ObservableListView) mRootView.findViewById(R.id.list);
        ImageView imgHeader = (ImageView) mRootView.findViewById(R.id.collections_header_picture);
        TextView titleTextviewBrand = ((TextView) mRootView.findViewById(R.id.collections_header_brand));
        titleTextView = ((TextView) mRootView.findViewById(R.id.collections_header_title));
        errorLayout = mRootView.findViewById(R.id.error_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.error_network_layout);
        // Retry after an error: flips back to the season list and starts over from the season
        // request.
        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                flipper.setDisplayedChild(0);
                mController.getSeasons(brand.getId());
                resetActionBar();
            }
        };

        dataLayoutContainer = (LinearLayout) mRootView.findViewById(R.id.data_layout);

        errorLayout.setOnClickListener(click);
        errorNetworkLayout.setOnClickListener(click);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is the swing-in wrapper from setSeasons, and its getItem hands back
                // the Season at that position; a null adapter means no seasons are loaded yet.
                SwingBottomInAnimationAdapter mAdapter = (SwingBottomInAnimationAdapter) parent
                        .getAdapter();

                if (mAdapter == null)
                    return;

                Season season = (Season) mAdapter.getItem(position);
                // The tapped season's id is stored before genders are requested, because the
                // gender pages read it later through getSeasonId.
                seasonId = season.getId();

                if (viewingSales == 1) {
                    titleTextView.setText(getString(R.string.sales));


                } else {
                    titleTextView.setText(getString(R.string.collection));

                }

                // mController is null after onDestroyView, so a late tap sends no analytics and no
                // request.
                if (mController != null) {

                    if (viewingSales == 1) {
                        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(
                                getString(R.string.analytics_view_discover_promotions_season, brand.getName(), season.getName()));

                    } else {
                        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(
                                getString(R.string.analytics_view_discover_collection_season, brand.getName(), season.getName()));
                    }

                    mController.getGendersByBrand(brand.getId());
                }
            }
        });

        viewPager = (ViewPager) mRootView.findViewById(R.id.brand_collections_pager);
        TabLayout tabLayout = (TabLayout) mRootView.findViewById(R.id.brand_collections_tabs);
        tabLayout.setupWithViewPager(viewPager);

        mController = new BrandCollectionsController(mActivity, mInter, this);

        Cover c;
        // The header cover depends on the mode: 0 uses the collections cover, and any other value
        // uses the sales cover.
        if (viewingSales == 0) {
            c = brand.getCollectionsCover();
        } else {
            c = brand.getSalesCover();
        }

        // A picture URL from the arguments wins. Otherwise the cover's main colour tints the
        // header background; it must be a string that Color.parseColor accepts, such as #RRGGBB.
        // With neither, the header stays as inflated.
        if (!TextUtils.isEmpty(pictureURL)) {
            Glide.with(getContext()).load(pictureURL).centerCrop().into(imgHeader);

        } else if (c != null && !TextUtils.isEmpty(c.getMainColor())) {
            imgHeader.setBackgroundColor(Color.parseColor(c.getMainColor()));
        }

        titleTextviewBrand.setText(brand.getName().toUpperCase());


        // On first creation the screen starts with seasons; when genders survive from an earlier
        // view, the pager is rebuilt and shown at once.
        if (mGenders == null) {
            titleTextView.setText(R.string.season);
            mController.getSeasons(brand.getId());
        } else {
            setGenders(mGenders);
            showData();
        }

        resetActionBar();

        if (viewingSales == 1) {
            AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(
                    getString(R.string.analytics_view_discover_promotions, brand.getName()));

        } else {
            AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(
                    getString(R.string.analytics_view_discover_collection, brand.getName()));
        }

        return mRootView;
    }


    public void onDestroyView() {
        // Dropping the controller lets the season tap handler see that the view is gone.
        mController = null;

        super.onDestroyView();
    }



    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;

        // resetActionBar returns early while mActivity is null, so it only does work after the two
        // fields above are set.
        resetActionBar();
    }

    public void onDetach() {
        super.onDetach();
        mActivity = null;
        mInter = null;
    }

    @Override
    public void processError(BaseControllerInterface.ERROR mError) {
        // Error and data states use opposite bar styles: errors show the shadow with black menu
        // icons, while data hides the shadow and uses white icons over the header.
        super.processError(mError);

        if (mActivity != null) {
            mActivity.showActionBarShadow();
            mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.black));
        }
    }

    @Override
    public void showData() {
        super.showData();

        if (mActivity != null) {
            mActivity.hideActionBarShadow();
            mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }
    }

    public boolean handleBackPressed() {
        // On the gender pager, back returns to the season list by replaying setSeasons with the
        // stored list and reports the press as handled. On the season list, the press is left to
        // the caller.
        if (flipper != null && flipper.getDisplayedChild() == 1) {
            setSeasons(mSeasons);
            return true;
        }

        return false;
    }

    private void showSeasons() {
        if (flipper != null)
            flipper.setDisplayedChild(0);
    }

    private void showGenders() {
        if (flipper != null)
            flipper.setDisplayedChild(1);
    }

    private void resetActionBar() {
        if (isDetached() || mActivity == null)
            return;

        mInter.setTitle("");

        mActivity.setActionBarColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        mActivity.removeToolBarAnchor();
        mActivity.setActionBarBack(true);
        mActivity.hideActionBarShadow();
        mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.white));
        mInter.setActionBarMenuResource(R.menu.discover_search_white);
    }

    @Override
    public void showErrorData() {
        super.showErrorData();

        // Like processError, the bar is restyled only while attached.
        if (mActivity != null) {
            mActivity.showActionBarShadow();
            mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.black));
        }
    }

    @Override
    public void setGenders(List<CollectionGenderModel> genders) {
        // Also returns when the view is gone, since the pager is needed below.
        if (isDetached() || mActivity == null || viewPager == null)
            return;

        // A null list is stored too, which clears the cached genders so the next onCreateView asks
        // for seasons again, but it leaves the screen unchanged.
        mGenders = genders;

        if (mGenders != null) {
            showGenders();

            if (viewingSales == 1) {
                titleTextView.setText(getString(R.string.sales));


            } else {
                titleTextView.setText(getString(R.string.collection));
            }

            // Each call installs a new pager adapter, which rebuilds all gender pages. The child
            // fragment manager nests those pages, so each page finds this fragment as its parent
            // when it reads the season.
            viewPager.setAdapter(new BrandCollectionsGenderNavigationAdapter(getChildFragmentManager(), genders, brand.getId(),
                    seasonId, viewingSales));
        }

    }

    @Override
    public void setSeasons(List<Season> seasons) {
        // A null list is ignored, which keeps the previous seasons for handleBackPressed.
        if (isDetached() || mActivity == null || seasons == null)
            return;

        mSeasons = seasons;

        showSeasons();
        titleTextView.setText(R.string.season);
        CollectionSeasonListAdapter mAdapter = new CollectionSeasonListAdapter(getActivity(), seasons);

        SwingBottomInAnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(mAdapter);
        animAdapter.setAbsListView(list);
        list.setAdapter(animAdapter);
    }


    /**
     * Each gender page reads this whenever it requests collections, so the season tapped last
     * applies.
     */
    public String getSeasonId() {
        return seasonId;
    }


    public BrandModel getBrand() {
        return brand;
    }

    public void setBrand(BrandModel brand) {
        this.brand = brand;
    }


    /**
     * Plays a bounce on the data container: down over 800 ms here, and up over 600 ms in
     * collapseDataLayout.
     */
    public void expandDataLayout() {
        Animations.BounceSlightyDownAnimator anim = new Animations.BounceSlightyDownAnimator(mActivity);
        YoYo.with(anim).duration(800).playOn(dataLayoutContainer);
    }

    public void collapseDataLayout() {
        Animations.BounceSlightyUpAnimator anim = new Animations.BounceSlightyUpAnimator(mActivity);
        YoYo.with(anim).duration(600).playOn(dataLayoutContainer);
    }

    /**
     * Returns 0 before the view exists.
     */
    public int getCurrentPagerIndex() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    public int getViewingSales() {
        return viewingSales;
    }

    /**
     * Returns the same value as getSeasonId.
     */
    public String getSeason() {
        return seasonId;
    }

    /**
     * The remaining controller callbacks are left empty; this screen reacts only to seasons and
     * genders.
     */
    @Override
    public void addNextCollectionInformation(List<CollectionItem> models) {
    }

    @Override
    public void setCollectionInformation(List<CollectionItem> models) {

    }

    @Override
    public void setCollectionsByBrandGender(List<Collection> collections) {

    }

    @Override
    public void setFiltersInformation(List<CollectionFilter> sizes) {

    }

    @Override
    public void setColors(List<gng.fenvenor.pt.gng.discover.lookbooks.model.Color> colors) {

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
