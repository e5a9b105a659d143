/*
 * Contract for turning a chart entry's value into display text, given the entry, its data set
 * index and the viewport.
 */
package charts;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.utils.ViewPortHandler;

public interface EntryValueFormatter {
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
