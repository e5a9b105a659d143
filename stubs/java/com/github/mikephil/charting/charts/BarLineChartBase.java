// Stand-in for MPAndroidChart (a chart with axes): holds the x axis and two y axes and draws bars against them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected boolean drawGridBackground = true, doubleTapToZoom = true, pinchZoom, scaleEnabled = true;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * These flags are only stored: nothing here draws a grid background or zooms on touch, unlike
     * MPAndroidChart, which acts on them.
     */
    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** The bars to draw: the chart's bar data. */
    protected abstract BarData barData();

    /** Whether each bar's value is written above it (else inside its top). */
    protected boolean valueAboveBar() {
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        BarData bars = barData();
        if (bars == null) return;
        float xMin = Float.MAX_VALUE, yMin = 0, yMax = 0;
        for (BarDataSet set : bars.getDataSets())
            for (BarEntry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                yMax = Math.max(yMax, e.getY());
                yMin = Math.min(yMin, e.getY());
            }
        if (xMin == Float.MAX_VALUE) return;
        float half = bars.v() / 2;
        float x0 = xAxis.getAxisMinimum(xMin - half), x1 = xAxis.getAxisMaximum(bars.m() + half);
        float y0 = axisLeft.getAxisMinimum(yMin - (yMax - yMin) * axisLeft.getSpaceBottom() / 100f), y1 = axisLeft.getAxisMaximum(yMax + (yMax - yMin) * axisLeft.getSpaceTop() / 100f);
        if (x1 <= x0 || y1 <= y0) return;
        float left = dp(24), right = getWidth() - dp(8), top = dp(8), bottom = getHeight() - legendHeight() - dp(16 + extraBottomOffset);
        float sx = (right - left) / (x1 - x0), sy = (bottom - top) / (y1 - y0);
        paint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : bars.getDataSets()) {
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry e = set.getEntries().get(i);
                float l = left + (e.getX() - half - x0) * sx, r = left + (e.getX() + half - x0) * sx;
                float base = 0;
                float[] parts = e.getYVals();
                for (int p = 0; p < parts.length; p++) {
                    paint.setColor(set.getColor(parts.length > 1 ? p : i));
                    canvas.drawRect(l, bottom - (base + parts[p] - y0) * sy, r, bottom - (base - y0) * sy, paint);
                    base += parts[p];
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(dp(set.getValueTextSize()));
                    paint.setTypeface(set.getValueTypeface());
                    paint.setTextAlign(Paint.Align.CENTER);
                    float y = bottom - (e.getY() - y0) * sy;
                    canvas.drawText(String.valueOf(e.getY()), (l + r) / 2, valueAboveBar() ? y - dp(2) : y + dp(set.getValueTextSize()), paint);
                }
                if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
                    paint.setColor(xAxis.getTextColor());
                    paint.setTextSize(dp(xAxis.getTextSize()));
                    paint.setTypeface(xAxis.getTypeface());
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(xAxis.getFormattedLabel(e.getX()), (l + r) / 2, bottom + dp(xAxis.getTextSize()) + dp(2), paint);
                }
            }
        }
        paint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        // The right axis is never drawn, unlike MPAndroidChart, where it is enabled and drawn by
        // default.
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            // Black labels turn gray here, unlike MPAndroidChart, which paints the set text color
            // as given.
            paint.setColor(axisLeft.getTextColor() == Color.BLACK ? Color.GRAY : axisLeft.getTextColor());
            paint.setTextSize(dp(axisLeft.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            // Only the two axis ends get labels and no grid lines appear, unlike MPAndroidChart's
            // default of several labelled grid lines.
            canvas.drawText(axisLeft.getFormattedLabel(y1), left - dp(2), top + dp(axisLeft.getTextSize()), paint);
            canvas.drawText(axisLeft.getFormattedLabel(y0), left - dp(2), bottom, paint);
        }
    }
}
