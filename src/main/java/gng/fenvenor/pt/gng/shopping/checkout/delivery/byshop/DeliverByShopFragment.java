/*
 * Lets the user pick one of a brand's shops as the delivery point during checkout. The brand id
 * comes from the fragment arguments, and a DeliveryController is asked for that brand's stores.
 * The reply reaches setStoresInformation, which fills an animated list, sorted nearest first when
 * a device location is known. A name search filters the list last shown and feeds it back through
 * setStoresInformation with isSearching set; closing the search clears the flag and fetches again.
 * Tapping a store asks ShoppingController to validate the shipment with the saved session token,
 * and onValidShipment then posts the result on the Otto bus and navigates back.
 */
package gng.fenvenor.pt.gng.shopping.checkout.delivery.byshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Dimension;
import androidx.core.content.res.ResourcesCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.DeliveryMethod;
import gng.fenvenor.pt.gng.discover.stores.model.Store;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.shopping.checkout.delivery.controller.DeliveryController;
import gng.fenvenor.pt.gng.shopping.checkout.delivery.controller.DeliveryControllerInterface;
import gng.fenvenor.pt.gng.shopping.checkout.model.CheckoutBusEvent;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderModel;
import gng.fenvenor.pt.gng.shopping.controller.ShoppingController;
import gng.fenvenor.pt.gng.shopping.controller.ShoppingControllerInterface;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.shopping.model.CartArticle;
import gng.fenvenor.pt.gng.utils.OttoBus;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import pt.fenvenor.utilsminimal.TPSettingsUtils;

public class DeliverByShopFragment extends BaseUIFragment implements DeliveryControllerInterface, ShoppingControllerInterface  {

    /**
     * Argument key for the brand id; it is read in onActivityCreated and passed to every
     * getStoresByBrand call.
     */
    public static final String BRAND_ID = "brand";
    private BaseActivity mActivity;
    private ActivityInterface mInter;
    private DeliveryController mController;
    private String brandId;
    /**
     * Holds whatever list setStoresInformation last displayed. After a search that is the filtered
     * subset, so a second search narrows that subset further until closing the search refetches
     * the brand's stores.
     */
    private List<Store> stores;
    private ObservableListView mStoresList;
    private DeliverByShopAdapter adapter;
    private AnimationAdapter animAdapter;
    /**
     * True from a successful name filter until the search view closes. While set, an empty reply
     * shows the no-results overlay instead of the no-stores placeholder, and closing the search
     * triggers a refetch.
     */
    private boolean isSearching = false;
    /**
     * Stays null until a location is known; a null value shows the turn-on-GPS menu and skips
     * sorting by distance.
     */
    private Location myLocation = null;
    private View listOverlay = null;
    private RelativeLayout searchViewContainer;
    private TextView searchViewContainerTitle;
    private RelativeLayout errorScreenOverlay = null;
    private SearchView searchView = null;


    //Layouts
    private RelativeLayout noStoresPH = null;

    private ShoppingController mShoppingController;
    /**
     * Set once a shipment validates and cleared again in onResume, so it only reports selections
     * made since the list was last shown.
     */
    private boolean isShopSelected = false;


    public DeliverByShopFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root is a ViewFlipper; the four child layouts are stored in fields inherited from
        // BaseUIFragment.
        mRootView = (ViewFlipper) inflater.inflate(
                R.layout.fragment_deliver_by_shop, container, false);
        errorLayout = mRootView.findViewById(R.id.brands_error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.brands_error_network_layout);
        dataLayout = mRootView.findViewById(R.id.brands_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);


