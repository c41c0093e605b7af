/*
 * Feeds a ViewPager of voucher cards built from two lists: active vouchers take the first
 * positions and history vouchers follow, so 3 active and 2 history give 5 pages, with position 4
 * showing history item 1. instantiateItem inflates a fresh page for each position, greys out
 * history and used vouchers and shows their redeemed status, and otherwise shows the validity
 * dates. Every page carries a BaseVoucherHelper tag, which the shared click listener reads to pass
 * the voucher id to the controller. updateVouchersData replaces both lists, and because every page
 * reports POSITION_NONE, each live page is rebuilt.
 */
package gng.fenvenor.pt.gng.mygng.vouchers.pager;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.UserVouchers;
import gng.fenvenor.pt.gng.database.VoucherRedeemedType;
import gng.fenvenor.pt.gng.mygng.controller.MyGNGController;
import gng.fenvenor.pt.gng.mygng.model.VoucherModel;
import gng.fenvenor.pt.gng.mygng.vouchers.list.BaseVoucherHelper;
import gng.fenvenor.pt.gng.shopping.model.Brand;

import java.util.Date;
import java.util.List;

import pt.fenvenor.utilsminimal.TPDateUtils;

public class MyGNGVouchersPagerAdapter extends PagerAdapter {

    private Context context;
    private List<VoucherModel> activeVouchers;
    private List<VoucherModel> historyVouchers;
    private final MyGNGController controller;
    /**
     * One listener shared by all pages; it relies on each page's tag being a BaseVoucherHelper
     * when clicked.
     */
    private OnClickListener clickListener;
    /**
     * Reassigned by every instantiateItem, so it refers only to the most recently built page.
     */
    private View placeholder;

