// Stand-in for MPAndroidChart (CombinedChart): a chart of combined data; here the kinds drawn are bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {
    /** The kinds of data, in the order they are drawn. */
    public enum DrawOrder {BAR}

    private DrawOrder[] drawOrder = {DrawOrder.BAR};
    private boolean drawBarShadow, highlightFullBar;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawOrder(DrawOrder[] order) {
        drawOrder = order;
    }

    public void setDrawBarShadow(boolean draw) {
        drawBarShadow = draw;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBar = enabled;
    }

    @Override
    protected BarData barData() {
        for (DrawOrder kind : drawOrder)
            if (kind == DrawOrder.BAR && data != null) return data.getBarData();
        return null;
    }
}
