/*
 * Fetches a brand's lookbooks, genders, gender-filtered lookbooks, paged looks and single look
 * details from the DiscoverWebService, and hands each result to a
 * BrandLookBooksControllerInterface view. Each method looks up the service through the
 * ActivityInterface and enqueues one asynchronous request. Success is forwarded only while the
 * activity is present and not finishing. Requests that first show loading (gender lookbooks, first
 * look page, look details) end with showData, showErrorData or processError. The paged-look
 * methods instead append via addNextLooksInformation and only log failures; openFragment delegates
 * navigation to the host.
 */
package gng.fenvenor.pt.gng.discover.lookbooks.controller;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.discover.DiscoverWebService;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Look;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBook;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBookGenderModel;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBookModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.List;

import pt.fenvenor.utilsminimal.TPToolsUtils;

public class BrandLookBooksController {

    private static final String TAG = "BrandLookBooksController";
    private Activity mActivity;
    /**
     * Receives every result; it is also the target of showLoading, showData, showErrorData and
     * processError, so one controller serves one screen.
     */
    private BrandLookBooksControllerInterface mCallback;
    private ActivityInterface mActivityCallback;

    public BrandLookBooksController(Activity mActivity, ActivityInterface mActivityCallback, BrandLookBooksControllerInterface mCallback) {
        this.mActivity = mActivity;
        this.mCallback = mCallback;
        this.mActivityCallback = mActivityCallback;
    }

    /**
     * Passes the list straight to setContent with no loading or data state change; a failure is
     * only logged, so the view hears nothing then.
     */
    public void loadLookBooks(String brandId) {
        // The service is fetched again on every call and cast, which assumes the host's service
        // wrapper holds a DiscoverWebService.
        DiscoverWebService service = ((DiscoverWebService) mActivityCallback.getService().getService());

        // Every request in this class sends the same fixed identifier string, the device screen
        // scale from TPToolsUtils and the current language from Utils.
        service.getBrandLookBooks(brandId, "gng.fenvenor.pt.gng",
                TPToolsUtils.getScale(mActivity), Utils.getLanguage()).enqueue(new GNGCallback<BaseModel<List<LookBookModel>>>() {
            @Override
            public void onSuccess(BaseModel<List<LookBookModel>> response) {
                // The callback runs after the network call completes, possibly after the screen
                // has closed; this check skips updating a view whose activity is gone or
                // finishing.
                if (BrandLookBooksController.this.mActivity != null && !BrandLookBooksController.this.mActivity.isFinishing() && BrandLookBooksController.this.mCallback != null) {
                    BrandLookBooksController.this.mCallback.setContent(response.getData());
                }
            }

            @Override
            public void onFailure(GNGResponseError errorResponse) {
                Log.e(TAG, "Error loading lookbooks : " + errorResponse.getErrorType());
            }

        });
    }

    /**
     * An empty or null gender list is treated as an error state: zero genders gives showErrorData,
     * three genders gives setGenders then showData, so the view has its data before being shown.
     */
    public void getGendersByBrand(final String brandId) {
        DiscoverWebService service = ((DiscoverWebService) mActivityCallback.getService().getService());

        service.getGendersByBrand(brandId, "gng.fenvenor.pt.gng",
                TPToolsUtils.getScale(mActivity), Utils.getLanguage()).enqueue(new GNGCallback<BaseModel<List<LookBookGenderModel>>>() {
            @Override
            public void onSuccess(BaseModel<List<LookBookGenderModel>> response) {
                if (BrandLookBooksController.this.mActivity != null && !BrandLookBooksController.this.mActivity.isFinishing() && BrandLookBooksController.this.mCallback != null) {
                    List<LookBookGenderModel> genderList = response.getData();

                    if (genderList != null && !genderList.isEmpty()) {
                        BrandLookBooksController.this.mCallback.setGenders(genderList);
                        BrandLookBooksController.this.mCallback.showData();
                    } else {
                        BrandLookBooksController.this.mCallback.showErrorData();
                    }
                }
            }

            @Override
            public void onFailure(GNGResponseError errorResponse) {
                // Unlike the success path, this path does not check the activity before reporting
                // the mapped error to the view.
                BrandLookBooksController.this.mCallback.processError(errorResponse.getMappedError());
                Log.e(TAG, "Error loading genders : " + errorResponse.getErrorType());
            }

        });
    }

