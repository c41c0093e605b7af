/*
 * Renders MediaItem entries as cells. Each cell is a FrameLayout, reused when a convert view is
 * passed in. It is coloured from the item's main colour or a default resource, shows the video
 * icon only for video items, and loads the thumbnail with Glide. setItems clears the adapter and
 * then delegates to appendItems, which adds the items and notifies listeners.
 */
package gng.fenvenor.pt.gng.discover.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.MediaType;
import gng.fenvenor.pt.gng.discover.media.MediaItem;

import java.util.List;

public class BrandMediaAdapter extends ArrayAdapter<MediaItem> implements MediaAdapter {
    private final LayoutInflater layoutInflater;
    private Context mContext;

    public BrandMediaAdapter(Context pContext, List<MediaItem> pItems) {
        // Passes a resource id of 0 because getView inflates brand_media_item itself instead of
        // using ArrayAdapter's default view.
        super(pContext, 0, pItems);
        this.mContext = pContext;
        this.layoutInflater = LayoutInflater.from(pContext);
    }

    public BrandMediaAdapter(Context pContext) {
        super(pContext, 0);
        this.mContext = pContext;
        this.layoutInflater = LayoutInflater.from(pContext);
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup parent) {

        MediaItem lItem = getItem(pPosition);
        FrameLayout layout;

        // A recycled view is cast straight to FrameLayout, so it must come from this same layout.
        if (pConvertView == null) {
            layout = (FrameLayout) layoutInflater.inflate(R.layout.brand_media_item, parent, false);
        } else {
            layout = (FrameLayout) pConvertView;
        }

        // A non-null main colour must be a string that Color.parseColor accepts, such as
        // "#FF8800"; otherwise it throws IllegalArgumentException.
        if(lItem.getMainColor() != null) {
            layout.setBackgroundColor(Color.parseColor(lItem.getMainColor()));
        }
        else
        {
            try {
                layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gng_background_default));
            }
            catch (IllegalArgumentException e)
            {
                layout.setBackgroundColor(Color.parseColor(lItem.getMainColor()));
            }
        }

        // Visibility is set in both branches because a recycled cell may still show the icon from
        // a previous video item.
        if (lItem.getType() == MediaType.VIDEO)
            ((ImageView)layout.findViewById(R.id.mediaIconVideoPlayer)).setVisibility(View.VISIBLE);
        else
            ((ImageView)layout.findViewById(R.id.mediaIconVideoPlayer)).setVisibility(View.GONE);

        ImageView lImage = layout.findViewById(R.id.imageMedia);

        // Glide is loaded into the reused ImageView, so any earlier request on that view is
        // replaced by this item's thumbnail.
        Glide.with(mContext)
                .load(lItem.getThumbImage())
                .centerCrop()
                .into(lImage);

        return layout;

    }

    @Override
    public void appendItems(List<MediaItem> pNewItems) {
        addAll(pNewItems);
        notifyDataSetChanged();
    }

    @Override
    public void setItems(List<MediaItem> pNewItems) {
        // Clearing before appending gives replace semantics; an empty list leaves the adapter
        // empty.
        clear();
        appendItems(pNewItems);
    }
}
