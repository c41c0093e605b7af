/*
 * Loads a brand's media through the activity's DiscoverWebService and pushes the results to a
 * BrandMediaControllerInterface view. The first-page and details requests call showLoading first.
 * On success they hand the data to the view and then call showData; on failure they pass the
 * mapped error to processError. The paging request shows no loader, only appends results, and logs
 * failures instead of reporting them. Each success callback returns early when the activity is
 * null or finishing, or when no view callback is set.
 */
package gng.fenvenor.pt.gng.discover.media.controller;

import android.app.Activity;
import android.util.Log;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.discover.DiscoverWebService;
import gng.fenvenor.pt.gng.discover.media.model.Medium;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.List;

import pt.fenvenor.utilsminimal.TPToolsUtils;
import retrofit2.Call;

public class BrandMediaController {

    private static final String TAG = "BrandMediaController";

    /**
     * Provides the service holder used for every request and the fragment navigation used by
     * mediaClicked.
     */
    private ActivityInterface mActivityCallback;
    /**
     * The view that receives the loading state, the data and the errors; it may be null, which the
     * success callbacks check.
     */
    private BrandMediaControllerInterface mCallback;
    private Activity mActivity;

    public BrandMediaController(Activity pActivity, ActivityInterface pActivityCallback,
                                BrandMediaControllerInterface pCallback)
    {
        this.mActivity = pActivity;
        this.mCallback = pCallback;
        this.mActivityCallback = pActivityCallback;
    }

    public void mediaClicked(int mediaIndex)
    {
        // Navigation goes through the activity callback, which receives the fragment enum's
        // ordinal as the fragment id.
        mActivityCallback.openFragment(Globals.FRAGMENT.FRAGMENT_MEDIA_ITEM.ordinal(), true, null);
    }


    public void getMediasByBrandId(String pBrandId)
    {
        mCallback.showLoading();

        // The holder returns a general service, so it is cast here; if it is not a
        // DiscoverWebService, a ClassCastException is thrown before any request is made.
        DiscoverWebService lService = (DiscoverWebService) mActivityCallback.getService().getService();

        // The arguments match the paging request except the last one, which is null here and holds
        // the since value in getMediasByBrandIdPaginatedWithMaxId.
        Call<BaseModel<List<Medium>>> lRequest = lService.getMedias(pBrandId, "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), "feature_level", 10, null);

        lRequest.enqueue(new GNGCallback<BaseModel<List<Medium>>>() {
            @Override
            public void onSuccess(BaseModel<List<Medium>> response)
            {
                // Skip if the activity is gone or no callback is set
                if (mActivity == null || mActivity.isFinishing() || mCallback == null) return;

                // The list is set before showData so the view already holds it when it leaves the
                // loading state.
                mCallback.setMediasInformation(response.getData());
                mCallback.showData();
            }

            @Override
            public void onFailure(GNGResponseError failure) {
                mCallback.processError(failure.getMappedError());
            }

        });
    }

    /**
     * Fetches a further page using since without showing a loader. Results go to
     * addNextMediasInformation, and errors are only logged, so the view's current state is left as
     * it is.
     */
    public void getMediasByBrandIdPaginatedWithMaxId(String pBrandId, int since)
    {
        DiscoverWebService lService = (DiscoverWebService) mActivityCallback.getService().getService();

        Call<BaseModel<List<Medium>>> lRequest = lService.getMedias(pBrandId, "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), "feature_level", 10, since);
        lRequest.enqueue(new GNGCallback<BaseModel<List<Medium>>>() {
            @Override
            public void onSuccess(BaseModel<List<Medium>> response)
            {
                // Skip if the activity is gone or no callback is set
                if (mActivity == null || mActivity.isFinishing() || mCallback == null) return;

                mCallback.addNextMediasInformation(response.getData());
            }

            @Override
            public void onFailure(GNGResponseError failure) {
                Log.e(TAG, "Error loading medias page: " + failure.getErrorType());
            }
        });

    }

    /**
     * Loads a single medium by id, passing name,description,share as the final argument to
     * getMedia. It follows the same loading, showData and processError sequence as the first-page
     * request.
     */
    public void getMediaDetails(int pMediaId)
    {
        mCallback.showLoading();

        DiscoverWebService lService = (DiscoverWebService) mActivityCallback.getService().getService();

        Call<BaseModel<Medium>> lRequest = lService.getMedia(pMediaId, "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), "name,description,share");

        lRequest.enqueue(new GNGCallback<BaseModel<Medium>>() {
            @Override
            public void onSuccess(BaseModel<Medium> response)
            {
                // Skip if the activity is gone or no callback is set
                if (mActivity == null || mActivity.isFinishing() || mCallback == null) return;

                mCallback.setMediumDetails(response.getData());
                mCallback.showData();
            }

            @Override
            public void onFailure(GNGResponseError failure) {
                mCallback.processError(failure.getMappedError());
            }

        });

    }


}
