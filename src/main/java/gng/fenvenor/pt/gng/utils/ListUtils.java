/*
 * Gives a ListView a fixed height equal to all its rows plus its dividers, measuring each row
 * through the adapter.
 */
package gng.fenvenor.pt.gng.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListUtils {
	/**
	 * Sets the list height to the height sum of its items.
	 *
	 * @param pListView The list to be resized.
	 */
	public static void setDynamicHeight(ListView pListView) {
		ListAdapter adapter = pListView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(pListView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, pListView);
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			height += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = pListView.getLayoutParams();
		// Dividers sit only between rows. For example, 3 rows of 40 px with 2 px dividers give 120
		// + 2*2 = 124, and an empty adapter gives 0.
		height += (pListView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
		params.height = height;
		pListView.setLayoutParams(params);
		pListView.requestLayout();
	}

}
