/*
 * Carries the voucher id behind a list row or pager page through its view tag.
 */
package gng.fenvenor.pt.gng.mygng.vouchers.list;

public class BaseVoucherHelper {

    public String voucherId;
}