    public MyGNGVouchersPagerAdapter(Context context, MyGNGController controller, List<VoucherModel> activeVouchers, List<VoucherModel> historyVouchers) {
        this.context = context;
        this.controller = controller;
        this.activeVouchers = activeVouchers;
        this.historyVouchers = historyVouchers;

        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.voucherClicked(((BaseVoucherHelper)v.getTag()).voucherId);
            }
        };
    }

    @Override
    public int getCount() {
        // Either list may be null and then counts as empty; only when both are null does it return
        // 0 directly.
        if (activeVouchers == null && historyVouchers == null) {
            return 0;
        }

        return getTotalActiveVouchers() + (historyVouchers != null ? historyVouchers.size() : 0);
    }

    private int getTotalActiveVouchers() {
        return activeVouchers != null ? activeVouchers.size() : 0;
    }

    /**
     * True for positions 0 up to the active size minus 1; every other position is read from
     * history.
     */
    private boolean isActiveVoucher(int position) {
        return position >= 0 && activeVouchers != null && position < activeVouchers.size();
    }

    /**
     * With 3 active vouchers, position 2 returns active item 2 and position 3 returns history item
     * 0.
     */
    @Nullable
    private VoucherModel getItem(int position) {
        if (isActiveVoucher(position)) {
            return activeVouchers.get(position);
        } else {
            return historyVouchers.get(position - getTotalActiveVouchers());
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false because the page is added to the container explicitly at the end.
        View view = LayoutInflater.from(context).inflate(R.layout.vouchers_pager_item, container, false);
        view.setTag(position);

        VoucherModel voucher = getItem(position);

        // Without a brand, the brand text view is hidden instead of keeping the layout's text.
        if (voucher.getBrand() != null) {
            ((TextView)view.findViewById(R.id.vouchers_pager_item_row_brand)).setText(getBrandText(voucher.getBrand()));
        } else {
            view.findViewById(R.id.vouchers_pager_item_row_brand).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(voucher.getName())) {
            ((TextView)view.findViewById(R.id.vouchers_pager_item_row_title)).setText(voucher.getName());
        }

        placeholder = view.findViewById(R.id.voucher_pager_item_row_placeholder);
        // A final local copy for the Glide callback, because the placeholder field is reassigned
        // when the next page is built.
        final View itemPlaceholder = placeholder;
        VoucherRedeemedType voucherRedeemedType = voucher.getRedeemed();

        // History entries and used active vouchers both get the greyed look: no date, the redeemed
        // status text, a shadow overlay and grey brand and title.
        if (!isActiveVoucher(position) || isVoucherUsed(voucherRedeemedType)) {
            view.findViewById(R.id.vouchers_pager_item_row_date).setVisibility(View.GONE);

            TextView expiredTextView = view.findViewById(R.id.my_gng_expired_vouchers_pager_text);
            expiredTextView.setVisibility(View.VISIBLE);

            if (voucherRedeemedType != null) {
                expiredTextView.setText(voucherRedeemedType.getStatus());
            }

            view.findViewById(R.id.vouchers_pager_item_row_shadow).setVisibility(View.VISIBLE);

            int textGreyColor = ContextCompat.getColor(context, R.color.my_gng_expired_vouchers_text_grey);
            ((TextView)view.findViewById(R.id.vouchers_pager_item_row_brand)).setTextColor(textGreyColor);
            ((TextView)view.findViewById(R.id.vouchers_pager_item_row_title)).setTextColor(textGreyColor);

            view.setOnClickListener(clickListener);
        } else {
            // Same label as the list rows: yyyy-MM-dd inputs shown as dd.MM.yyyy, joined by " - "
            // when both exist.
            String dateText = "";

            if (!TextUtils.isEmpty(voucher.getStart())) {
                Date date = TPDateUtils.stringToDate(voucher.getStart(), "yyyy-MM-dd");
                dateText = TPDateUtils.dateToString(date, "dd.MM.yyyy");
            }

            if (!TextUtils.isEmpty(voucher.getEnd())) {
                Date date = TPDateUtils.stringToDate(voucher.getEnd(), "yyyy-MM-dd");

                if (TextUtils.isEmpty(dateText)) {
                    dateText = TPDateUtils.dateToString(date, "dd.MM.yyyy");
                } else {
                    dateText += " - " + TPDateUtils.dateToString(date, "dd.MM.yyyy");
                }
            }

            ((TextView)view.findViewById(R.id.vouchers_pager_item_row_date)).setText(dateText);

            view.setOnClickListener(clickListener);
        }

        // Replaces the Integer position tag set after inflation; clickListener casts the tag to
        // BaseVoucherHelper.
        BaseVoucherHelper voucherHelper = new BaseVoucherHelper();
        voucherHelper.voucherId = voucher.getId();
        view.setTag(voucherHelper);

        // Pages are always freshly inflated, so the mark only needs turning on for used vouchers.
        if (isVoucherUsed(voucherRedeemedType)) {
            view.findViewById(R.id.vouchers_pager_item_row_checked_mark).setVisibility(View.VISIBLE);
        }

        final ImageView imageView = view.findViewById(R.id.vouchers_pager_item_row_picture);

        // mainColor, when present, must be a string Color.parseColor accepts; it fills the
        // background until the image arrives.
        if (voucher.getCover() != null && voucher.getCover().getThumb() != null) {
            placeholder.setVisibility(View.GONE);

            if (TextUtils.isEmpty(voucher.getCover().getMainColor())) {
                imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.gng_background_default));
            } else {
                imageView.setBackgroundColor(Color.parseColor(voucher.getCover().getMainColor()));
            }

            Glide.with(context).load(voucher.getCover().getThumb())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.profile_purchase_item_placeholder_color));
                            itemPlaceholder.setVisibility(View.VISIBLE);

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            imageView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

                            return false;
                        }
                    })
                    .into(imageView);
        } else {
            // Without a cover, the page shows a local placeholder drawable plus the placeholder
            // view.
            imageView.setImageResource(R.drawable.placeholder_image);
            placeholder.setVisibility(View.VISIBLE);
        }

        // ViewPager expects the adapter to add the page to the container itself before returning
        // it.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Casts the key to LinearLayout, so the root of vouchers_pager_item has to be one.
        container.removeView((LinearLayout)object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * A null argument keeps the current pages; otherwise both lists are replaced, and either may
     * come back null and count as empty.
     */
    public void updateVouchersData(UserVouchers vouchers) {
        if (vouchers == null) {
            return;
        }

        // getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds pages that
        // already exist.
        activeVouchers = vouchers.getActive();
        historyVouchers = vouchers.getHistory();
        notifyDataSetChanged();
    }

    private boolean isVoucherUsed(VoucherRedeemedType voucherRedeemedType) {
        return voucherRedeemedType != null && voucherRedeemedType.getId() == VoucherRedeemedType.TYPE_USED;
    }

    private String getBrandText(Brand brand) {
        if (brand == null) {
            return context.getString(R.string.app_name);
        }

        return brand.getName();
    }
}
