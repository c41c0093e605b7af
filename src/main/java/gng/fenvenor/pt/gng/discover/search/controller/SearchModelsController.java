/*
 * Wraps the discover web service calls used by the search screens. Each request method takes the
 * service from the activity interface, enqueues an asynchronous call, and hands the parsed data to
 * the SearchModelsControllerInterface callback. Most success paths end with showData. Failures go
 * to processError or to a toast. The gender and query requests show loading before they start.
 * anonymousLogin saves the returned session and then chains into addItemToCart with the new access
 * token.
 */
package gng.fenvenor.pt.gng.discover.search.controller;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.DiscoverWebService;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionGenderModel;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.discover.collections.model.StockStore;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Article;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.shopping.model.CartArticleSendModel;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;

public class SearchModelsController {

    private static final String TAG = "SearchModelsController";
    private Activity mActivity;
    private SearchModelsControllerInterface mCallback;
    private ActivityInterface mActivityCallback;

    public SearchModelsController(Activity context, ActivityInterface mInter, SearchModelsControllerInterface callback) {
        mActivity = context;
        mCallback = callback;
        mActivityCallback = mInter;
    }

    /**
     * The call is silently dropped when either callback is missing or the activity is finishing.
     * The fragment is passed by its enum ordinal, so reordering Globals.FRAGMENT changes which
     * screen opens.
     */
    public void openFragment(Globals.FRAGMENT fragment, Bundle bundle) {
        if (mActivityCallback == null || mActivity == null)
            return;
        if (mActivity.isFinishing())
            return;
        mActivityCallback.openFragment(fragment.ordinal(), true, bundle);
    }

