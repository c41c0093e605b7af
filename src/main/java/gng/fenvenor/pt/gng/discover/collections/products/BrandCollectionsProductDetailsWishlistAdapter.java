/*
 * Shows a list of Wishlist entries in a RecyclerView with an extra first row for creating a new
 * one, so adapter positions are offset by one from list indices. The create row calls
 * onCreateNewWishlistItemClicked; regular rows show the cover, title and a selected state and
 * report taps with their wishlist. Both row types share the ViewHelper base, and only regular rows
 * are bound with data.
 */
package gng.fenvenor.pt.gng.discover.collections.products;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Wishlist;

import java.util.List;

public class BrandCollectionsProductDetailsWishlistAdapter extends RecyclerView.Adapter<BrandCollectionsProductDetailsWishlistAdapter.ViewHelper> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int REGULAR_ITEM = 0;
    private static final int ADD_ITEM = 1;

    private List<Wishlist> mList;
    private OnWishlistClickedListener mListener;

    public BrandCollectionsProductDetailsWishlistAdapter(List<Wishlist> list, OnWishlistClickedListener listener) {
        mList = list;
        mListener = listener;
    }

    public List<Wishlist> getItems() {
        return mList;
    }

    public Wishlist getItem(int position) {
        // Position 0 is the create row, so adapter position p maps to list index p - 1; with three
        // wishlists, position 2 returns mList.get(1). Only positions of regular rows, 1 and above,
        // belong here.
        position -= 1;
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        // One row more than the list for the create row; a null list still shows that single row,
        // and three wishlists give four rows.
        if (mList == null)
            return 1;
        else
            return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the create row, and when the list is null every position is,
        // which matches the count of one.
        return (mList == null || position == 0) ? ADD_ITEM : REGULAR_ITEM;
    }

    @Override
    public ViewHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case REGULAR_ITEM:
                return new ViewHelperRegular(LayoutInflater.from(parent.getContext()).inflate(R.layout.collection_whishlist_item, parent, false));
            case ADD_ITEM:
                return new ViewHelperAdd(LayoutInflater.from(parent.getContext()).inflate(R.layout.collection_wishlist_item_create_new, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ViewHelper holder, int position) {
        if (getItemViewType(position) == REGULAR_ITEM) {
            Wishlist item = getItem(position);
            ViewHelperRegular regularHolder = (ViewHelperRegular) holder;
            Context context = regularHolder.wishlistCover.getContext();

            // Without a cover the background is reset to the default and no image is loaded; with
            // a cover, an empty main colour also uses the default.
            if (item.getCover() != null) {
                // A malformed colour falls back to the default background.
                if (TextUtils.isEmpty(item.getCover().getMainColor()))
                    regularHolder.wishlistCover.setBackgroundColor(ContextCompat.getColor(context, R.color.gng_background_default));
                else {
                    try {
                        regularHolder.wishlistCover.setBackgroundColor(Color.parseColor(item.getCover().getMainColor()));
                    } catch (IllegalArgumentException e) {
                        regularHolder.wishlistCover.setBackgroundColor(ContextCompat.getColor(context, R.color.gng_background_default));
                    }
                }

                // The colour is set before the image load starts, so the view already has a
                // background while Glide fetches the thumbnail.
                Glide.with(context).load(item.getCover().getThumb()).centerCrop().into(regularHolder.wishlistCover);
            } else {
                regularHolder.wishlistCover.setBackgroundColor(ContextCompat.getColor(context, R.color.gng_background_default));
            }

            regularHolder.wishlistTitle.setText(item.getTitle());

            // A selected wishlist shows the pink overlay and the check mark, each fading in over
            // 500 ms with deceleration; an unselected one hides both with GONE, which also clears
            // any state a recycled row carries.
            if (item.isSelected()) {
                regularHolder.wishlistPinkPlaceholder.setVisibility(View.VISIBLE);
                regularHolder.wishlistCheck.setVisibility(View.VISIBLE);

                YoYo.with(Techniques.FadeIn).duration(500).interpolate(new DecelerateInterpolator()).playOn(regularHolder.wishlistPinkPlaceholder);
                YoYo.with(Techniques.FadeIn).duration(500).interpolate(new DecelerateInterpolator()).playOn(regularHolder.wishlistCheck);
            } else {
                regularHolder.wishlistPinkPlaceholder.setVisibility(View.GONE);
                regularHolder.wishlistCheck.setVisibility(View.GONE);
            }
        }
    }

    public class ViewHelper extends RecyclerView.ViewHolder {

        public ViewHelper(View itemView) {
            super(itemView);
        }
    }

    private class ViewHelperRegular extends ViewHelper {

        ImageView wishlistCover;
        TextView wishlistTitle;
        ImageView wishlistPinkPlaceholder;
        ImageView wishlistCheck;

        ViewHelperRegular(View itemView) {
            super(itemView);
            wishlistCover = (ImageView) itemView.findViewById(R.id.collection_wishlist_item_image);
            wishlistPinkPlaceholder = (ImageView) itemView.findViewById(R.id.collection_wishlist_item_pink_placeholder);
            wishlistCheck = (ImageView) itemView.findViewById(R.id.collection_whishlist_item_check);
            wishlistTitle = (TextView) itemView.findViewById(R.id.collection_whishlist_item_title);

            // The listener gets the wishlist at list index position - 1 but the adapter position
            // itself, so a receiver indexing the list must subtract one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    mListener.onWishlistItemClicked(getItem(position), position);
                }
            });
        }
    }

    private class ViewHelperAdd extends ViewHelper {

        ViewHelperAdd(View itemView) {
            super(itemView);
            // The create row reports neither a position nor an item, only that it was tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onCreateNewWishlistItemClicked();
                }
            });
        }
    }

    /**
     * The two methods separate taps on regular rows from taps on the create row.
     */
    public interface OnWishlistClickedListener {
        void onWishlistItemClicked(Wishlist wishlistItem, int position);

        void onCreateNewWishlistItemClicked();
    }
}
