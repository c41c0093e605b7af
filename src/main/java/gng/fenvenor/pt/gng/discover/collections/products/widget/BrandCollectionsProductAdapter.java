/*
 * Renders collection products as list rows and lets callers replace or extend the rows through the
 * CollectionAdapter methods. getView either inflates a new row or recycles an old one, and caches
 * the row's child views in a ViewHolder stored as the row's tag. It then fills the image
 * background, thumbnail, title, prices and badge from the CollectionItem at that position. Every
 * row's quick-buy button shares one listener passed to the constructor, and the row's item id goes
 * into the button's tag so that listener can tell which product was tapped. setItems and
 * appendItems change the backing list through ArrayAdapter and then refresh the list.
 */
package gng.fenvenor.pt.gng.discover.collections.products.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;

import java.util.List;

public class BrandCollectionsProductAdapter extends ArrayAdapter<CollectionItem> implements CollectionAdapter{

    /**
     * Stamp border width in dp; setStamp multiplies it by the screen density and truncates the
     * result to whole pixels.
     */
    public static final double STAMP_STROKE_WIDTH_MULTIPLIER = 1.4;
    private List<CollectionItem> mData;
    private Context mContext;
    private View.OnClickListener quickBuyOnClickListener;
    private final LayoutInflater layoutInflater;

    public BrandCollectionsProductAdapter(final Context ctx, final List<CollectionItem> data,
                                          final View.OnClickListener quickBuyOnClickListener) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row creation.
        super(ctx, 0, data);

        // mData is the same list ArrayAdapter works on, so addAll and clear in appendItems and
        // setItems change it and getCount stays in step.
        this.mData = data;
        this.mContext = ctx;
        this.quickBuyOnClickListener = quickBuyOnClickListener;

        layoutInflater = LayoutInflater.from(ctx);
    }

    /**
     * Returns 0 for a null list instead of letting ArrayAdapter read it.
     */
    @Override
    public int getCount() {
        if (mData == null) {
            return 0;
        }
        return mData.size();
    }

    /**
     * Child views of one row, looked up once at inflation and reused whenever the row is recycled.
     */
    private class ViewHolder {
        public ImageView image;
        public TextView productTitle;
        public TextView price;
        public TextView oldPrice;
        public TextView stamp;
        public FrameLayout quickBuy;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder; // to reference the child views for later actions
        final CollectionItem item = this.getItem(position);

        if (convertView == null) {
            convertView = (RelativeLayout) layoutInflater.inflate(R.layout.collections_collection_adapter_item, parent, false);

            holder = new ViewHolder();
            holder.price = (TextView) convertView.findViewById(R.id.brand_list_item_price);
            holder.oldPrice = (TextView) convertView.findViewById(R.id.brand_list_item_price_old);
            holder.image = (ImageView) convertView.findViewById(R.id.brand_list_item_row_title_image);
            holder.productTitle = (TextView) convertView.findViewById(R.id.brand_list_item_row_title);
            holder.stamp = (TextView) convertView.findViewById(R.id.collection_product_stamp);
            // Strike-through is set once per inflated row and recycled rows keep it, so later
            // bindings only change the old price's text and visibility.
            holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.quickBuy = (FrameLayout) convertView.findViewById(R.id.brand_list_item_quickbuy);
            holder.quickBuy.setOnClickListener(this.quickBuyOnClickListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The shared quick-buy listener reads the item id from this tag. INVISIBLE rather than
        // GONE keeps the row layout the same when there is no id.
        if (item != null && item.getId() != null) {
            holder.quickBuy.setTag(item.getId());
            holder.quickBuy.setVisibility(View.VISIBLE);
        } else {
            holder.quickBuy.setVisibility(View.INVISIBLE);
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot read; both that
        // case and a missing colour fall back to the default background.
        if (item.getCover() != null && item.getCover().getMainColor() != null) {
            try {
                holder.image.setBackgroundColor(Color.parseColor(item.getCover().getMainColor()));
            } catch (IllegalArgumentException e) {
                holder.image.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gng_background_default));
            }
        } else {
            holder.image.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gng_background_default));
        }

        // With no thumb, a recycled row has its previous image cleared.
        if (item.getCover() != null && item.getCover().getThumb() != null) {
            Glide.with(mContext).load(item.getCover().getThumb()).centerCrop().into(holder.image);
        } else {
            Glide.clear(holder.image);
            holder.image.setImageDrawable(null);
        }

        holder.productTitle.setText(item.getName());

        // A positive sale price marks a discount: price 50 and sale price 35 show "35.00 €" with
        // "50.00 €" struck through. A sale price of 0 shows only the regular price and hides the
        // old one.
        if (item.getSalePrice() > 0) {
            holder.price.setText(formatPrice(item.getSalePrice()));
            holder.oldPrice.setText(formatPrice(item.getPrice()));
            holder.oldPrice.setVisibility(View.VISIBLE);
        } else {
            holder.price.setText(formatPrice(item.getPrice()));
            holder.oldPrice.setVisibility(View.GONE);
        }

        // A non-empty badge is drawn as a pink stamp; a null or empty badge hides it, which also
        // clears a stamp left on a recycled row.
        if (!TextUtils.isEmpty(item.getBadge())) {
            int stampColor = ContextCompat.getColor(mContext, R.color.gngPink);
            setStamp(holder.stamp, stampColor, item.getBadge());
            holder.stamp.setVisibility(View.VISIBLE);
        } else {
            holder.stamp.setVisibility(View.GONE);
        }

        return convertView;
    }


    /**
     * Two decimals in the default locale, e.g. 12.5 gives "12.50 €" where the decimal separator is
     * a point.
     */
    private String formatPrice(final float price) {
        return String.format("%.02f €", price);
    }

    /**
     * Sets text and colour, and when the background is a GradientDrawable also recolours its
     * border. Density 2.0 gives (int) 2.8 = 2 px, density 3.0 gives 4 px. Other backgrounds keep
     * their own look.
     */
    private void setStamp(final TextView textView, final int color, final String text) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);

        textView.setTextColor(color);
        if (textView.getBackground() != null && textView.getBackground() instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) textView.getBackground();
            gradientDrawable.setStroke(
                    (int) (STAMP_STROKE_WIDTH_MULTIPLIER * mContext.getResources().getDisplayMetrics().density),
                    color);
        }
    }

    @Override
    public void appendItems(List<CollectionItem> items) {
        // addAll adds to the adapter's list; notifyDataSetChanged then makes the list view redraw.
        addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void setItems(List<CollectionItem> items) {
        // Clearing first turns appendItems into a full replacement.
        clear();
        appendItems(items);
    }
}