        // Relies on mActivity, which onAttach sets before onCreateView runs.
        configureSearchView();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.hideActionBarShadow();
        if (mActivity!=null) resetActionBar();
        // Coming back to this screen means no shop is chosen for the current visit yet.
        isShopSelected = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle!=null){
            brandId = bundle.getString(BRAND_ID);

        }

        // initView must run before setContent: the reply path in setStoresInformation uses the
        // overlays, placeholder and list found there, and uses the location read there for
        // sorting.
        initView();
        setContent();

        AnalyticsHelper.getInstance(getActivity().getApplication())
                .sendScreenName(getString(R.string.analytics_view_checkout_shipment_store));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;

        // No location has been read this early, so the action bar starts with the turn-on-GPS
        // menu.
        if (mActivity!=null) resetActionBar();
    }

    /**
     * Menu resource 0 clears the menu once a location exists; the GPS menu is offered only while
     * myLocation is null.
     */
    private void resetActionBar() {
        if (myLocation==null) {
            mInter.setActionBarMenuResource(R.menu.deliver_by_shop_turn_gps);
        } else {
            mInter.setActionBarMenuResource(0);
        }

        mActivity.addToolBarAnchor();
        mActivity.setActionBarBack(true);
        mActivity.setActionBarTitle(getResources().getString(R.string.delivery_by_shop_option).toUpperCase());
        mActivity.showActionBarShadow();
    }

    private void configureSearchView() {
        SearchManager searchManager = (SearchManager) mActivity.getSystemService(Context.SEARCH_SERVICE);


        searchView = mRootView.findViewById(R.id.deliver_by_shop_search_view);

        searchViewContainer = mRootView.findViewById(R.id.deliver_by_shop_search_view_container);
        searchViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });

        // The platform SearchView's internal child ids are looked up by name at runtime. If one is
        // not found the id is 0 and findViewById returns null, which the null checks below guard
        // against for the plate and the text field.
        int searchSrcTextId = searchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_plate", null, null);

        View searchTextView = searchView.findViewById(searchSrcTextId);

        if (searchTextView!=null) {
            searchTextView.setBackgroundColor(Color.WHITE);
            TextView searchText = (TextView) searchTextView.findViewById(searchTextView.getContext()
                    .getResources()
                    .getIdentifier("android:id/search_src_text", null, null));
            if (searchText != null) {
                searchText.setTextColor(Color.BLACK);
                searchText.setHintTextColor(Color.GRAY);
                searchText.setTextSize(Dimension.SP, 14.0f);
                searchText.setTypeface(ResourcesCompat.getFont(getContext(), R.font.gotham_book));
            }
        }

        int searchIconId = searchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_button", null, null);

        ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
        searchIcon.setImageResource(R.drawable.ic_icon_search_black);

        // Ties the search view to the host activity's searchable configuration, so submitted
        // queries go through that activity's search handling.
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(mActivity.getComponentName()));

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {

                if (searchView!=null) {
                    YoYo.with(Techniques.SlideInDown)
                        .duration(500)
                        .playOn(searchView);

                    searchViewContainerTitle.setVisibility(View.VISIBLE);
                }
                // Refetches only if a filter replaced the list; otherwise the full list is still
                // shown. This call requests a shorter field list than the first load in
                // setContent.
                if (isSearching) {
                    isSearching = false;
                    mController.getStoresByBrand(brandId, "longitude,latitude,phone,email,cover,address,city,opens_at,closes_at");
                }
                // Returning false keeps SearchView's default close behaviour of clearing the query
                // and collapsing the view.
                return false;
            }

        });

        // hasFocus is not read. The overlay visibility flips on every focus change, and hiding it
        // also hides the no-results overlay.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("focused", "thing");
               if (listOverlay.getVisibility()==View.VISIBLE) {
                   listOverlay.setVisibility(View.GONE);
                   errorScreenOverlay.setVisibility(View.GONE);
               } else {
                   listOverlay.setVisibility(View.VISIBLE);
               }
            }
        });

        // When the search expands, the title is hidden and the field slides in; onClose reverses
        // both.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchViewContainerTitle.setVisibility(View.GONE);
                YoYo.with(Techniques.SlideInRight)
                        .duration(700)
                        .playOn(searchView);
            }
        });



    }

    private void initView() {
        mStoresList = (ObservableListView) mRootView.findViewById(R.id.fragment_deliver_by_shop_stores_list);
        listOverlay = mRootView.findViewById(R.id.deliver_by_shop_stores_overlay);
        errorScreenOverlay = (RelativeLayout) mRootView.findViewById(R.id.deliver_by_shop_no_results_error_overlay);
        noStoresPH = mRootView.findViewById(R.id.deliver_by_shop_no_stores_placeholder);
        searchViewContainerTitle = (TextView) mRootView.findViewById(R.id.deliver_by_shop_search_title);

        // getLastLocation can return null. In that case a single fix is requested, and its
        // callback stores the provider's last location re-read at that moment rather than the
        // callback argument. The action bar is not refreshed when the fix arrives; the next
        // resetActionBar or setStoresInformation call picks it up.
        SmartLocation smartLocation = new SmartLocation.Builder(mActivity).logging(true).build();
        Location location = smartLocation.location().getLastLocation();

        if (location==null){
            smartLocation.location().oneFix().start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    setLocation(smartLocation.location().getLastLocation());
                }
            });
        }
        setLocation(location);
        // The menu now reflects whether a last location was available.
        resetActionBar();
    }

    public void setLocation(Location location) {
        myLocation = location;
    }

    private void setContent() {
        // The controller reports back to this fragment through setStoresInformation, so it must
        // exist before any fetch below.
        mController = new DeliveryController(mActivity, mInter, this);

        // Tapping the no-stores placeholder retries the fetch for the same brand.
        noStoresPH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.getStoresByBrand(brandId, "longitude,latitude,phone,email,cover,address,city,opens_at,closes_at");
            }
        });

        mController.getStoresByBrand(brandId, "annotation,address,city,cover,postal_code,location,latitude,longitude,email,phone,closes_at,opens_at,sociable");

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Store taps validate delivery to that store; the result arrives in onValidShipment.
     */
    private AdapterView.OnItemClickListener deliverStoresClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View parentView, int position, long l) {

            // Created lazily on the first tap and reused for later taps.
            if (mShoppingController==null)  mShoppingController = new ShoppingController(mActivity, mInter, DeliverByShopFragment.this, null);

            // The session is read from saved settings under "session_v2". Without a session the
            // tap does nothing.
            LoginResponseModel userSession = TPSettingsUtils.getObjectFromSettings(mActivity,
                    "session_v2", LoginResponseModel.class);

            if (userSession!=null) {
                // The list's adapter is the SwingBottomInAnimationAdapter set in
                // setStoresInformation, so it is unwrapped to reach the store at the tapped
                // position.
                DeliverByShopAdapter adapter = (DeliverByShopAdapter) ((AnimationAdapter) parent.getAdapter()).getDecoratedBaseAdapter();
                String token = userSession.getAccess_token();
                // The store id is sent as a string together with the access token.
                mShoppingController.validateShipment(token,2, String.valueOf(adapter.getItem(position).getId()),null);
            }
        }
    };

    @Override
    public void setStoresInformation(List<Store> stores) {

        // Replies can arrive after the fragment has left its screen. Touching views or the
        // action bar then would act on the screen shown in its place.
        if (!isAdded() || mActivity==null) return;

        // An empty reply during a search leaves the current list in place and only shows the
        // no-results overlay.
        if (stores!=null && stores.size() == 0 && isSearching) {
            if (errorScreenOverlay.getVisibility() == View.GONE) {
                errorScreenOverlay.setVisibility(View.VISIBLE);
            }
            return;
        }

        // A null reply, or an empty reply outside a search, falls to the else branch and shows the
        // no-stores placeholder.
        if (stores!=null && stores.size()!=0) {

            if (errorScreenOverlay.getVisibility()==View.VISIBLE)errorScreenOverlay.setVisibility(View.GONE);

            if (myLocation==null) {
                mInter.setActionBarMenuResource(R.menu.deliver_by_shop_turn_gps);
            } else {
                // sort stores by proximity
                mInter.setActionBarMenuResource(0);
                sortStores(stores);
            }
            // The adapter gets the same, possibly sorted, list plus the current location, and a
            // new animated adapter replaces the old one on each reply.
            this.stores = stores;
            adapter = new DeliverByShopAdapter(mActivity, stores, myLocation);

            animAdapter = new SwingBottomInAnimationAdapter(adapter);
            animAdapter.setAbsListView(mStoresList);
            mStoresList.setAdapter(animAdapter);
            mStoresList.setOnItemClickListener(deliverStoresClickListener);
        }else{

            // With nothing to list, searching is hidden and the GPS menu is cleared, since there
            // is nothing to sort.
            if (noStoresPH.getVisibility()==View.GONE) noStoresPH.setVisibility(View.VISIBLE);
            searchViewContainer.setVisibility(View.GONE);
            mInter.setActionBarMenuResource(0);
        }


    }

    /**
     * Sorts the given list in place and writes each store's distance into the Store itself. The
     * caller must ensure myLocation is non-null.
     */
    private void sortStores(List<Store> stores) {
        for (Store store : stores) {
            store.setDistanceToCurrentLocation(Utils.getLocationDistance(
                    store.getLatitude(), store.getLongitude(), myLocation.getLatitude(), myLocation.getLongitude()));
        }
        // Ascending order, nearest first. For example, distances 3.2, 0.8 and 1.5 end up as 0.8,
        // 1.5, 3.2, and equal distances compare as 0.
        Collections.sort(stores, new Comparator<Store>() {
            @Override
            public int compare(Store store, Store store2) {
                if (store.getDistanceToCurrentLocation() > store2.getDistanceToCurrentLocation()) {
                    return 1;
                } else if (store.getDistanceToCurrentLocation() == store2.getDistanceToCurrentLocation()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Case-insensitive substring match on the store name, lowercased with Locale.US. The query
     * "port" matches a store named "Porto", and an empty query matches every store.
     */
    public void performStoresSearch(String query) {

        String searchText = query.toLowerCase(Locale.US);
        List<Store> newStores = new ArrayList<>();
        // With no list loaded there is nothing to filter, so the query is ignored.
        if (stores==null || stores.size()<=0) return;

        for (Store store : stores) {

            if (store.getName().toLowerCase(Locale.US).contains(searchText)){
                newStores.add(store);
            }
        }
        if (newStores.size()>0) {

            if (errorScreenOverlay.getVisibility()==View.VISIBLE) {
                errorScreenOverlay.setVisibility(View.GONE);
            }
            // Clearing focus fires the focus listener, which flips the list overlay off while
            // typing has it visible.
            searchView.clearFocus();
            // The flag is set before the list is shown so that later empty replies and closing the
            // search treat this as a filtered view.
            isSearching = true;
            setStoresInformation(newStores);
        }
        else{
            // With no match the current list stays, isSearching is left unchanged, and only the
            // no-results overlay appears.
            errorScreenOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "Yes" opens the system location settings screen; "No" just cancels the dialog.
     */
    public void askToTurnGPSOn() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(getResources().getString(R.string.dialog_enable_gps))
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mActivity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
    }

    public boolean isShopSelected() {
        return isShopSelected;
    }

    public void setShopSelected(boolean shopSelected) {
        isShopSelected = shopSelected;
    }

    /**
     * Posts three events in order (the order, a CheckoutBusEvent built with 0 and "1", then the
     * chosen store), marks a shop as selected, and leaves the screen. The flag is set before
     * leaving, so it already reads true once the fragment is popped.
     */
    @Override
    public void onValidShipment(OrderModel orderModel) {

        OttoBus.getInstance().post(orderModel);
        OttoBus.getInstance().post(new CheckoutBusEvent(0,"1"));
        OttoBus.getInstance().post(orderModel.getDeliveryInfo().getStore());
        isShopSelected = true;
        mActivity.onBackPressed();
    }

    /********************
     * CONTROLLER INTERFACE METHODS WITHOUT NEED
     ********************/

    @Override
    public void onValidBilling(OrderModel orderModel) {

    }

    /**
     * The remaining callbacks of both controller interfaces are left empty; this fragment only
     * reacts to store lists and shipment validation.
     */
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
    public void updateOrderToConfirmationSuccessful(OrderModel orderModel) {

    }

    @Override
    public void launchCheckOut(OrderModel orderModel) {

    }

    /**
     * None of the cart and size callbacks from ShoppingControllerInterface fire in the flows this
     * fragment starts with validateShipment.
     */
    @Override
    public void openSizePanel() {
        /* NOT NEEDED HERE */
    }

    @Override
    public void removeItemFromAdapter(int position) {
        /* NOT NEEDED HERE */
    }

    @Override
    public void removeCartFromAdapter() {
        /* NOT NEEDED HERE */
    }

    @Override
    public void hideRemoveOptions() {
        /* NOT NEEDED HERE */
    }

    @Override
    public void setSelectedArticleSizes(List<CartArticle> cartArticles) {
        /* NOT NEEDED HERE */
    }

    @Override
    public void setCartModelsDetails(Cart cart) {
        /* NOT NEEDED HERE */
    }

    @Override
    public void setCheckOutData() {
        /* NOT NEEDED HERE */
    }
}
