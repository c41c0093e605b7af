/*
 * Shows one brand's stores as an animated list under a header image, lets the user filter them by
 * name, sorts them by distance once a location is known, and passes them to a map screen. onAttach
 * keeps the host activity. onCreateView inflates the flipper and styles the search box.
 * onActivityCreated reads the brand from the arguments, looks up a location and asks the
 * controller for stores. The controller answers through setStoresInformation, which swaps
 * placeholders and rebuilds the adapter. The cached full list, the search flag and the current
 * location are shared by the search, sorting, map and action bar code.
 */
package gng.fenvenor.pt.gng.discover.stores;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Cover;
import gng.fenvenor.pt.gng.discover.brands.BrandModel;
import gng.fenvenor.pt.gng.discover.stores.controller.BrandStoresController;
import gng.fenvenor.pt.gng.discover.stores.controller.BrandStoresControllerInterface;
import gng.fenvenor.pt.gng.discover.stores.maps.BrandStoresMapFragment;
import gng.fenvenor.pt.gng.discover.stores.model.Store;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Passes itself to the controller as the callback, so store lists come back through
 * BrandStoresControllerInterface.
 */
public class BrandStoresUIFragment extends BaseUIFragment implements BrandStoresControllerInterface {

    /**
     * Argument key for the parcelable brand. The brand must be present, because setContent, the
     * listeners and the analytics call all use it without a null check.
     */
    public static final String BRAND_ID = "brand";
    private BrandModel brand;
    /**
     * Argument key for an optional header image URL. When it is empty, the header falls back to
     * the brand cover's main colour.
     */
    public static final String PICTURE_URL = "pictureURL";
    private String brandStoreImageUrl;

    private BaseActivity mActivity;
    private BrandStoresController mController;
    private ObservableListView mStoresList;
    private ActivityInterface mInter;
    private BrandStoresAdapter adapter;
    private AnimationAdapter animAdapter;

    /**
     * Last full store list from a non-search load. Searches filter this list and the map screen
     * receives it; it stays null until the first full load arrives.
     */
    private List<Store> stores;

    /**
     * Set after a local search shows results. The close listener uses it to reload the full list
     * once. An empty delivery while it is set shows the no-results overlay instead of the
     * no-stores placeholder.
     */
    private boolean isSearching=false;

    /**
     * Null until a location is known. It chooses the action bar menu (the GPS variant while null)
     * and decides whether stores get sorted by distance.
     */
    private Location myLocation = null;

    private View listOverlay = null;

    private LinearLayout errorScreenOverlay = null;
    private SearchView searchView = null;

    private RelativeLayout searchViewContainer;
    private LinearLayout noStoresPH = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layouts looked up below fill inherited fields for the data page and the error pages
        // of this flipper.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_brand_stores, container, false);

        errorLayout = mRootView.findViewById(R.id.brands_error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.brands_error_network_layout);
        dataLayout = mRootView.findViewById(R.id.brands_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);

        // Runs here because it needs mActivity, which onAttach has already set, and the freshly
        // inflated root.
        configureSearchView();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.hideActionBarShadow();
        if (mActivity != null) {
            resetActionBar();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, brand stays null and the later steps of this method dereference
            // it.
            brand = args.getParcelable(BRAND_ID);
            brandStoreImageUrl = args.getString(PICTURE_URL);
        }

        // initView must run before setContent, because setContent uses the placeholder view that
        // initView looks up.
        initView();
        setContent();

        AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_discover_stores_list,brand.getName()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both casts require the host to be a BaseActivity and an ActivityInterface; otherwise
        // attaching throws ClassCastException.
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;

