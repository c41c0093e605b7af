/*
 * The view side of WishlistController. The controller calls these methods to deliver page data,
 * removal and rename results, article sizes and the outcome of adding to the cart, each only after
 * its own server call or delegation.
 */
package gng.fenvenor.pt.gng.profile.wishlist;

import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Article;
import gng.fenvenor.pt.gng.login.login.RecoverResponseModel;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;

import java.util.List;

public interface WishlistControllerInterface extends BaseControllerInterface {

    /**
     * Reached directly from the controller without any server call.
     */
    void removeProductFromWishlist(int position);

    /**
     * Called only after the server confirms the removal, with the position captured when the
     * removal started.
     */
    void removeItemFromAdapter(int adapterPosition);

    /**
     * Receives the first page, requested at offset 0 with a page size of 10.
     */
    void setWishlistModels(List<CollectionItem> data);

    /**
     * Receives a later page fetched from the offset the caller passed.
     */
    void setWishlistModelsNextPage(List<CollectionItem> data);

    void openProductDetails(int position);

    void goBack();

    void editNameSuccessResponse(RecoverResponseModel data);

    void setArticles(List<Article> data);

    void showSuccessAddedToCartMessage();

    /**
     * Gets either the server's error message or the local fallback text, never an empty string.
     */
    void showUnsuccessAddedToCartMessage(String message);
}
