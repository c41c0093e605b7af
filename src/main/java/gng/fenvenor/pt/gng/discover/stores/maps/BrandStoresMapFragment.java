/*
 * Shows a brand's stores as markers on a Google map, with an animated info panel for the selected
 * store. Arguments carry the stores, the on and off marker images and flags; Glide fetches the
 * images as bitmaps while the map loads, and bundled placeholder icons are used until they arrive.
 * Setup runs onAttach, onActivityCreated, initView, setUpMapIfNeeded, then the async map callback
 * that draws markers and fits the camera. markersExtraInfo, keyed by marker position, links each
 * marker to its store, distance and selection flag, and currentSelectedMarker names the selected
 * entry, so click handlers and redraws share that state.
 */
package gng.fenvenor.pt.gng.discover.stores.maps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Cover;
import gng.fenvenor.pt.gng.discover.stores.model.Store;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.utils.Utils;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.fenvenor.utilsminimal.TPNetworkUtils;

public class BrandStoresMapFragment extends Fragment {
    public static String BRAND_STORES_KEY = "brandStoresKey";
    public static String MARKER_ICON_ON_KEY = "marker_icon_on_key";
    public static String MARKER_ICON_OFF_KEY = "marker_icon_off_key";
    public static final String VIEW_CALLED_FROM_DETAILS_KEY = "viewCalledFromDetailsKey";
    /**
     * Zoom used when the my-location button recentres the camera.
     */
    private static final int MY_LOCATION_ZOOM_LEVEL = 11;

    /**
     * Kept across view recreation: onCreateView inflates only once and returns this same hierarchy
     * afterwards.
     */
    private View mRootView = null;
    private BaseActivity mActivity;
    private ActivityInterface mInter;
    private GoogleMap mMap = null;
    private SupportMapFragment mapFragment = null;
    private List<Store> stores;
    private Cover markerOn;
    private Cover markerOff;

