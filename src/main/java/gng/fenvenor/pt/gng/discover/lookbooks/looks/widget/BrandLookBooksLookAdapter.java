package gng.fenvenor.pt.gng.discover.lookbooks.looks.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.lookbooks.looks.LookItem;
import gng.fenvenor.pt.gng.utils.ColorUtils;

import java.util.List;

/**
 * Custom adapter that represents a list of looks that we want to show reusing very simple and minimalist custom views
 */
public class BrandLookBooksLookAdapter extends ArrayAdapter<LookItem> implements LookAdapter {

    /**
     * Reference to the Android Layout Inflater
     */
    private final LayoutInflater layoutInflater;

    /**
     * Constructor
     *
     * @param context reference to the Android context
     * @param items   list of items
     */
    public BrandLookBooksLookAdapter(Context context, List<LookItem> items) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default view creation.
        super(context, 0, items);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Constructor
     *
     * @param context reference to the Android context
     */
    public BrandLookBooksLookAdapter(Context context) {
        super(context, 0);
        layoutInflater = LayoutInflater.from(context);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LookItem item = getItem(position);

        //region Check if the view to inflate exists
        FrameLayout frameLayout = null;
        // A recycled row is reused as is, so every field set below must be set on both branches or
        // stale values from a previous look stay visible.
        if (convertView == null) {
            frameLayout = (FrameLayout) layoutInflater.inflate(R.layout.lookbooks_look_adapter_item, parent, false);
        } else {
            frameLayout = (FrameLayout) convertView;
        }
        //endregion

        //region Background changes based on the image colour
        if (TextUtils.isEmpty(item.getMainColor()) || !ColorUtils.isValidColor(item.getMainColor())) {
            // A missing or unparsable colour falls back to the default background, so
            // Color.parseColor below only ever sees a valid string.
            frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gng_background_default));
        } else {
            frameLayout.setBackgroundColor(Color.parseColor(item.getMainColor()));
        }
        //endregion

        //region Image
        ImageView imageView = (ImageView) frameLayout.findViewById(R.id.imageLook);
        // Glide binds the request to the ImageView, so a recycled row gets the new thumbnail
        // instead of the one from its previous position.
        Glide.with(getContext()).load(item.getImageThumb()).centerCrop().into(imageView);
        //endregion

        return frameLayout;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendItems(List<LookItem> items) {
        addAll(items);
        notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setItems(List<LookItem> items) {
        // Clearing first and then appending means a single notifyDataSetChanged covers both the
        // removal and the new items.
        clear();
        appendItems(items);
    }

}
