package gng.fenvenor.pt.gng.profile.wishlist;

import gng.fenvenor.pt.gng.database.Wishlist;

/**
 * Bus event posted when a model was added to a wishlist, so the profile reloads its wishlists.
 */
public class WishlistUpdateEvent {

    private Wishlist wishlist;

    public WishlistUpdateEvent(Wishlist wishlist) {
        this.wishlist = wishlist;
    }
}