    private TextView storeMarkerInfoTitle;
    private TextView storeMarkerInfoSubtitle;
    private TextView storeMarkerInfoDistance;
    private RelativeLayout storeMarkerInfoContainer;
    /**
     * Keyed by LatLng, which compares by value, so two stores with identical coordinates share one
     * entry and the later store replaces the earlier one.
     */
    private Map<LatLng, MarkerExtraInfo> markersExtraInfo;
    /**
     * Null until a location is known; while it is null, store distances stay at the -1 sentinel.
     */
    private Location myLocation = null;
    /**
     * Null means no marker is selected; otherwise it is the key of the one entry whose selection
     * flag is on.
     */
    private LatLng currentSelectedMarker = null;  //temporary store, just to identify the last selected Marker
    private ImageView imgMyLocation;
    /**
     * Both bitmaps stay null until Glide delivers them; getIconMarkerOn and getIconMarkerOff fall
     * back to bundled placeholders until then.
     */
    private Bitmap onMarker = null; //temporary store, just to use it instead of a png to be loaded from resources
    private Bitmap offMarker = null; //temporary store, just to use it instead of a png to be loaded from resources
    /**
     * When true, the info panel gets no click listener, so tapping it does not open store details.
     */
    private boolean calledFromDetails = false;
    private String brandName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_brand_stores_map, container, false);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Precondition: arguments must hold the stores and both marker covers; initView reads
        // stores.size() and the Glide calls read both covers without null checks.
        Bundle arguments = getArguments();
        if (arguments != null) {
            stores = arguments.getParcelableArrayList(BRAND_STORES_KEY);
            markerOn = arguments.getParcelable(MARKER_ICON_ON_KEY);
            markerOff = arguments.getParcelable(MARKER_ICON_OFF_KEY);
            calledFromDetails = arguments.getBoolean(VIEW_CALLED_FROM_DETAILS_KEY);
            brandName = arguments.getString("brand_name");
            // Bitmaps are requested at the marker dimensions, the same values drawOnMap uses for
            // map padding.
            int width = getResources().getDimensionPixelOffset(R.dimen.stores_marker_width);
            int height = getResources().getDimensionPixelOffset(R.dimen.stores_marker_height);
            //preload img used in markers to show up
            Glide.with(mActivity.getApplicationContext()).load(markerOn.getThumb()).asBitmap().into(new SimpleTarget<Bitmap>(width, height) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    onMarker = resource;
                }
            });
            // Off markers may already be drawn with the placeholder when this bitmap arrives, so
            // its callback redraws them; if the map or markers are not ready yet,
            // refreshOffMarkers does nothing and drawOnMap uses the bitmap later.
            Glide.with(mActivity.getApplicationContext()).load(markerOff.getThumb()).asBitmap().into(new SimpleTarget<Bitmap>(width, height) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    offMarker = resource;
                    refreshOffMarkers(); //ensure that the offMarker bitmap is valid to redraw stores
                }
            });
        }

        initView(savedInstanceState);
    }

    /**
     * Redraws every recorded marker with the off icon. clear() removes all markers, then each is
     * re-added from the old marker's position, title and snippet, and the entry's marker reference
     * is replaced so later icon changes reach the new marker. Null entries and entries without a
     * marker are skipped.
     */
    private void refreshOffMarkers() {
        if (markersExtraInfo != null && mMap != null) {
            mMap.clear();
            for (MarkerExtraInfo markerInfo : markersExtraInfo.values()) {
                if (markerInfo == null) {
                    continue;
                }
                Marker foundMarkerInMap = markerInfo.marker;
                if (foundMarkerInMap != null) {
                    markerInfo.setMarker(mMap.addMarker(new MarkerOptions()
                            .position(foundMarkerInMap.getPosition())
                            .title(foundMarkerInMap.getTitle())
                            .icon(getIconMarkerOff())
                            .snippet(foundMarkerInMap.getSnippet())
                            .anchor(0.5f, 0.5f)));
                }
            }
        }
    }

    private void initView(Bundle savedInstanceState) {
        mInter.setActionBarMenuResource(0);
        mActivity.removeToolBarAnchor();
        // Exactly one store gives the singular title; any other count, including zero, gives the
        // plural.
        if (stores.size() == 1) {
            mActivity.setActionBarTitle(getResources().getString(R.string.store_title));
        } else {
            mActivity.setActionBarTitle(getResources().getString(R.string.stores_title));
        }
        mActivity.setActionBarColor(ContextCompat.getColor(getContext(), android.R.color.white));
        mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.black));
        mActivity.showActionBarShadow();

        //show message when there is no Internet
        TPNetworkUtils.checkInternetConnectionToast(mActivity, true, getResources().getString(R.string.no_internet_map_message));
        // Uses the last known location right away; if there is none, a single fix is requested,
        // and when it arrives the last known location is read again and stored.
        final SmartLocation smartLocation = new SmartLocation.Builder(mActivity)
                .logging(true)
                .build();
        Location lastLocation = smartLocation.location().getLastLocation();
        if (lastLocation == null) {
            smartLocation.location().oneFix().start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    location = smartLocation.location().getLastLocation();
                    setLocation(location);
                }
            });
        }
        // Called even with null so myLocation is reset. imgMyLocation is still null on this first
        // call, so the button's visibility is set below once the view has been found.
        setLocation(lastLocation);

        // Reused when the view is rebuilt, so entries from an earlier draw remain until drawOnMap
        // overwrites them by position.
        if (markersExtraInfo == null) {
            markersExtraInfo = new HashMap<>();
        }

        storeMarkerInfoContainer = (RelativeLayout) mRootView.findViewById(R.id.stores_map_marker_info_container);
        storeMarkerInfoTitle = (TextView) mRootView.findViewById(R.id.stores_map_marker_info_title);
        storeMarkerInfoSubtitle = (TextView) mRootView.findViewById(R.id.stores_map_marker_info_subtitle);
        storeMarkerInfoDistance = (TextView) mRootView.findViewById(R.id.stores_map_marker_info_distance);
        imgMyLocation = (ImageView) mRootView.findViewById(R.id.myLocation);

        // Recentres the camera on myLocation at zoom 11. The button is shown only if a location
        // was known at this point; setLocation can later hide it but never shows it.
        imgMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()))
                        .zoom(MY_LOCATION_ZOOM_LEVEL)
                        .build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });
        imgMyLocation.setVisibility((myLocation == null ? View.GONE : View.VISIBLE));
        setUpMapIfNeeded(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be both a BaseActivity and an ActivityInterface, or these casts throw
        // ClassCastException on attach.
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // When the activity is finishing, the map fragment is not removed and the map references
        // are kept.
        if (mActivity.isFinishing()) {
            return;
        }

        SupportMapFragment f = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
        if (f != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity's state
            // has been saved.
            getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }

        // Cleared so the next view creation looks up the map fragment again and requests a new
        // map.
        mMap = null;
        mapFragment = null;
    }

    private void setUpMapIfNeeded(Bundle savedInstanceState) {
        // Ensures Google Play Services is available, otherwise shows the error dialog
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS shows Play Services' resolution dialog with request code
        // 10 and skips map setup entirely.
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        if (result != ConnectionResult.SUCCESS) {
            googleAPI.getErrorDialog(getActivity(), result, 10).show();
        } else {
            // The lookup and the async map request happen once per map fragment reference;
            // onCreate is forwarded to the map fragment with the saved state on every call.
            if (this.mapFragment == null) {
                mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                setUpMap();
            }
            mapFragment.onCreate(savedInstanceState);
        }
    }

    private void setUpMap() {
        // The map arrives asynchronously. Markers are drawn only then, and only when there is at
        // least one store.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;

                if (stores != null && stores.size() > 0) {
                    drawOnMap(stores);
                }
            }
        });
    }

    private void drawOnMap(List<Store> stores) {
        if (mMap != null) {
            // Clearing first removes the markers of any earlier draw, so drawing twice does not
            // duplicate them.
            mMap.clear();

            int width = getResources().getDimensionPixelOffset(R.dimen.stores_marker_width);
            int height = getResources().getDimensionPixelOffset(R.dimen.stores_marker_height);
            // Insets the left, top and right edges by one marker size, so the later bounds fit
            // keeps the icons of edge markers inside the visible area; the bottom gets no inset.
            mMap.setPadding(width, height, width, 0);

            // Enable the location layer.
            mMap.setMyLocationEnabled(true);

            UiSettings uiSettings = mMap.getUiSettings();
            // The built-in location button is hidden because imgMyLocation does the recentring;
            // tilt, zoom controls and the map toolbar are also turned off.
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMapToolbarEnabled(false);

            int storesSize = stores.size();
            Store tempStore;
            Marker tempMarker;

            LatLng tempLatLngItem;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean hasCoordinates = false;
            for (int i = 0; i < storesSize; i++) {
                tempStore = stores.get(i);
                // Stores without both coordinates get no marker, no bounds entry and no extra
                // info, so they can never be selected.
                if (tempStore.getLatitude() != null && tempStore.getLongitude() != null) {
                    tempLatLngItem = new LatLng(tempStore.getLatitude(), tempStore.getLongitude());

                    builder.include(tempLatLngItem);
                    hasCoordinates = true;
                    // anchor(0.5, 0.5) centres the icon on the store position, and every marker
                    // starts with the off icon.
                    tempMarker = mMap.addMarker(new MarkerOptions()
                            .position(tempLatLngItem)
                            .title(tempStore.getName())
                            .icon(getIconMarkerOff())
                            .snippet(tempStore.getLocation())
                            .anchor(0.5f, 0.5f));

                    // -1 is the sentinel for an unknown distance; the click handler computes it
                    // later once a location exists.
                    float distance = (float) -1.0;
                    if (myLocation != null) {
                        distance = Utils.getLocationDistance(tempStore.getLatitude(), tempStore.getLongitude(), myLocation.getLatitude(), myLocation.getLongitude());
                    }

                    MarkerExtraInfo extraInfo = new MarkerExtraInfo(tempStore.getId(), tempMarker, distance, tempStore);
                    markersExtraInfo.put(tempLatLngItem, extraInfo);
                }
            }
            // build() throws if nothing was included, so the camera is fitted only when at least
            // one store has coordinates.
            if (hasCoordinates) {
                final LatLngBounds bounds = builder.build();

                // Fitting waits until the map has finished loading, because newLatLngBounds
                // without explicit dimensions needs the map laid out. The null check covers a view
                // destroyed before loading ends.
                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if (mMap == null) {
                            return;
                        }
                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                    }
                });
            }

            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    // Returning true below consumes the click, so the map's default info window
                    // and camera move do not happen.
                    final MarkerExtraInfo extraInfo = markersExtraInfo.get(marker.getPosition());
                    // The panel is rebuilt when nothing is selected or when the stored position is
                    // not the same LatLng object as this marker's position; the comparison uses !=
                    // rather than equals.
                    if ((currentSelectedMarker != null && currentSelectedMarker != marker.getPosition()) || currentSelectedMarker == null) {
                        storeMarkerInfoTitle.setText(marker.getTitle().toUpperCase());
                        if (marker.getSnippet() != null) {
                            storeMarkerInfoSubtitle.setText(marker.getSnippet().toUpperCase());
                        }

                        // The distance is computed lazily, when it was unknown at draw time but a
                        // location is now available.
                        if (extraInfo.markerDistance == -1 && myLocation != null && marker.getPosition() != null) {
                            extraInfo.markerDistance = Utils.getLocationDistance(marker.getPosition().latitude, marker.getPosition().longitude,
                                    myLocation.getLatitude(), myLocation.getLongitude());
                        }

                        if (extraInfo.markerDistance != -1) {
                            // Values below 1000 are shown as metres with two decimals, and larger
                            // values are divided by 1000 with no decimals, using the default
                            // locale: 850.456 gives "850.46 m", and 1500 gives 1.5, which is shown
                            // as "2 km".
                            if (extraInfo.markerDistance < 1000) {
                                storeMarkerInfoDistance.setText(String.format("%.02f m", extraInfo.markerDistance));
                            } else {
                                storeMarkerInfoDistance.setText(String.format("%.00f km", extraInfo.markerDistance / (float) 1000.0));
                            }
                            storeMarkerInfoDistance.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE keeps the distance row's space in the layout.
                            storeMarkerInfoDistance.setVisibility(View.INVISIBLE);
                        }

                        // Flags toggle rather than set, so the previous entry is flipped back to
                        // off before this one is flipped on; otherwise two markers would show the
                        // on icon.
                        if (currentSelectedMarker != null) {
                            //unselect it in the map
                            markersExtraInfo.get(currentSelectedMarker).changeSelectedFlag();
                            currentSelectedMarker = null;
                        }
                        extraInfo.changeSelectedFlag();
                        currentSelectedMarker = marker.getPosition();

                        // The panel bounces in over 600 ms and is made visible, since a map click
                        // may have left it GONE.
                        YoYo.with(Techniques.BounceInUp)
                                .duration(600)
                                .interpolate(new DecelerateInterpolator())
                                .playOn(storeMarkerInfoContainer);
                        storeMarkerInfoContainer.setVisibility(View.VISIBLE);

                        // The listener is replaced on each selection and captures this marker's
                        // entry, so a tap opens details for the store currently shown.
                        if (!calledFromDetails) {
                            storeMarkerInfoContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clears the selection before navigating, so the marker goes
                                    // back to off and the panel is hidden if the user returns.
                                    currentSelectedMarker = null;
                                    extraInfo.changeSelectedFlag();
                                    storeMarkerInfoContainer.setVisibility(View.GONE);
                                    Bundle arguments = new Bundle();
                                    arguments.putInt("storeIdKey", extraInfo.getStore().getId());
                                    arguments.putString("store_name", extraInfo.getStore().getName());
                                    arguments.putString("brand_name", brandName);
                                    arguments.putParcelable("marker_on_key", markerOn);
                                    arguments.putParcelable("marker_off_key", markerOff);
                                    arguments.putString("distanceKey", extraInfo.getStore().getCalculatedDistanceKm());
                                    // Uses the same keys as the controller's list route, with the
                                    // brand name and marker covers taken from this fragment's
                                    // arguments.
                                    mInter.openFragment(Globals.FRAGMENT.FRAGMENT_STORE_DETAILS.ordinal(), true, arguments);
                                }
                            });
                        }
                    }
                    return true;
                }
            });

            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A map tap acts only when a marker is selected: it flips that marker back to
                    // off and animates the panel out.
                    if (currentSelectedMarker != null) {
                        //unselect it in the map
                        markersExtraInfo.get(currentSelectedMarker).changeSelectedFlag();
                        currentSelectedMarker = null;

                        YoYo.with(Techniques.ZoomOutDown)
                                .duration(600)
                                .interpolate(new DecelerateInterpolator())
                                .withListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // GONE is applied at the end of the animation, so the
                                        // panel stays visible while it zooms out.
                                        storeMarkerInfoContainer.setVisibility(View.GONE);
                                    }
                                })
                                .playOn(storeMarkerInfoContainer);
                    }
                }
            });
        }
    }

    /**
     * Returns the bundled placeholder until the Glide bitmap has arrived, and builds a new
     * descriptor on each call.
     */
    private BitmapDescriptor getIconMarkerOff() {
        if (offMarker != null) {
            return BitmapDescriptorFactory.fromBitmap(offMarker);
        } else {
            return BitmapDescriptorFactory.fromResource(R.mipmap.marker_ph_off);
        }
    }

    /**
     * Same fallback for the selected icon.
     */
    private BitmapDescriptor getIconMarkerOn() {
        if (onMarker != null) {
            return BitmapDescriptorFactory.fromBitmap(onMarker);
        } else {
            return BitmapDescriptorFactory.fromResource(R.mipmap.marker_ph_on);
        }
    }

    /**
     * Stores the location. A null value hides the button once the view exists; a non-null value
     * never shows it.
     */
    private void setLocation(Location location) {
        myLocation = location;
        if (location == null && imgMyLocation != null) {
            imgMyLocation.setVisibility(View.GONE);
        }
    }

    /**
     * An inner class, so its icon changes use the fragment's current bitmaps through
     * getIconMarkerOn and getIconMarkerOff.
     */
    class MarkerExtraInfo {
        public int poiId = -1;
        public Marker marker;
        public float markerDistance = (float) -1.0;
        public Store store = null;

        private boolean isSelected;

        /**
         * Entries start unselected, which matches the off icon each marker is drawn with.
         */
        public MarkerExtraInfo(int poiId, Marker marker, float markerDistance, Store store) {
            this.poiId = poiId;
            this.marker = marker;
            this.markerDistance = markerDistance;
            this.store = store;
            this.isSelected = false;
        }

        /**
         * Flips the selection and swaps the icon to match. Two calls restore the original state,
         * so callers must pair each select with exactly one unselect.
         */
        public void changeSelectedFlag() {
            isSelected = !isSelected;
            if (isSelected) {
                marker.setIcon(getIconMarkerOn());
            } else {
                marker.setIcon(getIconMarkerOff());
            }
        }

        public Store getStore() {
            return store;
        }

        public void setStore(Store store) {
            this.store = store;
        }

        /**
         * Used by refreshOffMarkers after a redraw, so icon changes reach the marker now on the
         * map.
         */
        public void setMarker(Marker marker) {
            this.marker = marker;
        }
    }
}
