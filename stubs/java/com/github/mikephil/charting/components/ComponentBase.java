// Stand-in for MPAndroidChart (a chart component: legend, axes): shown or not, text colour, size, typeface.
// The one-letter members are the names the app calls them by.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public class ComponentBase {
    boolean enabled = true;
    int textColor = Color.BLACK;
    float textSize = 10f, yOffset = 5f;
    Typeface typeface;

    /** Whether it is drawn. */
    public void g(boolean enabled) {
        this.enabled = enabled;
    }

    /** Text colour. */
    public void h(int color) {
        textColor = color;
    }

    /** Text size, in dp. */
    public void i(float size) {
        textSize = size;
    }

    /** Vertical offset, in dp. */
    public void k(float offset) {
        yOffset = offset;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