    /**
     * Shows loading, then requests the genders for one brand. A null or empty list is treated as
     * an error, not as an empty screen.
     */
    public void getGendersByBrand(String id) {
        mCallback.showLoading();
        DiscoverWebService service = (DiscoverWebService)mActivityCallback.getService().getService();
        service.getCollectionGendersByBrand(id,
                "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage())
                .enqueue(new GNGCallback<BaseModel<List<CollectionGenderModel>>>() {
            @Override
            public void onSuccess(BaseModel<List<CollectionGenderModel>> response) {
                // The response may arrive after the activity has finished or the callback has been
                // cleared. In that case it is ignored.
                if(mActivity != null && !mActivity.isFinishing() && mCallback !=null){
                    List<CollectionGenderModel> data = response.getData();
                    if(data != null && !data.isEmpty()){
                        mCallback.setGenders(data);
                        mCallback.showData();
                    }else{
                        mCallback.showErrorData();
                    }
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                mCallback.processError(error.getMappedError());
            }
        });
    }

    /**
     * This runs in two steps. The login response is saved under "session_v2" before its access
     * token is used to add the article to the cart. On failure, showData only ends the loading
     * state and nothing is added.
     */
    public void anonymousLogin(final Article selectedArticle) {
        DiscoverWebService service = (DiscoverWebService)mActivityCallback.getService().getService();
        service.anonymousLogin(TPToolsUtils.getScale(mActivity),Utils.getLanguage(), "gng.fenvenor.pt.gng", "user,target_gender_id", Globals.PLATFORM_ID)
                .enqueue(new GNGCallback<BaseModel<LoginResponseModel>>() {
            @Override
            public void onSuccess(BaseModel<LoginResponseModel> response) {
                TPSettingsUtils.saveObjectToSettings(mActivity, "session_v2", response.getData());
                addItemToCart(selectedArticle, response.getData().getAccess_token());
            }
            @Override
            public void onFailure(GNGResponseError error) {
                mCallback.showData();
            }
        });
    }

    /**
     * start is sent for paging; any nonzero start appends results silently via
     * addNextModelsData.
     */
    public void getQueryModelsNextPage(Integer sales, int limit, int start, String brandId, String genderId, String seasonId, String query){
        // Only the first page shows the loading state
        if(start == 0){
            mCallback.showLoading();
        }
        DiscoverWebService service = (DiscoverWebService)mActivityCallback.getService().getService();
        // This calls the same endpoint as getQueryModels with the same fields,
        // "cover,brand,badge". Only the start offset differs.
        service.getQueryModels(sales, limit, start, "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), brandId, genderId, seasonId, query, "cover,brand,badge")
                .enqueue(new GNGCallback<BaseModel<List<CollectionItem>>>() {
            @Override
            public void onSuccess(BaseModel<List<CollectionItem>> response) {
                if(mActivity != null && !mActivity.isFinishing() && mCallback !=null){
                    // Results are appended, never replaced. showData is called on every page, even
                    // when no loading was shown.
                    mCallback.addNextModelsData(response.getData());
                    mCallback.showData();
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                mCallback.processError(error.getMappedError());
            }
        });
    }

    /**
     * Loads the first page of models for one brand, gender and season. The results replace what
     * the screen shows through setModelsByBrandGenderInformation.
     */
    public void getQueryModels(Integer sales, int limit, String brandId, String genderId, String seasonId, String query){
        mCallback.showLoading();
        DiscoverWebService service = (DiscoverWebService)mActivityCallback.getService().getService();
        // Unlike the paged call, start is sent as null so the first page is returned.
        service.getQueryModels(sales, limit, null, "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), brandId, genderId, seasonId, query, "cover,brand,badge")
                .enqueue(new GNGCallback<BaseModel<List<CollectionItem>>>() {
            @Override
            public void onSuccess(BaseModel<List<CollectionItem>> response) {
                if(mActivity != null && !mActivity.isFinishing() && mCallback !=null){
                    mCallback.setModelsByBrandGenderInformation(response.getData());
                    mCallback.showData();
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                mCallback.processError(error.getMappedError());
            }
        });
    }

    /**
     * The body is a Gson-serialised list holding one entry: the article id as a string, with
     * quantity 1. For example, article 42 becomes a one-element array for "42". The token is
     * passed so the cart belongs to the given session.
     */
    public void addItemToCart(Article articleFinal, String token) {

        List<CartArticleSendModel> data = new ArrayList<>();
        CartArticleSendModel model = new CartArticleSendModel(""+articleFinal.getId(), 1);
        data.add(model);
        Gson gson = new Gson();
        String json = gson.toJson(data);
        Log.e("JSON BODY", json);

        DiscoverWebService service = (DiscoverWebService)mActivityCallback.getService().getService();
        service.addItemsToCart("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), json, "items,model_color,brand", token)
                .enqueue(new GNGCallback<BaseModel<Cart>>() {
            @Override
            public void onSuccess(BaseModel<Cart> response) {
                if(mActivity != null && !mActivity.isFinishing() && mCallback !=null){
                    mCallback.incrementShoppingBagCounter();
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                // A server message is shown as a long toast. Otherwise a generic not-added string
                // is shown as a short toast.
                if(error.getError()!=null && !TextUtils.isEmpty(error.getError().getMessage())) {
                    Toast.makeText(mActivity, error.getError().getMessage(), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.article_unsuccessful_added_to_cart), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Requests the article sizes with their colour and EAN fields. The resulting list is handed to
     * setArticles.
     */
    public void getSizesForDefaultArticle(String id) {
        DiscoverWebService service = (DiscoverWebService)mActivityCallback.getService().getService();
        service.getArticleSizes(id, "gng.fenvenor.pt.gng", Utils.getLanguage(), "color,ean")
                .enqueue(new GNGCallback<BaseModel<List<Article>>>() {
            @Override
            public void onSuccess(BaseModel<List<Article>> response) {
                if(mActivity != null && !mActivity.isFinishing() && mCallback !=null){
                    mCallback.setArticles(response.getData());
                    mCallback.showData();
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                mCallback.processError(error.getMappedError());
            }
        });
    }

    /**
     * A null stock list reaches the callback as (null, null), so the receiver can tell there is no
     * data. An empty list is passed through with its article.
     */
    public void getStock(final Article article) {
        DiscoverWebService service = (DiscoverWebService)mActivityCallback.getService().getService();
        service.getStock(article.getId(), "gng.fenvenor.pt.gng")
                .enqueue(new GNGCallback<BaseModel<List<StockStore>>>() {
            @Override
            public void onSuccess(BaseModel<List<StockStore>> response) {
                if(mActivity != null && !mActivity.isFinishing() && mCallback !=null){
                    //CHECK STOCK
                    List<StockStore> data = response.getData();
                    if(data == null){
                        Log.d(TAG, "Stock array is empty!");
                        mCallback.setStockStoreItems(null, null);
                    }else {
                        mCallback.setStockStoreItems(article, data);
                    }
                }
            }
            @Override
            public void onFailure(GNGResponseError error) {
                Log.e(TAG, "Error checking article's stock. " + (error!=null && error.getError() != null?error.getError().getMessage():""));
                showError(error);
                mCallback.setOnStockFailure();
            }
        });
    }

    /**
     * Shows the server's message when it has one. Otherwise it shows the generic login server
     * error string.
     */
    private void showError(GNGResponseError error) {
        if(error.getError()!=null && !TextUtils.isEmpty(error.getError().getMessage())) {
            Toast.makeText(mActivity, error.getError().getMessage(), Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_server_error), Toast.LENGTH_LONG).show();
        }
    }
}
