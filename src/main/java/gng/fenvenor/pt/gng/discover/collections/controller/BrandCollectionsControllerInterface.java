/*
 * Declares the methods through which an implementer receives data for brand collections: colours,
 * genders and seasons, collection and product lists, product details, stock by store, wishlists
 * and the cart. It extends BaseControllerInterface, so an implementation must also provide that
 * interface's members. Every method returns void, so results flow only into the implementer.
 */
package gng.fenvenor.pt.gng.discover.collections.controller;

import gng.fenvenor.pt.gng.database.Wishlist;
import gng.fenvenor.pt.gng.discover.collections.model.Collection;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionGenderModel;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.discover.collections.model.Season;
import gng.fenvenor.pt.gng.discover.collections.model.StockStore;
import gng.fenvenor.pt.gng.discover.collections.model.WishlistModel;
import gng.fenvenor.pt.gng.discover.collections.products.filter.CollectionFilter;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Article;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Color;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.shopping.model.Cart;

import java.util.List;

public interface BrandCollectionsControllerInterface extends BaseControllerInterface {

    void setColors(List<Color> colors);

    void setGenders(List<CollectionGenderModel> gendersModel);

    void setSeasons(List<Season> seasons);

    void setCollectionsByBrandGender(List<Collection> collections);

    void setCollectionInformation(List<CollectionItem> data);

    void setFiltersInformation(List<CollectionFilter> data);

    /**
     * Takes the same item type as setCollectionInformation, as a further batch of collection
     * items.
     */
    void addNextCollectionInformation(List<CollectionItem> data);

    void setModelDetails(CollectionItem model);

    void setModelRelatedProducts(List<CollectionItem> relatedModels);

    void setArticles(List<Article> articles);

    /**
     * The article is passed with its store list so the implementer knows which article the stock
     * belongs to.
     */
    void setStockStoreItems(Article article, List<StockStore> stockStores);

    void setMyWishlists(List<Wishlist> wishlists);

    void wishlistCreated(Wishlist wishlist);

    void addModelToWishlist(Wishlist wishlist, WishlistModel model);

    void setOnStockFailure();

    void incrementShoppingBagCounter();

    void setCartSimplified(Cart cart);
}
