package gng.fenvenor.pt.gng.discover.collections.model;

/**
 * Reply to adding a model to a wishlist. Only its success is looked at, so it holds no fields.
 */
public class WishlistModel {
}
