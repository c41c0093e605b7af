/*
 * View-side contract that ShoppingController calls: it extends BaseControllerInterface, whose
 * showLoading, showData and processError the controller uses, and adds one callback for each
 * result the controller delivers, such as cart, sizes, orders, delivery methods, tax details and
 * countries.
 */
package gng.fenvenor.pt.gng.shopping.controller;

import gng.fenvenor.pt.gng.database.DeliveryMethod;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderModel;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.shopping.model.CartArticle;

import java.util.ArrayList;
import java.util.List;

public interface ShoppingControllerInterface extends BaseControllerInterface{
    void setCartModelsDetails(Cart data);

    void removeCartFromAdapter();

    void removeItemFromAdapter(int position);

    void setCheckOutData();

    void launchCheckOut(OrderModel result);

    void setSelectedArticleSizes(List<CartArticle> result);

    void openSizePanel();

    void hideRemoveOptions();

    void setDeliveryMethods(ArrayList<DeliveryMethod> result);

    /**
     * Country and address are both null when the address request fails.
     */
    void setTaxInfo(String taxName, String taxNumber, String taxCountry, AddressModel data);

    void updateOrderToConfirmationSuccessful(OrderModel orderModel);

    void onValidBilling(OrderModel result);

    void onValidShipment(OrderModel result);

    void setAllCountries(List<CountryModel> result);
}
