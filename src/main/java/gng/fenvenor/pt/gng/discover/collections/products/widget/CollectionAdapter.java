/*
 * Adds list replacement and appending to ListAdapter, so screens can drive collection product
 * lists through one type.
 */
package gng.fenvenor.pt.gng.discover.collections.products.widget;

import android.widget.ListAdapter;

import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;

import java.util.List;

public interface CollectionAdapter extends ListAdapter {

    void appendItems(List<CollectionItem> items);
    void setItems(List<CollectionItem> items);

}
