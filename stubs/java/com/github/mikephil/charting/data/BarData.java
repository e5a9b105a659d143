// Stand-in for MPAndroidChart (BarData): bar data sets and the width of a bar in x units.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {
    private final float barWidth = 0.85f;

    public BarData(List<BarDataSet> dataSets) {
        super(dataSets);
    }

    /** Width of a bar, in x units. */
    public float v() {
        return barWidth;
    }
}
