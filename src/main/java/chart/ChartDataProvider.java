package chart;

import com.github.mikephil.charting.data.ChartData;

/**
 * The data and limits a renderer reads from a chart.
 */
public interface ChartDataProvider {

    /**
     * Returns the object that represents all data sets the
     * chart
     */
    ChartData getData();

    int getMaxVisibleCount();

    float getMaxHighlightDistance();
}
