package gng.fenvenor.pt.gng.discover.lookbooks.looks.widget;

import android.widget.ListAdapter;

import gng.fenvenor.pt.gng.discover.lookbooks.looks.LookItem;

import java.util.List;

/**
 * Interface that each look adapter must implement. This interface extends the android
 * ListAdapter and adds some more logic, for instance: appendItems adds the items provided to the original
 * list and setItems removes the other items and adds the new items (all in a single call)
 */
public interface LookAdapter extends ListAdapter {

    /**
     * Appends the provided list. There is no need to remove all the others.
     *
     * @param items list of items
     */
    void appendItems(List<LookItem> items);

    /**
     * Removes all the current items and add this ones to the original list
     *
     * @param items list of items
     */
    void setItems(List<LookItem> items);
}
