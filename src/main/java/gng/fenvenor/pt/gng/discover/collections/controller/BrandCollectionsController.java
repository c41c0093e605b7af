/*
 * Connects the brand and collection screens to DiscoverWebService: each public method builds a
 * Retrofit call through the service that the ActivityInterface supplies, enqueues it with a
 * GNGCallback, and passes the result to a BrandCollectionsControllerInterface. Most success
 * handlers first check that the activity is still alive and a callback is set, hand over the data,
 * and then switch the screen out of its loading state with showData or showErrorData. Failures are
 * either forwarded as mapped errors, shown as toasts, or only logged. Two requests can chain into
 * a second request: a first collection page with getFilters true goes on to fetch the filter
 * definitions, and anonymousLogin saves the new session and then adds the chosen article to the
 * cart. Later collection pages go through one shared callback field that appends results rather
 * than replacing them.
 */
package gng.fenvenor.pt.gng.discover.collections.controller;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Wishlist;
import gng.fenvenor.pt.gng.discover.DiscoverWebService;
import gng.fenvenor.pt.gng.discover.collections.model.Collection;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionGenderModel;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.discover.collections.model.Season;
import gng.fenvenor.pt.gng.discover.collections.model.StockStore;
import gng.fenvenor.pt.gng.discover.collections.model.WishlistModel;
import gng.fenvenor.pt.gng.discover.collections.products.filter.CollectionFilter;
import gng.fenvenor.pt.gng.discover.collections.products.filter.CollectionFilterOptions;
import gng.fenvenor.pt.gng.discover.collections.products.filter.model.CollectionFilterServerModel;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Article;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Color;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.shopping.model.CartArticleSendModel;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;
import retrofit2.Call;

/**
 * Holds the three collaborators passed to the constructor, and every request reads them afresh. No
 * request is tracked or cancelled here, so a response can arrive after the screen has closed,
 * which is why the success handlers check the activity's state.
 */
public class BrandCollectionsController {

    /**
     * Supplies context for the scale value, string resources and toasts, and its isFinishing state
     * decides whether a late response is dropped.
     */
    private Activity mActivity;
    /**
     * Receives the loaded data and the showLoading, showData, showErrorData and processError state
     * changes.
     */
    private BrandCollectionsControllerInterface mCallback;
    /**
     * Provides the service holder that every request is built from, and handles fragment
     * navigation.
     */
    private ActivityInterface mActivityCallback;
    private static final String TAG = "BrandCollectionsController";

    /**
     * The request methods call through all three references without null checks, so they need
     * non-null arguments here. Only openFragment tolerates a null activity or activity interface.
     */
    public BrandCollectionsController(Activity activity, ActivityInterface activityInterface, BrandCollectionsControllerInterface callback) {
        mActivity = activity;
        mCallback = callback;
        mActivityCallback = activityInterface;
    }

