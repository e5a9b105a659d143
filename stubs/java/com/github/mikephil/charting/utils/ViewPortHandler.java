// Stand-in for MPAndroidChart (ViewPortHandler): named as a type by the vendored charts.* formatters;
// the content rectangle of a chart.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF content = new RectF();

    public void setContent(float left, float top, float right, float bottom) {
        content.set(left, top, right, bottom);
    }

    public RectF getContentRect() {
        return content;
    }
}
