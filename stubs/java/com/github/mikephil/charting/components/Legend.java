// Stand-in for MPAndroidChart (Legend): where and how a chart lists its entries' colours and labels.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment {TOP, CENTER, BOTTOM}

    public enum LegendHorizontalAlignment {LEFT, CENTER, RIGHT}

    public enum LegendOrientation {HORIZONTAL, VERTICAL}

    LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    boolean drawInside, wordWrap;
    float formSize = 8f, xEntrySpace = 6f;

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    /** Whether it is drawn inside the chart area. */
    public void I(boolean inside) {
        drawInside = inside;
    }

    /** Whether long entry rows wrap. */
    public void N(boolean wrap) {
        wordWrap = wrap;
    }

    /** Size of the colour square, in dp. */
    public void O(float size) {
        formSize = size;
    }

    /** Space between entries, in dp. */
    public void P(float space) {
        xEntrySpace = space;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public LegendOrientation getOrientation() {
        return orientation;
    }

    public float getFormSize() {
        return formSize;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }
}
