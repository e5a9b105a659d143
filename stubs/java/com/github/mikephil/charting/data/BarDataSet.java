// Stand-in for MPAndroidChart (BarDataSet): the bars of a bar chart; colours go to the parts of a stack.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
