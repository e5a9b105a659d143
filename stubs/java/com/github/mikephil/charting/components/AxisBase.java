// Stand-in for MPAndroidChart (an axis): its range, line, grid, labels and label formatter.
// The one-letter members are the names the app calls them by.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.AxisValueFormatter;

public class AxisBase extends ComponentBase {
    boolean drawGridLines = true, drawAxisLine = true, drawLabels = true;
    int axisLineColor = Color.GRAY;
    float axisLineWidth = 1f;
    Float axisMinimum, axisMaximum;
    int labelCount = 6;
    boolean forceLabels;
    AxisValueFormatter formatter;

    /** Whether grid lines are drawn. */
    public void K(boolean draw) {
        drawGridLines = draw;
    }

    /** Whether the axis line is drawn. */
    public void J(boolean draw) {
        drawAxisLine = draw;
    }

    /** Whether the labels are drawn. */
    public void L(boolean draw) {
        drawLabels = draw;
    }

    /** Axis line colour. */
    public void F(int color) {
        axisLineColor = color;
    }

    /** Axis line width, in dp. */
    public void G(float width) {
        axisLineWidth = width;
    }

    /** Fixes the axis maximum. */
    public void H(float max) {
        axisMaximum = max;
    }

    /** Fixes the axis minimum. */
    public void I(float min) {
        axisMinimum = min;
    }

    /** Label formatter. */
    public void Q(AxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    /** Maximum: the fixed one, else the data's. */
    public float getAxisMaximum(float dataMax) {
        return axisMaximum != null ? axisMaximum : dataMax;
    }

    /** Minimum: the fixed one, else the data's. */
    public float getAxisMinimum(float dataMin) {
        return axisMinimum != null ? axisMinimum : dataMin;
    }

    public String getFormattedLabel(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this)
                : (value == Math.rint(value) ? String.valueOf((int) value) : String.valueOf(value));
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public int getLabelCount() {
        return labelCount;
    }
}
