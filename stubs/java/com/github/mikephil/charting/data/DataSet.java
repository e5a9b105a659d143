// Stand-in for MPAndroidChart (a data set): entries with a label, colours and how their values are shown.
// The one-letter members are the names the app calls them by.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    boolean drawValues = true;
    int valueTextColor = Color.BLACK;
    float valueTextSize = 13f;
    Typeface valueTypeface;

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    /** Colours by entry index; they repeat when there are more entries than colours. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    /** Sets the colours from a list. */
    public void J0(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    /** Sets the colours from an array. */
    public void K0(int... colors) {
        this.colors.clear();
        for (int c : colors) this.colors.add(c);
    }

    /** Whether the values are drawn as text. */
    public void s(boolean draw) {
        drawValues = draw;
    }

    /** Value text colour. */
    public void L0(int color) {
        valueTextColor = color;
    }

    /** Value text size, in dp. */
    public void M0(float size) {
        valueTextSize = size;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }
}
