// Stand-in for MPAndroidChart (Transformer): named as a type by the vendored chart.* interfaces; maps values
// to pixels between a value range and a pixel range.
package com.github.mikephil.charting.utils;

public class Transformer {
    private float valueMin, valueMax = 1, pixelMin, pixelMax = 1;

    public void prepare(float valueMin, float valueMax, float pixelMin, float pixelMax) {
        this.valueMin = valueMin;
        this.valueMax = valueMax;
        this.pixelMin = pixelMin;
        this.pixelMax = pixelMax;
    }

    public float toPixel(float value) {
        float span = valueMax - valueMin;
        return pixelMin + (span == 0 ? 0 : (value - valueMin) / span) * (pixelMax - pixelMin);
    }
}
