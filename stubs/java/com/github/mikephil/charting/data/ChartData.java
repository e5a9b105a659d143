// Stand-in for MPAndroidChart (ChartData): the data sets a chart shows, with settings for all of them.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class ChartData<T extends DataSet<? extends Entry>> {
    protected final List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<>() : dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /** Whether the values of every data set are drawn. */
    public void t(boolean draw) {
        for (T set : dataSets) set.s(draw);
    }

    /** Value typeface of every data set. */
    public void u(Typeface typeface) {
        for (T set : dataSets) set.setValueTypeface(typeface);
    }

    /** The largest x of all entries (0 with none). */
    public float m() {
        float max = 0;
        boolean any = false;
        for (T set : dataSets)
            for (Entry e : set.getEntries()) {
                max = any ? Math.max(max, e.getX()) : e.getX();
                any = true;
            }
        return max;
    }

    public int getEntryCount() {
        int n = 0;
        for (T set : dataSets) n += set.getEntries().size();
        return n;
    }
}