        if (mActivity != null) {
            resetActionBar();
        }
    }

    @Override
    public void processError(BaseControllerInterface.ERROR error) {
        super.processError(error);

        // Error pages get the action bar shadow and black menu icons. showData switches back to
        // white icons with no shadow.
        if (mActivity != null) {
            mActivity.showActionBarShadow();
            mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.black));
        }
    }

    @Override
    public void showData() {
        super.showData();

        // isAdded guards getContext, which returns null once the fragment is detached.
        if (mActivity != null && isAdded()) {
            mActivity.hideActionBarShadow();
            mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }
    }

    /**
     * Without a location, the menu variant with the GPS entry is shown; once one is known, the
     * plain map menu is used. The bar is then made transparent with white icons over the header
     * image.
     */
    private void resetActionBar() {
        // Returns before touching mInter or mActivity when no context is available, since the
        // colours below need it.
        if(getContext() == null) return;
        if (myLocation == null) {
            mInter.setActionBarMenuResource(R.menu.brand_stores_map_with_gps);
        } else {
            mInter.setActionBarMenuResource(R.menu.brand_stores_map);
        }


        mActivity.removeToolBarAnchor();
        mActivity.setActionBarTitle("");
        mActivity.setActionBarBack(true);
        mActivity.setActionBarColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.white));
        mActivity.showActionBar();
        mActivity.hideActionBarShadow();
    }

    private void configureSearchView(){
        final SearchManager searchManager = (SearchManager) mActivity.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) mRootView.findViewById(R.id.brand_stores_search_view);

        searchViewContainer = (RelativeLayout) mRootView.findViewById(R.id.brand_stores_search_view_container);
        // The whole container opens the search field, not only its icon, and logs a search event
        // under the brand name.
        searchViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.getInstance(getActivity().getApplication()).sendEvent(brand.getName(), getString(R.string.analytics_event_action_stores),
                        getString(R.string.analytics_event_label_search));
                searchView.setIconified(false);
            }
        });

        // Looks up the platform SearchView's internal plate and text views by resource name. Each
        // one is null-checked, so a missing view just skips its styling.
        int plateID = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchView.findViewById(plateID);
        if (searchPlate!=null) {
            searchPlate.setBackgroundColor(Color.WHITE);
            int searchTextViewId = searchPlate.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            TextView searchText = (TextView) searchPlate.findViewById(searchTextViewId);
            if (searchText!=null) {
                searchText.setTextColor(Color.BLACK);
                searchText.setHintTextColor(Color.GRAY);
                searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                searchText.setTypeface(ResourcesCompat.getFont(getContext(), R.font.gotham_book));
            }
        }
        // Swaps the platform search button icon for a black one so it shows against the white
        // plate.
        int searchViewId = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
        ImageView searchImage = (ImageView) searchView.findViewById(searchViewId);
        searchImage.setImageResource(R.drawable.ic_icon_search_black);

        // Submitted queries use the host activity's searchable configuration; this fragment
        // registers no query text listener of its own.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(mActivity.getComponentName()));

        //reloads the full store list when a search is closed
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                if (isSearching) {
                    isSearching = false;
                    // This reload requests a shorter field list than the initial request in
                    // setContent.
                    mController.getStoresByBrand(brand.getId(), "longitude,latitude,phone,email,cover,address,city,opens_at,closes_at");
                }

                return false;
            }
        });

        // Flips the dimming overlay on every focus change by reading its current visibility rather
        // than hasFocus. Hiding it also hides the no-results overlay.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("focused","thing");

                // listOverlay is assigned later, in initView, so this relies on focus arriving
                // only after onActivityCreated.
                if (listOverlay.getVisibility() == View.VISIBLE) {
                    listOverlay.setVisibility(View.GONE);
                    errorScreenOverlay.setVisibility(View.GONE);
                } else {
                    listOverlay.setVisibility(View.VISIBLE);
                }

            }
        });



    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard using whichever view still holds focus. It passes null when the
        // view is already gone.
        Utils.hideKeyboard(getContext(), getView() != null ? getView().getRootView().findFocus() : null);
    }

    private void initView() {
        mStoresList = (ObservableListView) mRootView.findViewById(R.id.fragment_brand_stores_list);
        listOverlay = (View) mRootView.findViewById(R.id.brand_stores_overlay);
        errorScreenOverlay = (LinearLayout) mRootView.findViewById(R.id.brand_stores_no_results_error_overlay);
        noStoresPH = (LinearLayout) mRootView.findViewById(R.id.brand_stores_no_stores_placeholder);

        final SmartLocation smartLocation = new SmartLocation.Builder(mActivity).logging(true).build();
        Location location = smartLocation.location().getLastLocation();

        // No last known location yet, so ask for a single fix
        if (location == null) {
            // The callback re-reads the last known location and rebuilds the action bar, so the
            // GPS menu entry is replaced once a fix lands.
            smartLocation.location().oneFix().start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    setLocation(smartLocation.location().getLastLocation());
                    resetActionBar();
                }
            });
        }
        // Runs even when the location is null. That keeps the GPS menu showing until the one-off
        // fix arrives.
        setLocation(location);


        resetActionBar();
    }

    private void setContent() {
        // The controller is given this fragment as its callback, so results arrive in
        // setStoresInformation.
        mController = new BrandStoresController(mActivity, mInter, this);

        //set stores header
        TextView storesTV = mRootView.findViewById(R.id.stores_header_brand);
        storesTV.setText(brand.getName().toUpperCase());

        ImageView iv = (ImageView) mRootView.findViewById(R.id.fragment_brand_stores_image);

        Cover aux = brand.getStoresCover();

        // A passed image URL wins. Otherwise a cover main colour such as "#FF0000" becomes the
        // background, and parseColor throws on a malformed value. With neither, the image view
        // stays as inflated.
        if(!TextUtils.isEmpty(brandStoreImageUrl)) {
            Glide.with(mActivity)
                    .load(brandStoreImageUrl)
                    .centerCrop()
                    .into(iv);
        } else if(aux != null && !TextUtils.isEmpty(aux.getMainColor())) {
            iv.setBackgroundColor(Color.parseColor(aux.getMainColor()));
        }

        // Tapping the no-stores placeholder retries the load.
        noStoresPH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mController.getStoresByBrand(brand.getId(), "longitude,latitude,phone,email,cover,address,city,opens_at,closes_at");
            }
        });


        // The initial request asks for more fields than the retry and close-reload requests do.
        mController.getStoresByBrand(brand.getId(), "annotation,address,city,cover,postal_code,location,latitude,longitude,email,phone,closes_at,opens_at,sociable");

    }


    private AdapterView.OnItemClickListener myStoresClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // The list's adapter is the animation wrapper, so the click position is resolved
            // against the wrapped BrandStoresAdapter underneath.
            AnimationAdapter aux = (AnimationAdapter) adapterView.getAdapter();
            BrandStoresAdapter adapter = (BrandStoresAdapter) aux.getDecoratedBaseAdapter();

            mController.storesListItemClick((Store) adapter.getItem(i), brand);

        }
    };

    @Override
    public void setStoresInformation(List<Store> stores, boolean isFromSearch) {
        // Results that arrive after the fragment has been detached are dropped.
        if (isDetached() || mActivity == null) return;

        // An empty result while searching shows the no-results overlay and leaves the current list
        // and the cache untouched.
        if(stores != null && stores.size() == 0 && isSearching){
            if(errorScreenOverlay.getVisibility() == View.GONE) {
                errorScreenOverlay.setVisibility(View.VISIBLE);
            }
            return;
        }

        // A null or empty full load shows the retry placeholder, hides the search box and clears
        // the menu by passing resource 0.
        if (stores == null || stores.size() == 0) {
            if(noStoresPH.getVisibility() == View.GONE) {
                noStoresPH.setVisibility(View.VISIBLE);
            }

            searchViewContainer.setVisibility(View.GONE);

            mInter.setActionBarMenuResource(0);
            return;
        } else {
            if(errorScreenOverlay.getVisibility() == View.VISIBLE) {
                errorScreenOverlay.setVisibility(View.GONE);
            }
        }

        // Stores are sorted only when a location is known; otherwise they keep their delivery
        // order. sortStores sorts the passed list in place, which for search results is a new list
        // built from the cache.
        if (myLocation == null) {
            mInter.setActionBarMenuResource(R.menu.brand_stores_map_with_gps);
        } else {
            mInter.setActionBarMenuResource(R.menu.brand_stores_map);
            sortStores(stores);
        }


        //search results don't replace the cached full store list
        if (!isFromSearch) {
            // Caches the full list and clears the search text without submitting it.
            this.stores = stores;
            searchView.setQuery("", false);
        }
        // Each delivery builds a new adapter and animation wrapper instead of updating the old
        // ones.
        adapter = new BrandStoresAdapter(mActivity, stores, myLocation);
        animAdapter = new SwingBottomInAnimationAdapter(adapter);
        animAdapter.setAbsListView(mStoresList);
        mStoresList.setAdapter(animAdapter);
        mStoresList.setOnItemClickListener(myStoresClickListener);


    }

    /**
     * Fills in each store's distance from myLocation, then sorts ascending in place. For example,
     * distances 3.2, MAX_VALUE and 0.8 end up ordered 0.8, 3.2, MAX_VALUE.
     */
    private void sortStores(List<Store> stores) {

        for (Store s : stores) {
            // A store without coordinates has no distance and goes to the end.
            s.setDistanceToCurrentLocation(s.getLatitude() == null || s.getLongitude() == null ? Float.MAX_VALUE : Utils.getLocationDistance(
                    s.getLatitude(), s.getLongitude(),
                    myLocation.getLatitude(), myLocation.getLongitude()));
        }

        // Returns 1, 0 or -1 from the two float distances. Equal distances keep their relative
        // order because Collections.sort is stable.
        Collections.sort(stores, new Comparator<Store>() {
            @Override
            public int compare(Store o1, Store o2) {
                return o1.getDistanceToCurrentLocation() > o2.getDistanceToCurrentLocation() ? 1 : (o1.getDistanceToCurrentLocation() == o2.getDistanceToCurrentLocation() ? 0 : -1);
            }
        });

    }

    /**
     * Store details delivered here are ignored by this fragment.
     */
    @Override
    public void setStoreDetails(Store store) {

    }

    /**
     * Returns the same argument bundle that onActivityCreated reads the brand and image URL from.
     */
    public Bundle getBundle() {
        return getArguments();
    }

    public void performStoresSearch(String nameToSearch) { //filters the cached store list locally, without any request

        // Matching is a case-insensitive substring test under Locale.US, so "lis" matches "Lisboa
        // Centro". With no cached stores nothing happens. With no match, only the no-results
        // overlay appears and the list stays as it is.
        nameToSearch = nameToSearch.toLowerCase(Locale.US);
        List<Store> matchingStores = new ArrayList<>();

        if((stores != null && stores.size() > 0)) {
            for (Store aux : stores) {
                String aux2 = aux.getName().toLowerCase(Locale.US);

                if (aux2.contains(nameToSearch)) {
                    matchingStores.add(aux);
                }
            }

            if(matchingStores.size() > 0) {
                if (errorScreenOverlay.getVisibility() == View.VISIBLE) {
                    errorScreenOverlay.setVisibility(View.GONE);
                }
                // Clearing focus fires the focus listener, which flips the overlays. isSearching
                // is set before delivery so that closing the search later restores the full list.
                searchView.clearFocus();
                isSearching = true;
                setStoresInformation(matchingStores, true);
            } else {
                errorScreenOverlay.setVisibility(View.VISIBLE);
            }
        }
    }

    public void launchStoresMap() {

        Bundle args = new Bundle();
        // The cast requires the cached list to be an ArrayList; it is still null if no full load
        // has arrived yet.
        args.putParcelableArrayList(BrandStoresMapFragment.BRAND_STORES_KEY, (ArrayList<? extends Parcelable>) stores);
        args.putParcelable(BrandStoresMapFragment.MARKER_ICON_ON_KEY, brand.getMarkerOn());
        args.putParcelable(BrandStoresMapFragment.MARKER_ICON_OFF_KEY, brand.getMarkerOff());
        // Marks the map as opened from the list rather than from a store's details.
        args.putBoolean("viewCalledFromDetailsKey", false);
        args.putString("brand_name", brand.getName());

        if (brand != null) {
            AnalyticsHelper.getInstance(getActivity().getApplication()).sendScreenName(getString(R.string.analytics_view_discover_stores_map, brand.getName()));
        }

        // Asks the host to open the map fragment, identified by its enum ordinal, with these
        // arguments.
        mInter.openFragment(Globals.FRAGMENT.FRAGMENT_STORES_MAP.ordinal(), true, args);

    }

    /**
     * Stores the location and passes a non-null one to an existing adapter. Before the first
     * delivery, only the field is set, and the next adapter is built with it.
     */
    private void setLocation(Location location) {
        myLocation = location;

        if (adapter != null && location != null) {
            adapter.setLocation(location);
        }
    }

    /**
     * "Yes" switches to the plain map menu and then opens the system location settings; "No" only
     * cancels the dialog.
     */
    public void askToTurnGPSOn() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage(getResources().getString(R.string.dialog_enable_gps))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface pop, int i) {
                        mInter.setActionBarMenuResource(R.menu.brand_stores_map);

                        mActivity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        pop.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pop, int i) {
                        pop.cancel();
                    }
                });

        builder.create().show();
    }




}
