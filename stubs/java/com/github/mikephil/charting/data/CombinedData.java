// Stand-in for MPAndroidChart (CombinedData): the data of a combined chart (here: its bar data).
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class CombinedData extends ChartData<BarDataSet> {
    private BarData barData;

    public CombinedData() {
        super(new ArrayList<>());
    }

    /** Sets the bar data. */
    public void B(BarData data) {
        barData = data;
        dataSets.clear();
        if (data != null) dataSets.addAll(data.getDataSets());
    }

    public BarData getBarData() {
        return barData;
    }
}
