package gng.fenvenor.pt.gng.profile.wishlist;

import gng.fenvenor.pt.gng.database.Wishlist;

/**
 * Bus event posted when a model was added to a wishlist, so the profile reloads its wishlists.
 * It reloads all of them, so the wishlist given is not kept.
 */
public class WishlistUpdateEvent {

    /**
     * Receivers take no data from the event. It only signals that a reload is needed.
     */
    public WishlistUpdateEvent(Wishlist wishlist) {
    }
}
