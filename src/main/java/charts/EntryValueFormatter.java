package charts;

import com.github.mikephil.charting.data.Entry;

import r0.j_2;

/**
 * Turns the float value of one chart entry into text.
 */
public interface EntryValueFormatter {
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, j_2 viewPortHandler);
}
