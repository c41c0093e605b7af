/*
 * Extends ListAdapter with two list updates, which BrandMediaAdapter implements as replacing all
 * items and appending to the end.
 */
package gng.fenvenor.pt.gng.discover.media.widget;

import android.widget.ListAdapter;

import gng.fenvenor.pt.gng.discover.media.MediaItem;

import java.util.List;

public interface MediaAdapter extends ListAdapter {
    public void appendItems(List<MediaItem> pNewItems);
    public void setItems(List<MediaItem> pNewItems);
}
