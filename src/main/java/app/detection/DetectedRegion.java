/*
 * Holds one detected region: an index, a bitmap, a bounding rectangle, a selection flag and an int
 * score. Two regions count as equal when their index and all four rectangle edges match. The
 * bitmap, the selection flag and the score play no part in equality. That lets setScore change a
 * region that already sits in a hashed set or map without moving it.
 */
package app.detection;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class DetectedRegion {

    private boolean selected;
    private Bitmap bitmap;
    private RectF bounds;
    private int index;
    private int score;

    public DetectedRegion(int index, Bitmap bitmap,
                          RectF bounds, boolean selected, int score) {
        this.index = index;
        this.bitmap = bitmap;
        this.bounds = bounds;
        this.selected = selected;
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public int getIndex() {
        return index;
    }

    public RectF getBounds() {
        return bounds;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Null or foreign objects fail the instanceof test and return false. Edges are compared with
     * !=, so 0f and -0f count as the same edge.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DetectedRegion))
            return false;

        DetectedRegion detectedRegion = (DetectedRegion) obj;
        return !(
                detectedRegion.getIndex() != index ||
                        detectedRegion.getBounds().left != bounds.left ||
                        detectedRegion.getBounds().right != bounds.right ||
                        detectedRegion.getBounds().top != bounds.top ||
                        detectedRegion.getBounds().bottom != bounds.bottom
        );
    }

    @Override
    public int hashCode() {
        // Mixes the index and the four edges in the same order equals checks them, so equal
        // regions always get equal hashes.
        int result = index;
        result = 31 * result + edgeHash(bounds.left);
        result = 31 * result + edgeHash(bounds.right);
        result = 31 * result + edgeHash(bounds.top);
        result = 31 * result + edgeHash(bounds.bottom);
        return result;
    }

    /**
     * Needed because equals treats 0f and -0f as equal while their raw bits differ; for example
     * left = -0f and left = 0f both hash to 0 here instead of two different bit patterns.
     */
    private static int edgeHash(float edge) {
        return edge == 0f ? 0 : Float.floatToIntBits(edge);
    }

    public void setScore(int score) {
        this.score = score;
    }
}
