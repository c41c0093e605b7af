/*
 * Groups a user's vouchers into a history list and an active list, both read-only and null until
 * filled.
 */
package gng.fenvenor.pt.gng.database;

import gng.fenvenor.pt.gng.mygng.model.VoucherModel;

import java.util.ArrayList;

public class UserVouchers {
    private ArrayList<VoucherModel> history;
    private ArrayList<VoucherModel> active;

    public ArrayList<VoucherModel> getHistory() {
        return history;
    }

    public ArrayList<VoucherModel> getActive() {
        return active;
    }
}
