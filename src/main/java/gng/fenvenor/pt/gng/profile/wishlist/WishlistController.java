/*
 * Runs the wishlist screen's server calls and hands the results to a WishlistControllerInterface
 * view. Most methods read the saved "session_v2" login for its access token, build a call on the
 * ProfileWebService taken from the ActivityInterface, and enqueue it. On success, data is
 * forwarded only if the activity still exists, is not finishing, and a callback is set. Failures
 * go through showError as a toast, and depending on the method they also restore the data view or
 * pass the mapped error on. When no session is stored, the session-based methods make no call, and
 * any loading state they already showed stays on screen.
 */
package gng.fenvenor.pt.gng.profile.wishlist;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Article;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.login.login.RecoverResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.profile.ProfileWebService;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.shopping.model.CartArticleSendModel;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;

import retrofit2.Call;
import retrofit2.Response;

public class WishlistController {

    /**
     * Used as context for settings, screen scale, resources and toasts, and checked before results
     * are forwarded so a finishing screen is not updated.
     */
    private Activity mActivity;

    private WishlistControllerInterface mCallback;
    private ActivityInterface mActivityCallback;

    public WishlistController(Activity activity, ActivityInterface activityCallback, WishlistControllerInterface callback) {
        mActivity = activity;
        mCallback = callback;
        mActivityCallback = activityCallback;
    }

