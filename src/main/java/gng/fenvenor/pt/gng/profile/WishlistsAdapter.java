/*
 * Grid adapter that shows each wishlist as a tile and adds one extra tile at the end for creating
 * a new wishlist. The count, view type and item are read from its own list field, which may be
 * null and can be swapped with setWishlists. getView fills in either a wishlist tile or the create
 * tile and attaches a click listener. That listener checks the add frame's visibility, set while
 * binding, to decide whether to call the create callback or the item callback.
 */
package gng.fenvenor.pt.gng.profile;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Wishlist;

import java.util.ArrayList;
import java.util.List;

public class WishlistsAdapter extends ArrayAdapter<Wishlist> {
	private Activity mContext;
	private int mResource;
	/**
	 * Kept apart from the list given to the superclass. The overridden count, view type and item
	 * methods read only this field.
	 */
	private List<Wishlist> mList;
	private final OnWishListItemListener mWishlisItemListener;
	
	private static final int REGULAR_ITEM = 0;
    private static final int ADD_ITEM = 1;
    
    private static final int TOTAL_VIEW_TYPES = 2;
	
	public WishlistsAdapter(Activity context, int resource, List<Wishlist> list, OnWishListItemListener listener) {
		super(context, resource, list);
		this.mContext = context;
		this.mResource = resource;
		this.mList = list;
		this.mWishlisItemListener = listener;
	}
	
	@Override
    public int getCount() {
		// The create tile is always counted. With 3 wishlists the count is 4, and a null list
		// still gives 1.
		if (mList==null) return 1;
        return mList.size() + 1;
    }
	
	@Override
    public int getItemViewType(int position) {
        // The position just after the last wishlist is the create tile: position 3 when there are
        // 3 wishlists, and position 0 when the list is null.
        if (mList==null || position == mList.size()) {
            return ADD_ITEM;
        }
        
        return REGULAR_ITEM;
    }
	
	@Override
	public Wishlist getItem(int position) {
		// Only wishlist positions are looked up here. The create tile is handled without calling
		// this method.
		if (mList==null) return null;
		return mList.get(position);
	}
	
	@Override
	  public View getView(final int position, View v, ViewGroup parent) {
		ViewHelper helper;
		// A recycled row keeps its ViewHelper in its tag, so the child views are looked up only
		// when a row is first inflated.
		if (v == null) {
			helper = new ViewHelper();
			v = mContext.getLayoutInflater().inflate(mResource, parent, false);
			helper.title = (TextView) v.findViewById(R.id.wishlist_grid_item_row_title);
			helper.counter = (TextView) v.findViewById(R.id.wishlist_grid_item_row_counter);
			helper.preview = (ImageView) v.findViewById(R.id.wishlist_grid_item_row_picture);
			helper.addFrame = v.findViewById(R.id.add_frame);
		    v.setTag(helper);
		} else {
			helper = (ViewHelper) v.getTag();
		}
		// A new listener is bound on every call because a recycled row may now stand for a
		// different position.
		v.setOnClickListener(getOnItemClickListener(position));
		
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
        case REGULAR_ITEM:
			helper.addFrame.setVisibility(View.INVISIBLE);
			Wishlist wishlist = getItem(position);
			helper.counter.setText(String.valueOf(wishlist.getModelsCount()));
			helper.counter.setVisibility(View.VISIBLE);
			helper.title.setText(wishlist.getTitle());
			// If Color.parseColor rejects the cover colour, for example a malformed string, the
			// tile falls back to the default background instead of throwing.
			if (wishlist.getCover()!=null && !TextUtils.isEmpty(wishlist.getCover().getMainColor())) {
				try {
					helper.preview.setBackgroundColor(Color.parseColor(wishlist.getCover().getMainColor()));
				} catch (IllegalArgumentException e) {
					helper.preview.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gng_background_default));
				}
			} else {
				helper.preview.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gng_background_default));
			}
			// With no cover, Glide is given null in place of a thumbnail.
			Glide.with(mContext)
				.load((wishlist.getCover()!=null ? wishlist.getCover().getThumb() : null))
				.into(helper.preview);
			break;
        case ADD_ITEM:
			helper.addFrame.setVisibility(View.VISIBLE);
			helper.title.setText(R.string.create_new);
            break;
        }
		  
		return v;
	}
	
	private View.OnClickListener getOnItemClickListener(final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHelper helper = (ViewHelper) v.getTag();
				// The add frame is visible only on the create tile, as set in getView, so its
				// visibility decides which callback runs.
				if (helper.addFrame.getVisibility() == View.VISIBLE) {
					mWishlisItemListener.onCreateWishlist();
				} else {
					mWishlisItemListener.onWishlistItemClicked(getItem(position));
				}
			}
		};
	}
	
	/**
	 * Replaces the list this adapter reads and redraws the grid. The list held by the superclass
	 * is left as it was.
	 */
	public void setWishlists(ArrayList<Wishlist> data) {
		this.mList = data;
		notifyDataSetChanged();
	}
	
	@Override
    public int getViewTypeCount() {
		return TOTAL_VIEW_TYPES;
	}
	
	public interface OnWishListItemListener {
		void onWishlistItemClicked(Wishlist pItem);
		void onCreateWishlist();
	}
	
	private class ViewHelper {
		public TextView title;
		public TextView counter;
		public ImageView preview;
		public View addFrame;
	}
}
