/*
 * Fetches the brand list through the discover web service and hands it to a
 * BrandsControllerInterface view, keeping the last successful result in memory. loadBrands first
 * calls showLoading and then takes one of two paths. It either replays the cached list, or it
 * enqueues an asynchronous request whose callback stores the list and calls setContent, or on
 * failure passes the mapped error to processError.
 */
package gng.fenvenor.pt.gng.discover.brands;

import android.app.Activity;

import gng.fenvenor.pt.gng.discover.DiscoverWebService;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.List;

import pt.fenvenor.utilsminimal.TPToolsUtils;

public class BrandsController {

    /**
     * Holds the result of the last successful request and stays null until one succeeds, so the
     * first loadBrands call always goes to the network.
     */
    private List<BrandModel> brands;
    private Activity mActivity;
    private BrandsControllerInterface mCallback;
    private ActivityInterface mActivityCallback;


    /**
     * Instantiates a new Brands controller.
     *
     * @param activity         the activity
     * @param activitycallback the activitycallback
     * @param callback         the callback
     */
    public BrandsController( Activity activity, ActivityInterface activitycallback, BrandsControllerInterface callback) {
        mActivity = activity;
        mCallback = callback;
        mActivityCallback = activitycallback;
    }

    /**
     * Loads the brands, reusing the cached list unless a reload is forced.
     *
     * @param forceLoad whether to request the brands again
     */
    public void loadBrands(boolean forceLoad) {
        mCallback.showLoading();
        // With a cached list and no forced reload, the view gets the same list instance again and
        // no request is made.
        if(brands != null && !forceLoad) {
            mCallback.setContent(brands);
        } else {
            DiscoverWebService service = (DiscoverWebService) mActivityCallback.getService().getService();
            // The request passes a scale value from the activity, the current language, and a
            // comma-separated field list that includes every JSON key BrandModel maps with
            // SerializedName.
            service.getBrands(TPToolsUtils.getScale(mActivity), Utils.getLanguage(),
                    "color,brand,public,sharable,collections_cover,lookbooks_cover,stores_cover,media_cover,annotation,sales_active,sales_cover,marker_on,marker_off,collections_active,lookbooks_active,stores_active,media_active",
                    "gng.fenvenor.pt.gng").enqueue(new GNGCallback<BaseModel<List<BrandModel>>>() {
                @Override
                public void onSuccess(BaseModel<List<BrandModel>> body) {
                    // A response that arrives after the activity has begun finishing is dropped
                    // and not even cached.
                    if(mActivity != null && !mActivity.isFinishing()) {
                        if(mCallback != null) {
                            brands = body.getData();
                            mCallback.setContent(brands);
                        }
                    }
                }

                @Override
                public void onFailure(GNGResponseError errorResponse) {
                    // Errors leave the cache untouched, so a previously loaded list is still
                    // replayed by the next non-forced load.
                    mCallback.processError(errorResponse.getMappedError());
                }
            });
        }
    }




}
