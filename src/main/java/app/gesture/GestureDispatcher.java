/*
 * Routes list events to listeners that callers register. Four kinds are kept, one each: position
 * changes, scrolls, errors and link taps. Each setter replaces the earlier listener of that kind.
 * Each notify method forwards its arguments to the matching listener, and does nothing when none
 * is set. Only notifyError reports whether a listener received the call.
 */
package app.gesture;

import android.view.MotionEvent;

import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import app.pdf.LinkHandler;

public class GestureDispatcher {

    private PositionListener scrollListener;
    private LinkHandler linkHandler;
    private ErrorListener errorListener;
    private PositionChangeListener positionListener;

    public GestureDispatcher() {

    }

    // Method to notify position
    public void notifyPosition(int position) {
        if (positionListener != null) {
            positionListener.onPositionChanged(position);
        }
    }

    // Method to handle scroll and notify scroll listener
    public void notifyScroll(int dx, int dy) {
        if (scrollListener != null) {
            scrollListener.onScroll(dx, dy);
        }
    }

    // Method to handle errors
    public boolean notifyError(int errorCode, Throwable throwable) {
        if (errorListener != null) {
            errorListener.onError(errorCode, throwable);
            return true;  // Mark the error as handled
        }
        return false;  // No error listener registered
    }

    /**
     * Passes the tap event to the LinkHandler set through setItemListener. With no handler the
     * event is dropped.
     */
    public void notifyItem(LinkTapEvent attendanceView) {
        if (linkHandler != null) {
            linkHandler.handle(attendanceView);
        }
    }

    /**
     * Passing null removes the current handler, so later notifyItem calls do nothing.
     */
    public void setItemListener(LinkHandler linkHandler) {
        this.linkHandler = linkHandler;
    }
    public void setPositionListener(PositionChangeListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setScrollListener(PositionListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public CanvasDrawer getDrawer() {
        return null;
    }

    public void setDrawer(CanvasDrawer drawer) {
    }

    public CanvasDrawer getOverlayDrawer() {
        return null;
    }

    public void setOverlayDrawer(CanvasDrawer overlayDrawer) {
    }

    public Decoration getDecoration() {
        return null;
    }

    public void setDecoration(Decoration decoration) {
    }

    public void setStateListener(StateListener stateListener) {
    }

    public void setChangeListener(ChangeListener changeListener) {
    }

    public void setBoundsListener(BoundsListener boundsListener) {
    }

    public void setSizeListener(SizeListener sizeListener) {
    }

    public void onTouch(MotionEvent event) {
    }

    public void onValueChanged(int value, float scale) {
    }

    public void onIndexChanged(int index) {
    }

    public boolean onInterceptTouch(MotionEvent event) {
        return false;  // Default behavior: event not intercepted
    }
}
