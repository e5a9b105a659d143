/*
 * RecyclerView asks getItemOffsets for each child; the offset depends only on the child's adapter
 * position, the item count and whether the layout manager is a horizontal LinearLayoutManager.
 */
package utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps between the items of a linear list, along its orientation; with includeEdge the same
 * gap also goes before the first item and after the last.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final boolean includeEdge;

    public SpacingItemDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Children without an adapter position, such as ones being removed, get no offsets set
        // here.
        if (position == RecyclerView.NO_POSITION) return;
        boolean last = position == state.getItemCount() - 1;
        // With spacing 8 and includeEdge false in a 3-item list, positions 0, 1, 2 get before 0,
        // 8, 8 and after 0, 0, 0, so gaps appear only between items.
        int before = position == 0 ? (includeEdge ? spacing : 0) : spacing;
        int after = last && includeEdge ? spacing : 0;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any manager that is not a horizontal LinearLayoutManager gets vertical offsets.
        boolean horizontal = manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
        if (horizontal) {
            outRect.left = before;
            outRect.right = after;
        } else {
            outRect.top = before;
            outRect.bottom = after;
        }
    }
}
