// Stand-in for MPAndroidChart (BarChart): a bar chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawValueAboveBar = true, fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawValueAboveBar(boolean above) {
        drawValueAboveBar = above;
    }

    /** Pads the x range by half a bar on each side (the drawing here always does). */
    public void setFitBars(boolean fit) {
        fitBars = fit;
    }

    @Override
    protected boolean valueAboveBar() {
        return drawValueAboveBar;
    }

    @Override
    protected BarData barData() {
        return data;
    }
}