    /**
     * Loads the first page: it shows loading first, then requests 10 models from offset 0.
     */
    public void loadWishlistModels(String wishlistId) {
        mCallback.showLoading();

        LoginResponseModel responseModel = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        if (responseModel != null) {

            // The include string asks the server to embed cover, brand, price and badge for each
            // model; 10 is the page size.
            Call<BaseModel<List<CollectionItem>>> call = ((ProfileWebService) mActivityCallback.getService().getService()).getWishlistModels(
                    wishlistId,
                    "gng.fenvenor.pt.gng",
                    TPToolsUtils.getScale(mActivity),
                    Utils.getLanguage(),
                    responseModel.getAccess_token(),
                    "cover,brand,price,badge",
                    10,
                    0
            );

            call.enqueue(new GNGCallback<BaseModel<List<CollectionItem>>>() {
                @Override
                public void onSuccess(BaseModel<List<CollectionItem>> response) {
                    // The activity may have finished while the call was in flight, so results are
                    // dropped in that case.
                    if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                        mCallback.setWishlistModels(response.getData());
                    }
                }

                @Override
                public void onFailure(GNGResponseError error) {
                    showError(error);
                    // Besides the toast, the mapped error goes to processError so the view can
                    // show its error state.
                    mCallback.processError(error.getMappedError());
                }
            });
        }
    }

    /**
     * Loads a further page without a loading indicator, starting at the offset the caller gives.
     * For example, after 20 models are shown, offset 20 fetches models 20 to 29. A failure only
     * shows a toast.
     */
    public void loadWishlistModelsNextPage(String wishlistId, int offset) {

        LoginResponseModel responseModel = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        if (responseModel == null) {
            return;
        }

        Call<BaseModel<List<CollectionItem>>> call = ((ProfileWebService) mActivityCallback.getService().getService()).getWishlistModels(
                wishlistId,
                "gng.fenvenor.pt.gng",
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                responseModel.getAccess_token(),
                "cover,brand,price,badge",
                10,
                offset
        );

        call.enqueue(new GNGCallback<BaseModel<List<CollectionItem>>>() {
            @Override
            public void onSuccess(BaseModel<List<CollectionItem>> response) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.setWishlistModelsNextPage(response.getData());
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                showError(error);
            }
        });
    }

    /**
     * Removes one model in one colour from the wishlist on the server. The returned list is not
     * used; only the row at adapterPosition, captured when the call was made, is removed from the
     * view.
     */
    public void removeModelGridClick(String wishlistId, String modelId, String colorId, int adapterPosition) {

        LoginResponseModel responseModel = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        if (responseModel != null) {

            Call<BaseModel<List<CollectionItem>>> call = ((ProfileWebService) mActivityCallback.getService().getService()).removeModelFromWishlist(
                    wishlistId,
                    modelId,
                    "gng.fenvenor.pt.gng",
                    TPToolsUtils.getScale(mActivity),
                    Utils.getLanguage(),
                    colorId,
                    responseModel.getAccess_token()
            );

            call.enqueue(new GNGCallback<BaseModel<List<CollectionItem>>>() {
                @Override
                public void onSuccess(BaseModel<List<CollectionItem>> response) {
                    if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                        mCallback.removeItemFromAdapter(adapterPosition);
                    }
                }

                @Override
                public void onFailure(GNGResponseError error) {
                    showError(error);
                }
            });
        }
    }

    /**
     * Shows loading, then leaves the screen on success. A failure shows a toast and restores the
     * data view.
     */
    public void deleteWishlist(String wishlistId) {

        mCallback.showLoading();

        LoginResponseModel responseModel = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        // Without a session no call is made and the loading state stays shown.
        if (responseModel != null) {

            Call<BaseModel<Response>> call = ((ProfileWebService) mActivityCallback.getService().getService()).deleteWishlist(
                    wishlistId,
                    "gng.fenvenor.pt.gng",
                    TPToolsUtils.getScale(mActivity),
                    Utils.getLanguage(),
                    responseModel.getAccess_token()
            );

            call.enqueue(new GNGCallback<BaseModel<Response>>() {
                @Override
                public void onSuccess(BaseModel<Response> response) {
                    if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                        // The response body is ignored; a successful delete only closes the
                        // screen.
                        mCallback.goBack();
                    }
                }

                @Override
                public void onFailure(GNGResponseError error) {
                    showError(error);
                    mCallback.showData();
                }
            });
        }
    }

    /**
     * On failure the data view is restored as well as a toast being shown.
     */
    public void changeWishlistName(String wishlistId, String newWishlistName) {

        // Shows loading, then sends the new name. On success the returned data goes to
        // editNameSuccessResponse.
        mCallback.showLoading();

        LoginResponseModel responseModel = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);

        if (responseModel != null) {

            Call<BaseModel<RecoverResponseModel>> call = ((ProfileWebService) mActivityCallback.getService().getService()).editWishlistName(
                    wishlistId,
                    "gng.fenvenor.pt.gng",
                    TPToolsUtils.getScale(mActivity),
                    Utils.getLanguage(),
                    newWishlistName,
                    responseModel.getAccess_token()
            );

            call.enqueue(new GNGCallback<BaseModel<RecoverResponseModel>>() {
                @Override
                public void onSuccess(BaseModel<RecoverResponseModel> response) {
                    if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                        mCallback.editNameSuccessResponse(response.getData());
                    }
                }

                @Override
                public void onFailure(GNGResponseError error) {
                    showError(error);
                    mCallback.showData();
                }
            });
        }
    }

    /**
     * Pure delegation to the view; no server call is made.
     */
    public void openProductDetails(int adapterPosition) {
        mCallback.openProductDetails(adapterPosition);
    }

    /**
     * Only forwards the position to the view; the server removal is done by removeModelGridClick.
     */
    public void removeProductFromWishlist(int adapterPosition) {
        mCallback.removeProductFromWishlist(adapterPosition);
    }

    /**
     * Fetches the articles of a model with their colours. No session or token is sent. Success
     * sets the articles and then shows the data; failure skips the toast and only reports the
     * mapped error.
     */
    public void getSizesForDefaultArticle(String id) {

        Call<BaseModel<List<Article>>> call = ((ProfileWebService) mActivityCallback.getService().getService()).getSizesForDefaultArticle(id, "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), "color");

        call.enqueue(new GNGCallback<BaseModel<List<Article>>>() {
            @Override
            public void onSuccess(BaseModel<List<Article>> response) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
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
     * Adds one unit of the article as a one-entry JSON list, sent with the given access token.
     */
    public void addItemToCart(Article article, String accessToken) {
        List<CartArticleSendModel> local_cart = new ArrayList<>();
        // The numeric id becomes a string by concatenation, e.g. 42 becomes "42"; the quantity is
        // always 1.
        local_cart.add(new CartArticleSendModel("" + article.getId(), 1));

        Gson gson = new Gson();
        String cartJson = gson.toJson(local_cart);

        // Unlike the other calls, the access token comes from the caller rather than the stored
        // session.
        Call<BaseModel<Cart>> call = ((ProfileWebService) mActivityCallback.getService().getService()).addItemsToCart("gng.fenvenor.pt.gng",
                TPToolsUtils.getScale(mActivity),
                Utils.getLanguage(),
                cartJson,
                "items,model_color,brand",
                accessToken);
        call.enqueue(new GNGCallback<BaseModel<Cart>>() {
            @Override
            public void onSuccess(BaseModel<Cart> response) {
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.showSuccessAddedToCartMessage();
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {

                // The server's own message is preferred; an empty or missing message falls back to
                // the generic add-to-cart failure text. The data view is restored in both cases.
                if (error.getError() != null && !TextUtils.isEmpty(error.getError().getMessage())) {
                    mCallback.showUnsuccessAddedToCartMessage(error.getError().getMessage());
                } else {
                    mCallback.showUnsuccessAddedToCartMessage(mActivity.getResources().getString(R.string.article_unsuccessful_added_to_cart));
                }

                mCallback.showData();
            }
        });
    }

    /**
     * Shows the server's message as a long toast when one is present and non-empty, otherwise the
     * generic server error string.
     */
    private void showError(GNGResponseError error) {

        if (error.getError() != null && !TextUtils.isEmpty(error.getError().getMessage())) {
            Toast.makeText(mActivity, error.getError().getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_server_error), Toast.LENGTH_LONG).show();
        }
    }
}
