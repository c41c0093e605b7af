/*
 * Drives the brand stores screens. It requests either a brand's store list or one store's details
 * from the discover web service, and reports to the view callback in a fixed order: showLoading
 * first, then setStoresInformation or setStoreDetails followed by showData, or processError on
 * failure. The service is fetched from the host activity on every call. It also builds the
 * argument bundle that opens the store details fragment when a listed store is tapped, and hands
 * email composition to a utility.
 */
package gng.fenvenor.pt.gng.discover.stores.controller;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.DiscoverWebService;
import gng.fenvenor.pt.gng.discover.brands.BrandModel;
import gng.fenvenor.pt.gng.discover.stores.model.Store;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.List;

import pt.fenvenor.utilsminimal.TPToolsUtils;

public class BrandStoresController {

    private BrandStoresControllerInterface mCallback;
    private Activity mActivity;
    private ActivityInterface mActivityCallback;

    public BrandStoresController(Activity mActivity, ActivityInterface mActivityCallback, BrandStoresControllerInterface mCallback) {
        this.mActivity = mActivity;
        this.mCallback = mCallback;
        this.mActivityCallback = mActivityCallback;
    }

    public void getStoresByBrand(String brandId, String fields) {
        mCallback.showLoading();

        // The service holder returns an untyped service, so this cast requires the host activity
        // to supply a DiscoverWebService; any other type throws ClassCastException here.
        DiscoverWebService service = (DiscoverWebService) mActivityCallback.getService().getService();

        // Besides the brand id, the request carries a fixed identifier string, the activity's
        // screen scale and the current language; fields is passed through unchanged.
        service.getStoresByBrandId(brandId, "gng.thingpink.pt.gng",
                TPToolsUtils.getScale(mActivity), Utils.getLanguage(), fields)
                .enqueue(new GNGCallback<BaseModel<List<Store>>>() {
            @Override
            public void onSuccess(BaseModel<List<Store>> response) {
                // Only the success path checks that the activity is still alive and the callback
                // is set; a result arriving while the activity is finishing is dropped, whereas
                // failures go straight to processError.
                if (mActivity != null && !mActivity.isFinishing()) {
                    if (mCallback != null) {
                        // updateList is always false for this fetch.
                        mCallback.setStoresInformation(response.getData(), false);
                        mCallback.showData();
                    }
                }
            }

            @Override
            public void onFailure(GNGResponseError mappedError) {
                mCallback.processError(mappedError.getMappedError());
            }
        });
    }

    public void storesListItemClick(Store store, BrandModel brand) {
        // Navigation needs a store with both coordinates; a null store or a missing latitude or
        // longitude shows a short toast instead. brand is not null-checked, so it must be non-null
        // whenever store passes.
        if (mActivityCallback != null && store != null && store.getLatitude() != null && store.getLongitude() != null) {
            Bundle arguments = new Bundle();
            arguments.putInt("storeIdKey", store.getId());
            arguments.putString("store_name", store.getName());
            arguments.putString("distanceKey", store.getCalculatedDistanceKm());
            arguments.putParcelable("marker_on_key", brand.getMarkerOn());
            arguments.putParcelable("marker_off_key", brand.getMarkerOff());
            arguments.putString("brand_name", brand.getName());
            // These are the same keys the map fragment's info panel uses to open store details, so
            // both routes give the details screen the same arguments.
            mActivityCallback.openFragment(Globals.FRAGMENT.FRAGMENT_STORE_DETAILS.ordinal(), true, arguments);
        } else {
            Toast.makeText(mActivity, R.string.store_details_error_warning, Toast.LENGTH_SHORT).show();
        }
    }

    public void sendEmail(String email, String subject, String message) {
        TPToolsUtils.openSendEmail(mActivity, email, subject, message);
    }

    /**
     * Same loading, success and failure flow as getStoresByBrand, but for a single store looked up
     * by id.
     */
    public void getStoreDetails(final int storeId, String fields) {
        mCallback.showLoading();

        DiscoverWebService service = (DiscoverWebService) mActivityCallback.getService().getService();

        service.getStoreDetailsById(storeId, "gng.thingpink.pt.gng",
                TPToolsUtils.getScale(mActivity), Utils.getLanguage(), fields)
                .enqueue(new GNGCallback<BaseModel<Store>>() {
            @Override
            public void onSuccess(BaseModel<Store> response) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    if (mCallback != null) {
                        mCallback.setStoreDetails(response.getData());
                        mCallback.showData();
                    }
                }
            }

            @Override
            public void onFailure(GNGResponseError mappedError) {
                mCallback.processError(mappedError.getMappedError());
            }
        });
    }
}
