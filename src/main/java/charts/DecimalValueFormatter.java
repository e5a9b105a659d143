/*
 * Formats chart values with thousands grouping and a fixed number of decimals; setDecimalPlaces
 * rebuilds the DecimalFormat that getFormattedValue uses.
 */
package charts;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

import com.github.mikephil.charting.utils.ViewPortHandler;

public class DecimalValueFormatter implements EntryValueFormatter {

    protected DecimalFormat decimalFormat;
    protected int decimalPlaces;

    public DecimalValueFormatter(int decimalPlaces) {
        super();
        setDecimalPlaces(decimalPlaces);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPort) {
        return decimalFormat.format(value);
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;

        String b = "";

        // For example, 2 builds ".00", giving the pattern "###,###,###,##0.00", so 1234.5 becomes
        // "1,234.50" in an English locale; 0 or less adds no decimal point.
        for (int i = 0; i < decimalPlaces; i++) {
            if (i == 0) {
                b += ".";
            }
            b += "0";
        }

        decimalFormat = new DecimalFormat("###,###,###,##0" + b);
    }
}
