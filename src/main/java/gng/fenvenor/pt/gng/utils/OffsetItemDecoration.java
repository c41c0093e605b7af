/*
 * Adds a fixed pixel gap before each RecyclerView item except the first, on the left for
 * horizontal linear lists and on top otherwise; the gap size is read from resources once.
 */
package gng.fenvenor.pt.gng.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given dimension between neighbouring items of a RecyclerView: before every
 * item but the first, across the list's scrolling direction.
 */
public class OffsetItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOffset;

    public OffsetItemDecoration(Context context, @DimenRes int offsetId) {
        mOffset = context.getResources().getDimensionPixelSize(offsetId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Position 0 gets no gap, nor does NO_POSITION (-1), e.g. a view whose item was just
        // removed.
        if (parent.getChildAdapterPosition(view) <= 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Any other layout manager, including a vertical one, gets the gap on top.
        boolean horizontal = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL;
        if (horizontal) {
            outRect.left = mOffset;
        } else {
            outRect.top = mOffset;
        }
    }
}
