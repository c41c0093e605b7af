/*
 * Feeds a RecyclerView with thumbnails of related products, one image per CollectionItem, and
 * reports taps to the listener given at construction. Binding colours each image from the cover's
 * main colour before Glide loads the cover thumbnail into it.
 */
package gng.fenvenor.pt.gng.discover.collections.products;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;

import java.util.List;

public class BrandCollectionsProductDetailsRelatedArticlesAdapter extends RecyclerView.Adapter<BrandCollectionsProductDetailsRelatedArticlesAdapter.ViewHelper> {

    private List<CollectionItem> mList;
    private OnRelatedArticleClickedListener mListener;

    public BrandCollectionsProductDetailsRelatedArticlesAdapter(List<CollectionItem> list, OnRelatedArticleClickedListener listener) {
        mList = list;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        if (mList == null)
            return 0;
        else
            return mList.size();
    }

    @Override
    public ViewHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_details_related_article_item, parent, false);
        return new ViewHelper(view);
    }

    @Override
    public void onBindViewHolder(ViewHelper holder, int position) {
        CollectionItem model = getItem(position);
        Context context = holder.articleImageView.getContext();

        // A missing cover or a null colour uses the default background; a colour string that
        // Color.parseColor rejects falls into the catch and gets the same default.
        if (model.getCover() != null && model.getCover().getMainColor() != null) {
            try {
                holder.articleImageView.setBackgroundColor(Color.parseColor(model.getCover().getMainColor()));
            } catch (IllegalArgumentException iae) {
                holder.articleImageView.setBackgroundColor(ContextCompat.getColor(context, R.color.gng_background_default));
            }
        } else {
            holder.articleImageView.setBackgroundColor(ContextCompat.getColor(context, R.color.gng_background_default));
        }

        if (model.getCover() != null)
            Glide.with(context).load(model.getCover().getThumb()).centerCrop().into(holder.articleImageView);
    }

    /**
     * Indexes the list directly, so callers pass a position below getItemCount.
     */
    private CollectionItem getItem(int position) {
        return mList.get(position);
    }

    public class ViewHelper extends RecyclerView.ViewHolder {

        ImageView articleImageView;

        public ViewHelper(View itemView) {
            super(itemView);
            articleImageView = (ImageView) itemView.findViewById(R.id.product_details_related_article_image);
            // The listener is set once per holder, and the position is read at click time with
            // getAdapterPosition, so it reflects the item the holder is bound to at that moment
            // rather than the one it was created for.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    mListener.onRelatedArticleClickedListener(getItem(position), position);
                }
            });
        }
    }

    /**
     * Receives the tapped CollectionItem together with its adapter position, which here equals its
     * index in the list.
     */
    public interface OnRelatedArticleClickedListener {
        void onRelatedArticleClickedListener(CollectionItem item, int position);
    }
}
