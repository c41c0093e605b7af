/*
 * View contract for the discounts controller: on top of the base callbacks, it receives the loaded
 * voucher list, with the request's forceRequest flag, and the signed-in user.
 */
package gng.fenvenor.pt.gng.shopping.checkout.discounts.controller;

import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.mygng.model.VoucherModel;

import java.util.List;

public interface DiscountsControllerInterface extends BaseControllerInterface {

    void setVouchers(List<VoucherModel> content, boolean forceRequest, BaseControllerInterface.ERROR error);

    void setContent(UserModel content);
}
