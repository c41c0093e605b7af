/*
 * Feeds a two-page ViewPager whose pages are inflated on demand in instantiateItem and released in
 * destroyItem. References to the live pages and to the three voucher adapters are kept only while
 * those pages exist. The update methods store user data, vouchers, the empty or non-empty state
 * and the stack or list mode in fields first, then bind to the views if the page is present, so a
 * page built later reads the same fields. A voucher tap in either list goes to the controller with
 * that voucher's id.
 */
package gng.fenvenor.pt.gng.mygng;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.database.UserVouchers;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.mygng.controller.MyGNGController;
import gng.fenvenor.pt.gng.mygng.vouchers.list.BaseVoucherHelper;
import gng.fenvenor.pt.gng.mygng.vouchers.list.MyGNGExpiredVouchersListAdapter;
import gng.fenvenor.pt.gng.mygng.vouchers.list.MyGNGVouchersListAdapter;
import gng.fenvenor.pt.gng.mygng.vouchers.pager.GNGTransformer;
import gng.fenvenor.pt.gng.mygng.vouchers.pager.MyGNGVouchersPagerAdapter;
import gng.fenvenor.pt.gng.utils.BarcodeUtils;

/**
 * The two MyGNG tabs: the member card with the user's QR code (page 0) and the vouchers (page 1),
 * shown either as a stack of cards or as lists of active and used/expired vouchers.
 * <p>
 * Pages are built lazily by the pager, so every state set before a page exists is kept and applied
 * when the page is built.
 */
public class MyGNGPagerAdapter extends PagerAdapter {

    /**
     * Position of the card page; since getCount fixes two pages, any other position is the
     * vouchers page.
     */
    private static final int PAGE_CARD = 0;
    /**
     * Side of the square QR image in density-independent pixels, converted to pixels in bindCard.
     */
    private static final int QR_CODE_SIZE_DP = 220;

    private Activity mActivity;
    private MyGNGController mController;
    private UserModel user;
    private UserVouchers vouchers;
    /**
     * The error the vouchers load failed with, if any; it is shown only while hasVouchers is still
     * null.
     */
    private BaseControllerInterface.ERROR error;
    /**
     * True shows the card stack, false the two lists; flipped by showPager and showList.
     */
    private boolean vouchers3DView;
    /**
     * Null until showVouchers or showNoVouchers is called; until then an error, if any, is shown.
     */
    private Boolean hasVouchers = null;

    //Card page
    private View cardPage;

    //Vouchers page
    private View vouchersPage;
    /**
     * These three adapters are created together in setUpVouchersPage and cleared together in
     * destroyItem, so updateVouchersData checks only the first before using all three.
     */
    private MyGNGVouchersPagerAdapter vouchersPagerAdapter;
    private MyGNGVouchersListAdapter activeListAdapter;
    private MyGNGExpiredVouchersListAdapter historyListAdapter;

