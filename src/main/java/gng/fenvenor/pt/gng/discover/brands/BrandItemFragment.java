/*
 * Builds the list of sections for one brand and routes a tap to the matching screen of the hosting
 * DiscoverActivity. The sections are sales, collections, lookbooks, stores and media, plus an
 * external website row. onCreate reads the brand that newInstance put in the arguments,
 * onCreateView turns the brand's active flags and covers into BrandItemModel rows, and the click
 * listener passes the tapped row to brandCategoryClicked. Stores need location and storage
 * permissions; when either is missing the fragment requests them and reopens stores from
 * onRequestPermissionsResult, using the remembered clickedPosition.
 */
package gng.fenvenor.pt.gng.discover.brands;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.DiscoverActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BrandItemFragment extends BaseUIFragment {

    /**
     * Request code that onRequestPermissionsResult checks to recognise this fragment's permission
     * request.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 1002;

    /**
     * Filled from the arguments in onCreate; onCreateView dereferences it without a check, so it
     * expects a "brand" argument to be present.
     */
    private BrandModel brand;

    /**
     * Set by newInstance through setController; the arguments bundle does not carry it.
     */
    private BrandsController controller;

    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Index of the last tapped row, kept so the permission callback can look up that row's picture
     * after the system dialog closes.
     */
    private int clickedPosition;

    /**
     * The brand goes into the arguments bundle, while the controller is attached straight to the
     * instance.
     */
    static BrandItemFragment newInstance(BrandModel brand, BrandsController controller) {
        BrandItemFragment fragment = new BrandItemFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("brand", brand);
        fragment.setArguments(bundle);
        fragment.setController(controller);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments bundle the brand stays null.
        this.brand = getArguments() != null ? (BrandModel) getArguments().getParcelable("brand") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brand_list, container, false);

        // Titles are indexed by position (0 sales, 1 collections, 2 lookbooks, 3 stores, 4 media),
        // the same order as the two arrays below.
        ArrayList<String> categoryTitles = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.brand_categories)));
        // Cover image per section in the same order; a section with no cover gets a null picture,
        // which the adapter's fallback covers.
        String[] categoryPictures = {
                brand.getSalesCover() == null ? null : brand.getSalesCover().getImage(),
                brand.getCollectionsCover() == null ? null : brand.getCollectionsCover().getImage(),
                brand.getLookbooksCover() == null ? null : brand.getLookbooksCover().getImage(),
                brand.getStoresCover() == null ? null : brand.getStoresCover().getImage(),
                brand.getMediaCover() == null ? null : brand.getMediaCover().getImage()
        };
        // Background colour per section: the cover's main colour, or the brand's default colour
        // when that cover is missing.
        String[] categoryPictureBackground = {
                brand.getSalesCover() == null ? brand.getDefaultColor() : brand.getSalesCover().getMainColor(),
                brand.getCollectionsCover() == null ? brand.getDefaultColor() : brand.getCollectionsCover().getMainColor(),
                brand.getLookbooksCover() == null ? brand.getDefaultColor() : brand.getLookbooksCover().getMainColor(),
                brand.getStoresCover() == null ? brand.getDefaultColor() : brand.getStoresCover().getMainColor(),
                brand.getMediaCover() == null ? brand.getDefaultColor() : brand.getMediaCover().getMainColor(),
        };

        // The size only sets capacity; rows are added just for active sections, so the list can
        // hold fewer entries than titles, or none at all.
        ArrayList<BrandItemModel> items = new ArrayList<>(categoryTitles.size());

        if (brand.isSalesActive()) {
            items.add(new BrandItemModel(categoryTitles.get(0), categoryPictures[0], categoryPictureBackground[0], BrandItemType.SALES));
        }

        if (brand.isCollectionsActive()) {
            items.add(new BrandItemModel(categoryTitles.get(1), categoryPictures[1], categoryPictureBackground[1], BrandItemType.COLLECTION));
        } else if(brand.getId().equals("1")){
            items.add(new BrandItemModel(getString(R.string.continue_on_website), categoryPictures[1], categoryPictureBackground[1], BrandItemType.EXTERNAL_LINK));
        }

        if (brand.isLookbooksActive()) {
            items.add(new BrandItemModel(categoryTitles.get(2), categoryPictures[2], categoryPictureBackground[2], BrandItemType.LOOK_BOOK));
        }

        if (brand.isStoresActive()) {
            items.add(new BrandItemModel(categoryTitles.get(3), categoryPictures[3], categoryPictureBackground[3], BrandItemType.STORE));

        }

        if (brand.isMediaActive()) {
            items.add(new BrandItemModel(categoryTitles.get(4), categoryPictures[4], categoryPictureBackground[4], BrandItemType.MEDIA));
        }

        // The root of the inflated layout is the ListView itself, hence the cast.
        ListView listView = (ListView) view;

        BrandItemListAdapter adapter = new BrandItemListAdapter(getActivity(), R.layout.brand_list_item_row, items);
        listView.setAdapter(adapter);
        // The row is read from the view's own adapter, so the position always resolves against the
        // displayed list.
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                BrandItemListAdapter adapter = (BrandItemListAdapter) adapterView.getAdapter();
                if(adapter != null) {
                    brandCategoryClicked(position, brand, adapter.getItem(position));
                }
            }
        };
        listView.setOnItemClickListener(itemClickListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the listener reference together with the view.
        itemClickListener  = null;
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            // Results are stored by permission name, so the check below does not depend on the
            // order in which the system returns them.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // An empty result array, as when the request is cancelled, opens nothing.
            if (grantResults.length > 0) {

                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // The tap that started the request is gone by now, so the picture comes from
                    // the row saved in clickedPosition.
                    BrandItemListAdapter adapter = (BrandItemListAdapter) ((ListView)getView()).getAdapter();
                    if(adapter != null) {
                        openStores(generateDefaultBundle(brand, adapter.getPictureAtPosition(clickedPosition)), (DiscoverActivity) getActivity());
                    }
                }
            }
        }
    }

    public void setController(BrandsController brandsController) {
        this.controller = brandsController;
    }

    /**
     * Every section receives the brand and the row's picture URL, and the row type then picks the
     * target screen.
     */
    private void brandCategoryClicked(int position, BrandModel model, BrandItemModel itemModel) {
        // Saved first so a later permission result can rebuild the same bundle.
        clickedPosition = position;
        Bundle bundle = generateDefaultBundle(model, itemModel.getPicture());

        DiscoverActivity activity = (DiscoverActivity) getActivity();
        // A fragment no longer attached has no activity, so the tap is ignored.
        if(activity == null) return;

        switch (itemModel.getType()) {
            // SALES has no break: it adds sales=1 and falls through to COLLECTION, so sales open
            // the collections screen with that flag set.
            case SALES:
                bundle.putInt("sales", 1);
            case COLLECTION:
                activity.openFragment(Globals.FRAGMENT.FRAGMENT_COLLECTIONS.ordinal(), true, bundle);
                break;
            case LOOK_BOOK:
                activity.openFragment(Globals.FRAGMENT.FRAGMENT_LOOKBOOKS.ordinal(), true, bundle);
                break;
            case STORE:
                openStores(bundle, activity);
                break;
            case MEDIA:
                activity.openFragment(Globals.FRAGMENT.FRAGMENT_MEDIA.ordinal(), true, bundle);
                break;
            case EXTERNAL_LINK:
                // Only the brand whose id is "1" has a link target; for any other brand this row
                // does nothing.
                if(model.getId().equals("1")) {
                    Utils.openUrl(activity, "https://www.levi.pt/");
                }
                break;
        }
    }

    /**
     * The keys "brand" and "pictureURL" are what every screen opened from here receives.
     */
    private Bundle generateDefaultBundle(BrandModel model, String pictureUrl) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("brand", model);
        bundle.putString("pictureURL", pictureUrl);
        return bundle;
    }

    /**
     * Opens stores only when both storage and location are granted. If the system asks for a
     * rationale for either one, a snackbar offers the app settings instead of prompting again.
     * Otherwise both permissions are requested together and onRequestPermissionsResult completes
     * the navigation.
     */
    private void openStores(Bundle bundle, DiscoverActivity activity) {
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            activity.openFragment(Globals.FRAGMENT.FRAGMENT_STORES.ordinal(), true, bundle);
        } else {
            // Storage is checked before location, so when both call for a rationale only the
            // storage message appears.
            if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(getView(), R.string.brand_permissions_request_external_storage_warning, Snackbar.LENGTH_LONG)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.openApplicationSettings(BrandItemFragment.this.getActivity());
                            }
                        })
                        .show();
            } else if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)){
                Snackbar.make(getView(), R.string.brand_permissions_request_location_warning, Snackbar.LENGTH_LONG)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.openApplicationSettings(BrandItemFragment.this.getActivity());
                            }
                        })
                        .show();
            } else {
                // The answer comes back through onRequestPermissionsResult with
                // PERMISSIONS_REQUEST_LOCATION as the request code.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_LOCATION);
            }

        }
    }
}
