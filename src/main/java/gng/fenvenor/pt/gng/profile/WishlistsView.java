/*
 * Callbacks a wishlist controller uses to give a screen its wishlists, an empty result, a failure
 * or a newly created wishlist.
 */
package gng.fenvenor.pt.gng.profile;

import gng.fenvenor.pt.gng.database.Wishlist;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;

import java.util.List;

public interface WishlistsView {
	void onReceivedWishlists(List<Wishlist> pWishlists);
    void onNoWishlists();
    void onWishlistsFailure(BaseControllerInterface.ERROR pError);
    void onWishlistCreated(Wishlist pWishlist);
}