    public MyGNGPagerAdapter(Activity activity, MyGNGController controller, UserModel user, UserVouchers vouchers,
                             BaseControllerInterface.ERROR error, boolean vouchers3DView) {
        this.mActivity = activity;
        this.mController = controller;
        this.user = user;
        this.vouchers = vouchers;
        this.error = error;
        this.vouchers3DView = vouchers3DView;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mActivity.getString(position == PAGE_CARD ? R.string.my_gng_tab_qr_code_title : R.string.my_gng_tab_vouchers_title);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Each call inflates a fresh page, records it in cardPage or vouchersPage and binds it from
     * the current fields; the view itself is returned as the page key, which isViewFromObject
     * compares by identity.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view;
        if (position == PAGE_CARD) {
            view = inflater.inflate(R.layout.my_gng_card_page, container, false);
            cardPage = view;
            bindCard();
        } else {
            view = inflater.inflate(R.layout.my_gng_vouchers_page, container, false);
            vouchersPage = view;
            setUpVouchersPage();
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Clearing the references stops later updates from binding to a detached view, while the
        // stored data stays in place for the next instantiateItem.
        if (object == cardPage) {
            cardPage = null;
        } else if (object == vouchersPage) {
            vouchersPage = null;
            vouchersPagerAdapter = null;
            activeListAdapter = null;
            historyListAdapter = null;
        }
    }

    //region __ Member card __
    public void updateUserData(UserModel user) {
        // The user is kept even when the card page is not built yet, so the page shows it once
        // created.
        this.user = user;
        bindCard();
    }

    /**
     * The card shows the user's name and serial number, and the serial number as a QR code for the
     * shop to scan.
     */
    private void bindCard() {
        // Nothing to bind while the page is not built or no user is known yet; instantiateItem
        // binds again when it creates the page.
        if (cardPage == null || user == null) {
            return;
        }

        TextView name = cardPage.findViewById(R.id.my_gng_card_name);
        TextView serialNumber = cardPage.findViewById(R.id.my_gng_card_serial_number);
        final ImageView qrCode = cardPage.findViewById(R.id.my_gng_card_qr_code);

        name.setText(mActivity.getString(R.string.profile_username_format, user.getFirst_name(), user.getLast_name()));
        serialNumber.setText(user.getSerialNumber());

        // With no serial number there is nothing to encode, so the placeholder stands in for the
        // QR code.
        if (TextUtils.isEmpty(user.getSerialNumber())) {
            qrCode.setImageResource(R.drawable.placeholder_image);
            return;
        }

        // Converts the dp size to pixels for the bitmap, e.g. 220 dp at density 2.0 gives 440 and
        // at 1.5 gives 330; the cast drops any fraction.
        int size = (int) (QR_CODE_SIZE_DP * mActivity.getResources().getDisplayMetrics().density);
        BarcodeUtils.generateBarCode(user.getSerialNumber(), BarcodeFormat.QR_CODE, size, size, new BarcodeUtils.OnBarcodeGeneratedListener() {
            @Override
            public void onBarcodeGenerated(Bitmap pBitmap, String pBitmapBase64) {
                // A null bitmap means no code came back from the generator, so the placeholder is
                // shown instead.
                if (pBitmap != null) {
                    qrCode.setImageBitmap(pBitmap);
                } else {
                    qrCode.setImageResource(R.drawable.placeholder_image);
                }
            }
        });
    }
    //endregion

    //region __ Vouchers __
    private void setUpVouchersPage() {
        ViewPager pager = vouchersPage.findViewById(R.id.my_gng_vouchers_pager);
        ListView activeList = vouchersPage.findViewById(R.id.my_gng_vouchers_list);
        ListView historyList = vouchersPage.findViewById(R.id.my_gng_expired_vouchers_list);

        // Missing vouchers give null lists to all three adapters; they get data later through
        // updateVouchersData.
        vouchersPagerAdapter = new MyGNGVouchersPagerAdapter(mActivity, mController,
                vouchers != null ? vouchers.getActive() : null, vouchers != null ? vouchers.getHistory() : null);
        // Keeps up to three pages on each side of the current card built; the true flag makes the
        // pager draw pages in reverse order while GNGTransformer transforms them.
        pager.setOffscreenPageLimit(3);
        pager.setPageTransformer(true, new GNGTransformer());
        pager.setAdapter(vouchersPagerAdapter);

        activeListAdapter = new MyGNGVouchersListAdapter(mActivity, R.layout.vouchers_list_item_row,
                vouchers != null ? vouchers.getActive() : null);
        historyListAdapter = new MyGNGExpiredVouchersListAdapter(mActivity, R.layout.expired_vouchers_list_item_row,
                vouchers != null ? vouchers.getHistory() : null);
        activeList.setAdapter(activeListAdapter);
        historyList.setAdapter(historyListAdapter);

        // The list rows carry their voucher id in a BaseVoucherHelper tag, as the stack's pages do.
        AdapterView.OnItemClickListener voucherClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on each row view carrying a BaseVoucherHelper tag; its voucherId tells
                // the controller which voucher was picked.
                mController.voucherClicked(((BaseVoucherHelper) view.getTag()).voucherId);
            }
        };
        activeList.setOnItemClickListener(voucherClick);
        historyList.setOnItemClickListener(voucherClick);

        // Applies the stored visibility state, since showVouchers, showNoVouchers, showPager or
        // showList may have run before this page existed.
        updateVouchersViews();
    }

    public void updateVouchersData(UserVouchers vouchers) {
        // A null reply leaves the previous vouchers in place.
        if (vouchers == null) {
            return;
        }
        this.vouchers = vouchers;
        if (vouchersPagerAdapter != null) {
            vouchersPagerAdapter.updateVouchersData(vouchers);
            activeListAdapter.updateVouchersData(vouchers.getActive());
            historyListAdapter.updateVouchersData(vouchers.getHistory());
        }
    }

    public void showVouchers() {
        hasVouchers = true;
        updateVouchersViews();
    }

    public void showNoVouchers() {
        hasVouchers = false;
        updateVouchersViews();
    }

    public void showPager() {
        vouchers3DView = true;
        updateVouchersViews();
    }

    public void showList() {
        vouchers3DView = false;
        updateVouchersViews();
    }

    public boolean isListVisible() {
        return !vouchers3DView;
    }

    /**
     * Shows the stack or the lists when there are vouchers, otherwise the message: no vouchers, or
     * the error the vouchers failed with.
     */
    private void updateVouchersViews() {
        if (vouchersPage == null) {
            return;
        }

        // An unknown state counts as no vouchers for the stack and the lists; e.g. hasVouchers
        // true with vouchers3DView false shows only the list layout.
        boolean showVouchers = hasVouchers != null && hasVouchers;
        vouchersPage.findViewById(R.id.my_gng_vouchers_pager).setVisibility(showVouchers && vouchers3DView ? View.VISIBLE : View.GONE);
        vouchersPage.findViewById(R.id.my_gng_vouchers_list_layout).setVisibility(showVouchers && !vouchers3DView ? View.VISIBLE : View.GONE);

        TextView message = vouchersPage.findViewById(R.id.my_gng_no_vouchers);
        // For example, a null hasVouchers with ERROR_NETWORK shows the network text and with any
        // other error the server text; once hasVouchers is false the no-vouchers text wins even if
        // an error is stored; null with no error shows nothing.
        if (showVouchers) {
            message.setVisibility(View.GONE);
        } else if (hasVouchers == null && error != null) {
            message.setText(error == BaseControllerInterface.ERROR.ERROR_NETWORK ? R.string.error_network_text : R.string.login_server_error);
            message.setVisibility(View.VISIBLE);
        } else if (hasVouchers != null) {
            message.setText(R.string.my_gng_no_vouchers);
            message.setVisibility(View.VISIBLE);
        } else {
            message.setVisibility(View.GONE);
        }
    }
    //endregion
}
