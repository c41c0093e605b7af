/*
 * Callbacks the search controller uses to hand results back to a screen. Calls to showLoading,
 * showData, showErrorData and processError are inherited from BaseControllerInterface.
 */
package gng.fenvenor.pt.gng.discover.search.controller;

import gng.fenvenor.pt.gng.discover.collections.model.CollectionGenderModel;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.discover.collections.model.StockStore;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Article;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.shopping.model.Cart;

import java.util.List;

public interface SearchModelsControllerInterface extends BaseControllerInterface {
    void setGenders(List<CollectionGenderModel> data);

    /**
     * Receives pages after the first one, which are appended to the existing results.
     */
    void addNextModelsData(List<CollectionItem> data);

    /**
     * Receives the first page of a query, which replaces the current results.
     */
    void setModelsByBrandGenderInformation(List<CollectionItem> data);

    void setArticles(List<Article> data);

    void incrementShoppingBagCounter();

    /**
     * Both arguments are null when the stock response held no list.
     */
    void setStockStoreItems(Article article, List<StockStore> data);

    void setOnStockFailure();

    void setCartSimplified(Cart data);
}
