/*
 * Callback that draws on a Canvas at a point for a position.
 */
package app.gesture;

import android.graphics.Canvas;

public interface CanvasDrawer {
    void draw(Canvas canvas, float x, float y, int position);
}
