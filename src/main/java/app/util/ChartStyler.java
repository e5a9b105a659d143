/*
 * Gives pie, combined and bar charts a fixed look and fills a pie chart with data. Each method
 * reads the chart's Context for colors, dimensions and FontManager typefaces, then sets options on
 * the chart, its legend and its axes. The combined and bar methods set up the axes almost the same
 * way. stylePieChart only changes settings, while setPieData attaches data and calls invalidate,
 * which redraws with whatever style is already set.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.zennolix.ho.R;

import java.util.ArrayList;

import app.uiscale.FontManager;

public class ChartStyler {


    /**
     * Builds a data set from the caller's entries, gives it the app's status colors and attaches
     * it to the chart as PieData.
     */
    public static final void setPieData(PieChart chart, ArrayList<PieEntry> entries) {
        Context context = chart.getContext();
        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.V0(0f);
        dataSet.U0(0f);
        // Colors are resolved against the chart's own Context. The list holds the present color
        // first and the leave color second.
        ArrayList<Integer> colors = new java.util.ArrayList<Integer>();

        colors.add(ContextCompat.getColor(context, R.color.present));
        colors.add(ContextCompat.getColor(context, R.color.leave));

        dataSet.J0(colors);

        PieData pieData = new PieData(dataSet);
        pieData.t(false);

        // Clearing the description hides the default description text. invalidate makes the new
        // data show right away instead of on a later redraw.
        chart.setData(pieData);
        chart.getDescription().setText("");
        chart.invalidate();
    }

    /**
     * Sets up a donut chart the user cannot interact with. It has a transparent hole at 50 percent
     * of the radius and bold white center text. Rotation, tap highlighting and drag fling are off,
     * and a vertical legend is centred on the right. Slice labels are hidden, so the legend is the
     * only place entries are named.
     */
    public static final void stylePieChart(@NonNull PieChart chart) {
        Context context = chart.getContext();

        chart.setCenterTextTypeface(FontManager.getInstance(context).boldFont);
        chart.setCenterTextColor(Color.WHITE);
        // getDimension returns pixels already scaled for screen density, which is why the
        // pixel-based text size setter is used.
        chart.setCenterTextSizePixels(context.getResources().getDimension(R.dimen.size_11_dot_33));
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.TRANSPARENT);
        chart.setHoleRadius(50f);

        // A zero radius removes the translucent ring around the hole.
        chart.setTransparentCircleRadius(0f);
        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setDragDecelerationEnabled(false);

        chart.setDrawCenterText(true);

        Legend legend = chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.I(false);
        legend.O(7f);
        legend.P(0f);
        legend.k(0f);
        legend.h(Color.WHITE);
        legend.i(11.33f);
        legend.setTypeface(FontManager.getInstance(context).regularFont);

        chart.setDrawEntryLabels(false);
        chart.setRotationAngle(15f);


    }

    /**
     * Styles a combined chart with no zoom gestures, no grid background and no bar shadows. It has
     * a centred horizontal legend at the bottom, white 9-size labels on a bottom x axis, and a
     * left axis kept while the right axis is turned off.
     */
    public static final void styleCombinedChart(@NonNull CombinedChart chart) {

        Context context = chart.getContext();

        chart.getDescription().setText("");
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setHorizontalScrollBarEnabled(true);
        chart.setPinchZoom(false);

        Legend l = chart.getLegend();
        l.N(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.I(false);


        XAxis xAxis = chart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(FontManager.getInstance(context).regularFont);
        xAxis.K(false);
        xAxis.i(9f);
        xAxis.h(Color.WHITE);
        xAxis.F(-1);
        xAxis.G(2f);
        xAxis.J(true);

        YAxis yLeftAxis = chart.getAxisLeft();
        yLeftAxis.L(false);
        yLeftAxis.J(true);
        yLeftAxis.F(-1);

        yLeftAxis.G(2f);
        yLeftAxis.f0(2f);
        yLeftAxis.K(false);
        yLeftAxis.g0(0f);
        yLeftAxis.I(0f);
        yLeftAxis.H(100f);

        YAxis yRightAxis = chart.getAxisRight();
        yRightAxis.L(false);
        yRightAxis.J(false);
        yRightAxis.K(false);
        yRightAxis.f0(2f);
        yRightAxis.g0(0f);
        yLeftAxis.I(0f);
        yLeftAxis.H(100f);

        // Adds 4 units of extra space below the plot, between the x axis labels and the legend.
        chart.setExtraBottomOffset(4f);
        chart.getLegend().g(false);
        chart.getAxisRight().g(false);
        chart.f(500);
    }

    /**
     * Styles a bar chart much like styleCombinedChart, but with all scaling off, 11-size x axis
     * labels and bar values drawn inside the bars rather than above them.
     */
    public static final void styleBarChart(@NonNull BarChart chart) {

        Context context = chart.getContext();

        chart.getDescription().setText("");
        chart.setDrawGridBackground(false);
        chart.setDoubleTapToZoomEnabled(false);

        chart.setScaleEnabled(false);
        chart.setDrawValueAboveBar(false);

        chart.setPinchZoom(false);


        XAxis xAxis = chart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(FontManager.getInstance(context).regularFont);
        xAxis.K(false);
        xAxis.i(11f);
        xAxis.h(Color.WHITE);
        xAxis.F(-1);
        xAxis.G(2f);
        // Passing false makes 4 a target rather than a forced count, so the library may pick a
        // different number to keep labels on even values.
        xAxis.setLabelCount(4, false);
        xAxis.J(true);

        YAxis yLeftAxis = chart.getAxisLeft();

        yLeftAxis.L(false);
        yLeftAxis.J(true);
        yLeftAxis.F(-1);
        yLeftAxis.G(2f);
        yLeftAxis.f0(2f);
        yLeftAxis.K(false);
        yLeftAxis.g0(0f);

        YAxis yRightAxis = chart.getAxisRight();

        yRightAxis.L(false);
        yRightAxis.J(false);
        yRightAxis.K(false);
        yRightAxis.f0(2f);
        yRightAxis.g0(0f);
        chart.getLegend().g(false);
        chart.getAxisRight().g(false);
        // Pads the x range by half a bar width on each side, so the first and last bars are not
        // clipped at the edges.
        chart.setFitBars(true);
        chart.f(500);
    }
}
