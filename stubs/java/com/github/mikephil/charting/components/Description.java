// Stand-in for MPAndroidChart (Description): the text drawn in a chart's corner; empty hides it.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
