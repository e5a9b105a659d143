/*
 * ListView for a bottom sheet: it takes every touch for itself and, when it is not at its top,
 * tells the parent not to intercept, so the list scrolls instead of the sheet being dragged.
 */
package com.zennolix.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class BottomSheetListView extends ListView {
    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The result reduces to "not at top", because atBottom can be true only when atTop is false; a
     * null or empty list gives false.
     */
    public boolean isScrolledFromTop(AbsListView list) {
        boolean isScrolledFromTop = false;
        if (list != null && list.getChildCount() > 0) {
            boolean firstItemVisible = (list.getFirstVisiblePosition() == 0);
            boolean topOfFirstItemVisible = (list.getChildAt(0).getTop() == 0);
            boolean atTop = firstItemVisible && topOfFirstItemVisible;
            boolean atBottom = (!firstItemVisible || !topOfFirstItemVisible)
                    && (getLastVisiblePosition() == list.getChildCount());
            isScrolledFromTop = !atTop || atBottom;
        }
        return isScrolledFromTop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming every event sends the whole gesture to this view's onTouchEvent, even when it
        // starts over a child row.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScrolledFromTop(this))
            getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(ev);
    }
}
