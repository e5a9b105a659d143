// Stand-in for MPAndroidChart (PieDataSet): the slices of a pie chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float sliceSpace, selectionShift = 12f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** Gap between slices, in degrees. */
    public void V0(float space) {
        sliceSpace = space;
    }

    /** How far a highlighted slice is moved out, in dp. */
    public void U0(float shift) {
        selectionShift = shift;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
