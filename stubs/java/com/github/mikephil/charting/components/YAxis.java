// Stand-in for MPAndroidChart (YAxis): a vertical axis, left or right, with space kept above and below.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency {LEFT, RIGHT}

    private final AxisDependency side;
    float spaceTop = 10f, spaceBottom = 10f;

    public YAxis(AxisDependency side) {
        this.side = side;
    }

    /** Space above the largest value, in percent of the range. */
    public void f0(float percent) {
        spaceTop = percent;
    }

    /** Space below the smallest value, in percent of the range. */
    public void g0(float percent) {
        spaceBottom = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public float getSpaceBottom() {
        return spaceBottom;
    }
}