    /**
     * Shows loading before the request, and on success calls showData even when the returned list
     * is null or empty, unlike the gender and look requests.
     */
    public void getLookBooksByBrandGender(String brandId, String gender){

        mCallback.showLoading();

        DiscoverWebService service = ((DiscoverWebService) mActivityCallback.getService().getService());

        service.getLookBooksByBrandGender(brandId, "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), gender).enqueue(new GNGCallback<BaseModel<List<LookBook>>>() {
            @Override
            public void onSuccess(BaseModel<List<LookBook>> response) {
                if (BrandLookBooksController.this.mActivity != null && !BrandLookBooksController.this.mActivity.isFinishing() && BrandLookBooksController.this.mCallback != null) {
                    BrandLookBooksController.this.mCallback.setLookBooksByBrandGender(response.getData());
                    BrandLookBooksController.this.mCallback.showData();
                }
            }

            @Override
            public void onFailure(GNGResponseError errorResponse) {
                BrandLookBooksController.this.mCallback.processError(errorResponse.getMappedError());
            }
        });
    }

    /**
     * Does nothing when the host is gone or finishing; otherwise the enum's ordinal is the id
     * handed to the host, with a true flag.
     */
    public void openFragment(Globals.FRAGMENT fragment, Bundle data) {
        if (mActivityCallback == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mActivityCallback.openFragment(fragment.ordinal(), true, data);
    }

    /**
     * Loads the first page of looks, using Globals.LOOKS_LIMIT_PAGINATION as the limit and null as
     * the max id; an empty page shows the error state.
     */
    public void getLooksByLookBookId(int lookBookId){

        mCallback.showLoading();

        DiscoverWebService service = ((DiscoverWebService) mActivityCallback.getService().getService());

        service.getLooksByLookBookIdPaginated(lookBookId, "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), Globals.LOOKS_LIMIT_PAGINATION, null).enqueue(new GNGCallback<BaseModel<List<Look>>>() {
            @Override
            public void onSuccess(BaseModel<List<Look>> response) {
                if (BrandLookBooksController.this.mActivity != null && !BrandLookBooksController.this.mActivity.isFinishing() && BrandLookBooksController.this.mCallback != null) {
                    List<Look> lookBooks = response.getData();
                    if(lookBooks != null && !lookBooks.isEmpty()) {
                        BrandLookBooksController.this.mCallback.setLooksInformation(lookBooks);
                        BrandLookBooksController.this.mCallback.showData();
                    } else {
                        BrandLookBooksController.this.mCallback.showErrorData();
                    }
                }
            }

            @Override
            public void onFailure(GNGResponseError errorResponse) {
                BrandLookBooksController.this.mCallback.processError(errorResponse.getMappedError());
            }

        });
    }

    /**
     * Loads a further page with the caller's limit and a null max id; the result, even null, is
     * appended without any loading or data state change.
     */
    public void getLooksByLookBookIdPaginated(int lookBookId, int paginate){

        DiscoverWebService service = ((DiscoverWebService) mActivityCallback.getService().getService());

        service.getLooksByLookBookIdPaginated(lookBookId, "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), paginate, null).enqueue(new GNGCallback<BaseModel<List<Look>>>() {
            @Override
            public void onSuccess(BaseModel<List<Look>> response) {
                if (BrandLookBooksController.this.mActivity != null && !BrandLookBooksController.this.mActivity.isFinishing() && BrandLookBooksController.this.mCallback != null) {
                    List<Look> looks = response.getData();

                    BrandLookBooksController.this.mCallback.addNextLooksInformation(looks);
                }
            }

            @Override
            public void onFailure(GNGResponseError errorResponse) {
                Log.e(TAG, "Error loading looks : " + errorResponse.getErrorType());
            }

        });
    }

    /**
     * Requests one look and shows loading first; a null look in the response leads to
     * showErrorData.
     */
    public void getLookDetails(int lookId){

        mCallback.showLoading();

        DiscoverWebService service = ((DiscoverWebService) mActivityCallback.getService().getService());

        // The comma-separated list names the cover, models and share parts, the same parts the
        // details screen reads from the returned Look.
        service.getLook(lookId, "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), "cover,models,share").enqueue(new GNGCallback<BaseModel<Look>>() {
            @Override
            public void onSuccess(BaseModel<Look> response) {
                if (BrandLookBooksController.this.mActivity != null && !BrandLookBooksController.this.mActivity.isFinishing() && BrandLookBooksController.this.mCallback != null) {
                    Look look = response.getData();
                    if (look != null) {
                        BrandLookBooksController.this.mCallback.setLookDetails(look);
                        BrandLookBooksController.this.mCallback.showData();
                    } else {
                        BrandLookBooksController.this.mCallback.showErrorData();
                    }
                }
            }

            @Override
            public void onFailure(GNGResponseError errorResponse) {
                BrandLookBooksController.this.mCallback.processError(errorResponse.getMappedError());
            }

        });
    }

    /**
     * Same as getLooksByLookBookIdPaginated, except maxId is sent where the other page calls send
     * null; failures are only logged.
     */
    public void getLooksByLookBookIdPaginatedWithMaxId(int lookBookId, int limit, int maxId){

        DiscoverWebService service = ((DiscoverWebService) mActivityCallback.getService().getService());

        service.getLooksByLookBookIdPaginated(lookBookId, "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), limit, maxId).enqueue(new GNGCallback<BaseModel<List<Look>>>() {
            @Override
            public void onSuccess(BaseModel<List<Look>> response) {
                if (BrandLookBooksController.this.mActivity != null && !BrandLookBooksController.this.mActivity.isFinishing() && BrandLookBooksController.this.mCallback != null) {
                    List<Look> looks = response.getData();
                    BrandLookBooksController.this.mCallback.addNextLooksInformation(looks);
                }
            }

            @Override
            public void onFailure(GNGResponseError errorResponse) {
                Log.e(TAG, "Error loading paginated lookbooks : " + errorResponse.getErrorType());
            }
        });
    }
}
