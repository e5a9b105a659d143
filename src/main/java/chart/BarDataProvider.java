package chart;

import com.github.mikephil.charting.data.BarData;

/**
 * Data source for bar rendering, adding the bar data and bar-specific drawing switches.
 */
public interface BarDataProvider extends ChartInterface {

    /**
     * Returns the BarData object that this provider holds.
     */
    BarData getBarData();

    boolean isHighlightFullBarEnabled();

    boolean isDrawValueAboveBarEnabled();

    boolean isDrawBarShadowEnabled();
}
