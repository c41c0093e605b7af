/*
 * Binds wishlist products to grid cells. Each cell is inflated once, and its views are cached in a
 * ViewHolder kept as the view's tag. Recycled cells are rebound on each getView call. Taps on a
 * cell and on its remove button go to the controller with the cell's position, while the shared
 * quick-buy listener finds the product through the id tagged on its button. The list passed in is
 * the one that appendItems grows, and the showRemoveIcons flag is read on each bind.
 */
package gng.fenvenor.pt.gng.profile.wishlist;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of a wishlist's products: picture, name, prices and a quick-buy button per product. In the
 * options mode each product shows a remove button. A tap on a product opens it.
 */
public class WishlistGridAdapter extends ArrayAdapter<CollectionItem> {

    /**
     * Kept as an Activity because its layout inflater is used to inflate cells.
     */
    private Activity mContext;
    private int mResource;
    private WishlistController mController;
    private View.OnClickListener quickBuyOnClickListener;
    /**
     * Read only in getView, so toggling it changes cells only as they are next bound. Nothing in
     * this class redraws them.
     */
    private boolean showRemoveIcons = false;

    /**
     * The list is kept, not copied, so pages appended and products removed here are the ones the
     * fragment's positions point into.
     */
    public WishlistGridAdapter(Activity context, int resource, List<CollectionItem> items, WishlistController controller,
                               View.OnClickListener quickBuyOnClickListener) {
        // A null list is replaced by a new empty list, so in that case the adapter no longer
        // shares a list with its caller.
        super(context, resource, items != null ? items : new ArrayList<CollectionItem>());
        this.mContext = context;
        this.mResource = resource;
        this.mController = controller;
        this.quickBuyOnClickListener = quickBuyOnClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up the views only for a new cell. A recycled cell brings its holder
        // back through the tag set below.
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(mResource, parent, false);
            holder = new ViewHolder();
            holder.picture = convertView.findViewById(R.id.wishlist_grid_item_row_picture);
            holder.remove = convertView.findViewById(R.id.wishlist_grid_item_row_remove);
            holder.quickBuy = convertView.findViewById(R.id.wishlist_grid_item_row_quickbuy);
            holder.title = convertView.findViewById(R.id.wishlist_grid_item_row_title);
            holder.price = convertView.findViewById(R.id.wishlist_grid_item_row_price);
            holder.oldPrice = convertView.findViewById(R.id.wishlist_grid_item_row_price_old);
            // The strike-through flag stays on the view, so it is set once here rather than on
            // every bind.
            holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // One listener serves every cell and is set only at inflation, because it reads the
            // product from the button's tag, not from a position.
            holder.quickBuy.setOnClickListener(quickBuyOnClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CollectionItem item = getItem(position);

        // The listeners are set on every bind so a recycled view never keeps its old position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.openProductDetails(position);
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.removeProductFromWishlist(position);
            }
        });
        holder.remove.setVisibility(showRemoveIcons ? View.VISIBLE : View.GONE);

        // The quick-buy listener reads the product id from the tag to ask for its sizes.
        holder.quickBuy.setTag(item.getId());

        // Starts from the app's default background and takes the cover's main colour only if it
        // parses. For example, "#1A2B3C" is used, while a value Color.parseColor rejects throws
        // IllegalArgumentException and leaves the default.
        int background = ContextCompat.getColor(mContext, R.color.gng_background_default);
        if (item.getCover() != null && item.getCover().getMainColor() != null) {
            try {
                background = Color.parseColor(item.getCover().getMainColor());
            } catch (IllegalArgumentException e) {
                // The default background stays.
            }
        }
        holder.picture.setBackgroundColor(background);
        // Loading null when there is no cover still runs the call on this view, so a request
        // started for the product a recycled cell showed before is replaced.
        Glide.with(mContext).load(item.getCover() != null ? item.getCover().getThumb() : null).centerCrop().into(holder.picture);

        holder.title.setText(item.getName());

        // A positive sale price marks a product on sale. For example, salePrice 19.9 and price
        // 29.9 show "19.90 €" with "29.90 €" struck through beneath it. A sale price of 0 shows
        // only the regular price.
        if (item.getSalePrice() > 0) {
            holder.price.setText(formatPrice(item.getSalePrice()));
            holder.oldPrice.setText(formatPrice(item.getPrice()));
            holder.oldPrice.setVisibility(View.VISIBLE);
        } else {
            holder.price.setText(formatPrice(item.getPrice()));
            holder.oldPrice.setVisibility(View.GONE);
        }

        return convertView;
    }

    private String formatPrice(float price) {
        // Two decimals in the default locale, so 5.5 becomes "5.50 €" under an English locale and
        // "5,50 €" under a Portuguese one.
        return String.format("%.02f €", price);
    }

    public void appendItems(List<CollectionItem> items) {
        // ArrayAdapter.addAll adds to the list given to the constructor and, by default, notifies
        // the grid to redraw.
        addAll(items);
    }

    public void showAllRemoveIcons() {
        showRemoveIcons = true;
    }

    public void hideAllRemoveIcons() {
        showRemoveIcons = false;
    }

    /**
     * Caches the cell's views so a rebind skips the findViewById lookups.
     */
    private class ViewHolder {
        public ImageView picture;
        public ImageView remove;
        public View quickBuy;
        public TextView title;
        public TextView price;
        public TextView oldPrice;
    }
}
