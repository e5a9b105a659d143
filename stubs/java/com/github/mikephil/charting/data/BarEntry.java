// Stand-in for MPAndroidChart (BarEntry): one bar at x, a single value or a stack of values.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private final float[] yVals;

    public BarEntry(float x, float y) {
        super(x, y);
        yVals = new float[]{y};
    }

    public BarEntry(float x, float[] yVals) {
        super(x, sum(yVals));
        this.yVals = yVals.clone();
    }

    private static float sum(float[] vals) {
        float s = 0;
        for (float v : vals) s += v;
        return s;
    }

    /** The stacked parts, bottom first (one part for a single value). */
    public float[] getYVals() {
        return yVals;
    }
}
