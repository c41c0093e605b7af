/*
 * Callbacks through which MyGNGController hands a user, a voucher list or one voucher's details to
 * a screen, on top of the loading and error calls it inherits from BaseControllerInterface.
 */
package gng.fenvenor.pt.gng.mygng.controller;

import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.database.UserVouchers;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.mygng.model.VoucherModel;

public interface MyGNGControllerInterface extends BaseControllerInterface {
    void setUser(UserModel user);
    void setVouchers(UserVouchers vouchers, boolean forceRequest, ERROR error);
    void setVoucherDetails(VoucherModel voucher);
}