    /**
     * Sends the fragment enum as its ordinal together with a fixed true flag. The request is
     * dropped when the activity is gone or finishing, so navigation never starts on a closing
     * screen.
     */
    public void openFragment(Globals.FRAGMENT fragment, Bundle bundle) {
        if (mActivityCallback == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mActivityCallback.openFragment(fragment.ordinal(), true, bundle);
    }

    /**
     * Shows loading, then passes the season list to the callback exactly as received. Unlike the
     * gender and collection lookups, a null or empty list still ends in showData, not
     * showErrorData.
     */
    public void getSeasons(String brandId) {
        mCallback.showLoading();

        // The holder returns an untyped service object, and this cast assumes it is the
        // DiscoverWebService implementation. Every request method in this class repeats the same
        // cast.
        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        Call<BaseModel<List<Season>>> call = discoverWebService.getBrandSeasons(brandId,
                "gng.thingpink.pt.gng", Utils.getLanguage());
        // enqueue runs the request off the calling thread and reports back later, so the activity
        // may have finished by the time onSuccess runs.
        call.enqueue(new GNGCallback<BaseModel<List<Season>>>() {
                         @Override
                         public void onSuccess(BaseModel<List<Season>> value) {
                             // Drops the response if the screen has gone away, so the callback
                             // never updates views of a finishing activity.
                             if (mActivity == null || mActivity.isFinishing() || mCallback == null) {
                                 return;
                             }
                             List<Season> seasons = value.getData();
                             mCallback.setSeasons(seasons);
                             mCallback.showData();
                         }

                         @Override
                         public void onFailure(GNGResponseError error) {
                             // On failure only the mapped error reaches the callback. This method
                             // does not call showData or showErrorData itself.
                             mCallback.processError(error.getMappedError());
                         }
                     }

        );


    }

    /**
     * Sends the device scale from TPToolsUtils alongside the brand and language, and shows loading
     * until the answer arrives.
     */
    public void getGendersByBrand(String brandId) {
        mCallback.showLoading();

        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        Call<BaseModel<List<CollectionGenderModel>>> call = discoverWebService.getCollectionGendersByBrand(
                brandId,
                "gng.thingpink.pt.gng",
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage());
        call.enqueue(new GNGCallback<BaseModel<List<CollectionGenderModel>>>() {
                         @Override
                         public void onSuccess(BaseModel<List<CollectionGenderModel>> value) {
                             if (mActivity == null || mActivity.isFinishing() || mCallback == null) {
                                 return;
                             }
                             List<CollectionGenderModel> genders = value.getData();
                             // A null list and an empty list are treated the same: both lead to
                             // showErrorData, so the screen gets genders only when there is at
                             // least one.
                             if (genders != null && !genders.isEmpty()) {
                                 mCallback.setGenders(genders);
                                 mCallback.showData();
                             } else {
                                 mCallback.showErrorData();
                             }
                         }

                         @Override
                         public void onFailure(GNGResponseError error) {
                             mCallback.processError(error.getMappedError());
                         }
                     }
        );


    }

    /**
     * sales is a boxed Integer, so the caller can pass null and it is forwarded unchanged to the
     * service. As with genders, a missing or empty result switches to showErrorData.
     */
    public void getBrandCollections(String brandId, String genderId, String seasonId, Integer sales) {
        mCallback.showLoading();
        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        Call<BaseModel<List<Collection>>> call = discoverWebService.getBrandCollections(
                brandId,
                "gng.thingpink.pt.gng",
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                genderId,
                seasonId,
                sales);
        call.enqueue(new GNGCallback<BaseModel<List<Collection>>>() {
                         @Override
                         public void onSuccess(BaseModel<List<Collection>> value) {
                             if (mActivity == null || mActivity.isFinishing() || mCallback == null) {
                                 return;
                             }
                             List<Collection> collections = value.getData();
                             if (collections != null && !collections.isEmpty()) {
                                 mCallback.setCollectionsByBrandGender(collections);
                                 mCallback.showData();
                             } else {
                                 mCallback.showErrorData();
                             }
                         }

                         @Override
                         public void onFailure(GNGResponseError error) {
                             mCallback.processError(error.getMappedError());
                         }
                     }
        );
    }

    /**
     * Loads the first page of a collection's items (offset 0, page size 10) without a sales value.
     * When getFilters is true, a second request for the filter definitions follows. The page size
     * matches the one in getCollectionModelsNextPage, so later pages line up with this one.
     */
    public void getCollectionByCollectionIdGenderAndBrand(
            final int collectionId,
            final String brand_id,
            final CollectionGenderModel collectionGenderModel,
            final String seasonId,
            Map<String, String> options,
            final boolean getFilters) {
        mCallback.showLoading();

        // A null options map is replaced by an empty one, so the service always receives a map
        // even when no filter is applied.
        if (options == null)
            options = new HashMap<>(0);

        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        // The null in the sales position is what separates this request from the sales variant
        // below, which otherwise sends the same arguments.
        Call<BaseModel<List<CollectionItem>>> call = discoverWebService.getCollectionModels(
                collectionId,
                options,
                "gng.thingpink.pt.gng",
                null,
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                brand_id,
                collectionGenderModel.getId(),
                seasonId,
                "cover,gender,season,description,badge",
                0,
                10
        );
        call.enqueue(new GNGCallback<BaseModel<List<CollectionItem>>>() {
                         @Override
                         public void onSuccess(BaseModel<List<CollectionItem>> value) {
                             // The response object itself is also checked, because its data is
                             // read straight away and then used to decide whether filters are
                             // fetched.
                             if (mActivity == null || mActivity.isFinishing() || mCallback == null || value == null) {
                                 return;
                             }
                             // The items go to the screen before any filter request starts. In the
                             // getFilters path, showData is held back until the filters arrive, so
                             // the loading state covers both requests.
                             mCallback.setCollectionInformation(value.getData());

                             // Passes null for sales so the filter request matches the plain,
                             // non-sales item request.
                             if (getFilters) {
                                 //get all the filters
                                 getCollectionFilters(null, brand_id, seasonId, collectionGenderModel, collectionId);
                             } else {
                                 // Without filters, the activity's back action runs before
                                 // showData. On a plain Activity with nothing left to go back to,
                                 // this finishes the activity, so this branch relies on something
                                 // being on top of the back stack when it is reached.
                                 mActivity.onBackPressed();
                                 mCallback.showData();
                             }

                         }

                         @Override
                         public void onFailure(GNGResponseError error) {
                             mCallback.processError(error.getMappedError());
                         }
                     }
        );
    }

    /**
     * Same flow as the method above, except that an int sales value is sent both with the item
     * request and with the follow-up filter request. The int is boxed when passed on to
     * getCollectionFilters.
     */
    public void getCollectionWithSalesByCollectionIdGenderAndBrand(
            final int collectionId,
            final int sales,
            final String brand_id,
            final CollectionGenderModel collectionGenderModel,
            final String seasonId,
            Map<String, String> options,
            final boolean getFilters) {
        mCallback.showLoading();

        if (options == null)
            options = new HashMap<>(0);

        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        Call<BaseModel<List<CollectionItem>>> call = discoverWebService.getCollectionModels(
                collectionId,
                options,
                "gng.thingpink.pt.gng",
                sales,
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                brand_id,
                collectionGenderModel.getId(),
                seasonId,
                "cover,gender,season,description,badge",
                0,
                10
        );
        call.enqueue(new GNGCallback<BaseModel<List<CollectionItem>>>() {
                         @Override
                         public void onSuccess(BaseModel<List<CollectionItem>> value) {
                             if (mActivity == null || mActivity.isFinishing() || mCallback == null || value == null) {
                                 return;
                             }

                             // Hands over the first page before deciding between fetching filters
                             // and the back-then-showData path, exactly as the non-sales variant
                             // does.
                             mCallback.setCollectionInformation(value.getData());

                             if (getFilters) {
                                 //get all the filters
                                 getCollectionFilters(sales, brand_id, seasonId, collectionGenderModel, collectionId);
                             } else {
                                 mActivity.onBackPressed();
                                 mCallback.showData();
                             }
                         }

                         @Override
                         public void onFailure(GNGResponseError error) {
                             mCallback.processError(error.getMappedError());
                         }
                     }
        );
    }


    /**
     * Fetches a single model's details with a wide include list. On success, the item goes to
     * setModelDetails and the screen switches to showData.
     */
    public void getModelByModelId(String model_id, String brand_id) {
        mCallback.showLoading();

        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        Call<BaseModel<CollectionItem>> call = discoverWebService.getModel(
                model_id,
                "gng.thingpink.pt.gng",
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                brand_id,
                "cover,gender,composition,description,care_label,delivery_return,season,share,media,brand");
        call.enqueue(new GNGCallback<BaseModel<CollectionItem>>() {
                         @Override
                         public void onSuccess(BaseModel<CollectionItem> value) {
                             if (mActivity == null || mActivity.isFinishing() || mCallback == null) {
                                 return;
                             }
                             CollectionItem collectionItem = value.getData();
                             mCallback.setModelDetails(collectionItem);
                             mCallback.showData();
                         }

                         @Override
                         public void onFailure(GNGResponseError error) {
                             // The failure path does three things: it reports the mapped error,
                             // restores the action bar, and switches to showErrorData. The cast
                             // means this path requires the activity to be a BaseActivity.
                             mCallback.processError(error.getMappedError());
                             ((BaseActivity) mActivity).showActionBar();
                             mCallback.showErrorData();
                         }
                     }
        );
    }

    /**
     * A secondary request that never touches the loading state. On success the list is passed
     * through unchanged, and on failure it is only logged, so the main model screen stays as it is
     * either way.
     */
    public void getModelRelatedProdcuts(String model_id) {

        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        Call<BaseModel<List<CollectionItem>>> call = discoverWebService.getModelRelatedProducts(model_id,
                "gng.thingpink.pt.gng",
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                "cover,composition,cares,description");

        call.enqueue(new GNGCallback<BaseModel<List<CollectionItem>>>() {
                         @Override
                         public void onSuccess(BaseModel<List<CollectionItem>> value) {
                             if (mActivity == null || mActivity.isFinishing() || mCallback == null) {
                                 return;
                             }
                             mCallback.setModelRelatedProducts(value.getData());
                         }

                         @Override
                         public void onFailure(GNGResponseError error) {
                             Log.e(TAG, "Getting a model's related products has failed: " + error.getErrorType());
                         }
                     }
        );
    }

    /**
     * Like the related-products request, it leaves loading state alone and only logs failures. The
     * access token is sent as a request parameter.
     */
    public void getMyWishlists(String accessToken) {

        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        Call<BaseModel<List<Wishlist>>> call = discoverWebService.getMyWishlists(
                "gng.thingpink.pt.gng",
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                accessToken,
                "cover,description,share");

        call.enqueue(new GNGCallback<BaseModel<List<Wishlist>>>() {
                         @Override
                         public void onSuccess(BaseModel<List<Wishlist>> value) {
                             if (mActivity == null || mActivity.isFinishing() || mCallback == null) {
                                 return;
                             }
                             mCallback.setMyWishlists(value.getData());
                         }

                         @Override
                         public void onFailure(GNGResponseError error) {
                             Log.e(TAG, "Getting my whishlists has failed: " + error.getErrorType());
                         }
                     }
        );

    }

    /**
     * The wishlist is captured as final so the success handler can pair it with the server's
     * WishlistModel answer. A failure is both logged and shown to the user through showError.
     */
    public void addModelToWishlist(final Wishlist wishlist, String model_id, String model_color_id, String accessToken) {
        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        Call<BaseModel<WishlistModel>> call = discoverWebService.addModelToWishlist(
                wishlist.getId(),
                model_id,
                "gng.thingpink.pt.gng",
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                model_color_id,
                accessToken);

        call.enqueue(new GNGCallback<BaseModel<WishlistModel>>() {
                         @Override
                         public void onSuccess(BaseModel<WishlistModel> value) {
                             if (mActivity == null || mActivity.isFinishing() || mCallback == null) {
                                 return;
                             }
                             mCallback.addModelToWishlist(wishlist, value.getData());
                         }

                         @Override
                         public void onFailure(GNGResponseError error) {
                             Log.e(TAG, "Adding model to whishlist has failed: " + error.getErrorType());
                             showError(error);
                         }
                     }
        );
    }

    /**
     * Shows the server's own message when one is present and non-empty. Otherwise it falls back to
     * the generic server-error string. Both use a long toast.
     */
    private void showError(GNGResponseError error) {
        if (error.getError() != null && !TextUtils.isEmpty(error.getError().getMessage())) {
            Toast.makeText(mActivity, error.getError().getMessage(), Toast.LENGTH_LONG).show();
        } else {
            //no message from the server, show a generic one
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_server_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the new name together with the access token. On success the created wishlist is passed
     * to wishlistCreated, and on failure a toast is shown and the error is logged.
     */
    public void createNewWishlist(final String wishlistName, String accessToken) {
        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        Call<BaseModel<Wishlist>> call = discoverWebService.createNewWishlist(
                "gng.thingpink.pt.gng",
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                wishlistName,
                accessToken);

        call.enqueue(new GNGCallback<BaseModel<Wishlist>>() {
                         @Override
                         public void onSuccess(BaseModel<Wishlist> value) {
                             if (mActivity == null || mActivity.isFinishing() || mCallback == null) {
                                 return;
                             }
                             mCallback.wishlistCreated(value.getData());
                         }

                         @Override
                         public void onFailure(GNGResponseError error) {
                             showError(error);
                             Log.e(TAG, "Creating new whishlist has failed: " + error.getErrorType());
                         }
                     }
        );
    }

    /**
     * Only reached from the two first-page loaders when getFilters is true. It calls showLoading
     * again, so the screen stays in its loading state until this second answer arrives. The
     * argument order here differs from getCollectionModels, with the package string after the
     * language.
     */
    private void getCollectionFilters(Integer sales, String brand_id, String season_id, CollectionGenderModel collectionGenderModel, int collection_id) {
        mCallback.showLoading();
        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        Call<BaseModel<CollectionFilterServerModel>> call = discoverWebService.getCollectionFilters(
                collection_id,
                sales,
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                "gng.thingpink.pt.gng",
                brand_id,
                season_id,
                collectionGenderModel.getId());

        call.enqueue(new GNGCallback<BaseModel<CollectionFilterServerModel>>() {
                         @Override
                         public void onSuccess(BaseModel<CollectionFilterServerModel> value) {
                             if (mActivity == null || mActivity.isFinishing() || mCallback == null) {
                                 return;
                             }

                             // The overload below turns the server model into display filters, and
                             // this success path is the only place in the getFilters flow that
                             // calls showData.
                             List<CollectionFilter> collectionFilters = getCollectionFilters(value);
                             mCallback.setFiltersInformation(collectionFilters);

                             mCallback.showData();
                         }

                         @Override
                         public void onFailure(GNGResponseError error) {
                             mCallback.processError(error.getMappedError());
                         }
                     }
        );
    }

    /**
     * Builds up to three filters in a fixed order: order-by, then price, then colors. A section
     * missing from the server data is left out, and if none are present the result is an empty
     * list. For example, an order block with only min_price and promo labels, prices of -1/-1 and
     * no colors gives two entries: order-by with two options and price with none.
     */
    private List<CollectionFilter> getCollectionFilters(BaseModel<CollectionFilterServerModel> collectionModel) {
        CollectionFilter orderBy = null;
        CollectionFilter price = null;
        CollectionFilter colors = null;

        List<CollectionFilter> list = null;

        //order by filter
        if (collectionModel.getData().getOrder() != null) {

            // Each sort option is added only when the server sent a label for it, in the fixed
            // order min price, max price, promo, new.
            List<CollectionFilterOptions> options = new ArrayList<>();
            if (collectionModel.getData().getOrder().getMin_price() != null) {
                options.add(new CollectionFilterOptions(Globals.MIN_PRICE, 0, collectionModel.getData().getOrder().getMin_price()));
            }
            if (collectionModel.getData().getOrder().getMax_price() != null) {
                options.add(new CollectionFilterOptions(Globals.MAX_PRICE, 0, collectionModel.getData().getOrder().getMax_price()));
            }
            if (collectionModel.getData().getOrder().getPromo() != null) {
                options.add(new CollectionFilterOptions(Globals.PROMO, 0, collectionModel.getData().getOrder().getPromo()));
            }
            if (collectionModel.getData().getOrder().getNewTitle() != null) {
                options.add(new CollectionFilterOptions(Globals.NEW, 0, collectionModel.getData().getOrder().getNewTitle()));
            }

            // The order-by filter is created whenever the order block exists, even if every label
            // was null and options is empty.
            orderBy = new CollectionFilter(Globals.FILTER_BY_ORDER, mActivity.getResources().getString(R.string.filters_order_by), options);
        }

        //price filter
        if (collectionModel.getData().getPrices() != null ) {
            List<CollectionFilterOptions> options = new ArrayList<>();

            // -1 on either bound means no usable range, so no option is added. The price filter
            // itself is still added, with an empty option list. With min 10 and max 90, the filter
            // holds a single option (10, 90).
            if (collectionModel.getData().getPrices().getMin() != -1
                    && collectionModel.getData().getPrices().getMax() != -1) {
                options.add(new CollectionFilterOptions(collectionModel.getData().getPrices().getMin(),
                        collectionModel.getData().getPrices().getMax()));
            }

            price = new CollectionFilter(Globals.FILTER_BY_PRICE, mActivity.getResources().getString(R.string.filters_price_title), options);
        }

        //colors filter
        List<Color> colorList = collectionModel.getData().getColors();
        if (colorList != null && !colorList.isEmpty()) {
            int size = colorList.size();
            List<CollectionFilterOptions> options = new ArrayList<>(size);

            // Creates one option per server color, kept in the server's order, carrying the
            // color's id, hex value and marker.
            for (int i = 0; i < size; i++) {
                Color color = colorList.get(i);
                options.add(new CollectionFilterOptions(
                        color.getId(), 2, color.getHex(), color.getMarker()));
            }
            colors = new CollectionFilter(Globals.FILTER_BY_COLOR, mActivity.getResources().getString(R.string.filters_color_title), options);
        }

        // Non-null filters are appended in the same order they were built, so the screen always
        // sees order-by before price before colors.
        list = new ArrayList<>();
        if (orderBy != null) {
            list.add(orderBy);
        }
        if (price != null) {
            list.add(price);
        }
        if (colors != null) {
            list.add(colors);
        }
        return list;
    }

    /**
     * Sends a single article as a one-element JSON array built by Gson. On success only the bag
     * counter is incremented and showData is not called, while the failure path does call it.
     */
    public void addItemToCart(Article selectedArticle, final String accessToken) {

        List<CartArticleSendModel> cartArticleSendModelList = new ArrayList<>();
        // The article id is turned into a string by concatenation and paired with the value 1.
        // That makes one entry, so the serialized array has exactly one element.
        CartArticleSendModel cartArticleSendModel = new CartArticleSendModel(selectedArticle.getId() + "", 1);
        cartArticleSendModelList.add(cartArticleSendModel);

        Gson gson = new Gson();
        // The field names in the JSON come from CartArticleSendModel, and the whole array travels
        // as one string parameter rather than as a request body object.
        String articlesToSend = gson.toJson(cartArticleSendModelList);

        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        Call<BaseModel<Cart>> call = discoverWebService.addItemsToCart(
                "gng.thingpink.pt.gng",
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                articlesToSend,
                "items,model_color,brand",
                accessToken);

        call.enqueue(new GNGCallback<BaseModel<Cart>>() {
                             @Override
                             public void onSuccess(BaseModel<Cart> value) {
                                 if (mActivity == null || mActivity.isFinishing() || mCallback == null) {
                                     return;
                                 }
                                 mCallback.incrementShoppingBagCounter();
                             }

                             @Override
                             public void onFailure(GNGResponseError error) {
                                 // A server-supplied message is shown as a long toast. Otherwise a
                                 // cart-specific fallback is shown as a short toast, which differs
                                 // from the generic message in showError.
                                 if (error.getError() != null && !TextUtils.isEmpty(error.getError().getMessage())) {
                                     //show error
                                     Toast.makeText(mActivity, error.getError().getMessage(), Toast.LENGTH_LONG).show();
                                 } else {
                                     Toast.makeText(mActivity, mActivity.getResources().getString(R.string.article_unsuccessful_added_to_cart), Toast.LENGTH_SHORT).show();
                                 }
                                 // Ends the loading state on failure. There is no activity check
                                 // here, unlike the success handler.
                                 mCallback.showData();
                             }

                         }

        );
    }

    /**
     * Fetches the cart with only its items included, using the session token. The result goes to
     * setCartSimplified, followed by showData.
     */
    public void getSimplifiedCart(String sessionToken) {
        mCallback.showLoading();

        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        Call<BaseModel<Cart>> call = discoverWebService.getCart("gng.thingpink.pt.gng",
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                sessionToken,
                "items");

        call.enqueue(new GNGCallback<BaseModel<Cart>>() {
                         @Override
                         public void onSuccess(BaseModel<Cart> value) {
                             if (mActivity == null || mActivity.isFinishing() || mCallback == null) {
                                 return;
                             }
                             mCallback.setCartSimplified(value.getData());
                             mCallback.showData();
                         }

                         @Override
                         public void onFailure(GNGResponseError error) {
                             mCallback.processError(error.getMappedError());
                         }
                     }

        );
    }

    /**
     * Unlike the other model requests, this one sends no scale value and never shows loading. On
     * success it both sets the articles and calls showData, and on failure it only shows a toast.
     */
    public void getSizesForDefaultArticle(String article_id) {
        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();

        Call<BaseModel<List<Article>>> call = discoverWebService.getArticleSizes(article_id,
                "gng.thingpink.pt.gng",
                Utils.getLanguage(),
                "color,ean");

        call.enqueue(new GNGCallback<BaseModel<List<Article>>>() {
                         @Override
                         public void onSuccess(BaseModel<List<Article>> value) {
                             if (mActivity == null || mActivity.isFinishing() || mCallback == null) {
                                 return;
                             }
                             mCallback.setArticles(value.getData());
                             mCallback.showData();
                         }

                         @Override
                         public void onFailure(GNGResponseError error) {
                             showError(error);
                         }
                     }

        );
    }

    /**
     * Creates an anonymous session and then uses it at once to add the chosen article to the cart,
     * so a user without a session can still add to the bag. Its success handler has no
     * activity-state check, unlike the others.
     */
    public void anonymousLogin(final Article selectedArticle) {
        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        Call<BaseModel<LoginResponseModel>> call = discoverWebService.anonymousLogin(TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                "gng.thingpink.pt.gng",
                "user,target_gender_id",
                Globals.PLATFORM_ID);

        call.enqueue(new GNGCallback<BaseModel<LoginResponseModel>>() {
                         @Override
                         public void onSuccess(BaseModel<LoginResponseModel> value) {
                             // The login data is stored under the session_v2 key first. The access
                             // token from the same response is then passed straight into
                             // addItemToCart, not read back from settings.
                             TPSettingsUtils.saveObjectToSettings(mActivity, "session_v2", value.getData());

                             addItemToCart(selectedArticle, value.getData().getAccess_token());
                         }

                         @Override
                         public void onFailure(GNGResponseError error) {
                             // A failed anonymous login only leaves the loading state. No toast or
                             // error is shown.
                             mCallback.showData();
                         }
                     }
        );
    }

    /**
     * A single callback instance is shared by every next-page request. It holds no per-request
     * data, so it cannot tell which offset a response belongs to, and it simply appends whatever
     * arrives. It never calls showLoading or showData, so paging does not change the screen's
     * state.
     */
    private GNGCallback<BaseModel<List<CollectionItem>>> callbackCollectionNextPage = new GNGCallback<BaseModel<List<CollectionItem>>>() {
        @Override
        public void onSuccess(BaseModel<List<CollectionItem>> value) {
            if (mActivity == null || mActivity.isFinishing() || mCallback == null || value == null) {
                return;
            }
            // Data is appended through addNextCollectionInformation rather than replacing the list
            // as setCollectionInformation does on the first page.
            mCallback.addNextCollectionInformation(value.getData());
        }

        @Override
        public void onFailure(GNGResponseError error) {
            mCallback.processError(error.getMappedError());
        }
    };

    /**
     * The caller supplies the offset, and the page size is fixed at 10 like the first page. After
     * one full first page the next call uses offset 10, then 20, and so on. sales may be null for
     * non-sale collections, matching the first-page variants.
     */
    public void getCollectionModelsNextPage(Map<String, String> options,
                                            int collection_id,
                                            Integer sales,
                                            String brand_id,
                                            String season_id,
                                            CollectionGenderModel collectionGenderModel,
                                            int offset) {

        // As in the first-page loaders, a null options map becomes an empty one, so the same
        // filter query shape is kept across pages.
        if (options == null)
            options = new HashMap<>(0);

        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        Call<BaseModel<List<CollectionItem>>> call = discoverWebService.getCollectionModels(
                collection_id,
                options,
                "gng.thingpink.pt.gng",
                sales,
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                brand_id,
                collectionGenderModel.getId(),
                season_id,
                "cover,gender,season,description,badge",
                offset,
                10
        );
        call.enqueue(callbackCollectionNextPage);
    }

    /**
     * Loads the color variants of a model with a broad include list. On failure the mapped error
     * goes to the callback and a toast is also shown, so the user is told twice through different
     * channels.
     */
    public void getModelColorsByModelId(String model_id) {
        mCallback.showLoading();
        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        Call<BaseModel<List<Color>>> call = discoverWebService.getColorsForModel(
                model_id,
                "gng.thingpink.pt.gng",
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                "model,cover,composition,description,cares,share,media,brand");

        call.enqueue(new GNGCallback<BaseModel<List<Color>>>() {
                         @Override
                         public void onSuccess(BaseModel<List<Color>> value) {
                             if (mActivity == null || mActivity.isFinishing() || mCallback == null) {
                                 return;
                             }
                             mCallback.setColors(value.getData());
                             mCallback.showData();
                         }

                         @Override
                         public void onFailure(GNGResponseError error) {
                             mCallback.processError(error.getMappedError());
                             showError(error);
                         }
                     }

        );
    }

    /**
     * Does not touch the loading state. The article is captured so the success handler can pair it
     * with the store list it belongs to.
     */
    public void getStock(final Article article) {
        DiscoverWebService discoverWebService = (DiscoverWebService) mActivityCallback.getService().getService();
        Call<BaseModel<List<StockStore>>> call = discoverWebService.getStock(
                article.getId(),
                "gng.thingpink.pt.gng");

        call.enqueue(new GNGCallback<BaseModel<List<StockStore>>>() {
                         @Override
                         public void onSuccess(BaseModel<List<StockStore>> value) {
                             if (mActivity == null || mActivity.isFinishing() || mCallback == null) {
                                 return;
                             }

                             List<StockStore> storeItems = value.getData();
                             // Only a null list takes this path. An empty list is passed through
                             // together with the article, so the callback must tell an empty
                             // result apart from the null pair sent here.
                             if (storeItems == null) {
                                 Log.d(TAG, "Stock array is empty!");
                                 mCallback.setStockStoreItems(null, null);
                                 return;
                             }

                             mCallback.setStockStoreItems(article, storeItems);
                         }

                         @Override
                         public void onFailure(GNGResponseError error) {
                             // The log line copes with a missing error or error body by using an
                             // empty message. After logging, the user gets a toast and the
                             // callback is told that the stock lookup failed.
                             Log.e(TAG, "Error checking article's stock. " + (error != null && error.getError() != null ? error.getError().getMessage() : ""));
                             showError(error);
                             mCallback.setOnStockFailure();
                         }
                     }

        );
    }

}
