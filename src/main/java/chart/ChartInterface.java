/*
 * Declares chart queries for the visible x range, per-axis transformers and axis inversion, on top
 * of ChartDataProvider.
 */
package chart;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.utils.Transformer;

public interface ChartInterface extends ChartDataProvider {
    float getHighestVisibleX();
    float getLowestVisibleX();

    /**
     * Transformer class for the chart.
     */
    Transformer getTransformer(YAxis.AxisDependency which);

    boolean isInvertedFor(YAxis.AxisDependency axis);

    /**
     * Narrows the inherited getData return type to CombinedData.
     */
    CombinedData getData();
}
