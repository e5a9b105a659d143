// Stand-in for MPAndroidChart (PieChart): draws its slices as a pie or donut with a centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Draws the one data set's slices starting at the rotation angle inside an off-screen layer, then
 * draws the hole in that layer, then the centre text with one line per newline.
 */
public class PieChart extends Chart<PieData> {
    private CharSequence centerText = "";
    private Typeface centerTextTypeface;
    private int centerTextColor = Color.BLACK, holeColor = Color.WHITE;
    /**
     * transparentCircleRadius is stored but never drawn, unlike MPAndroidChart, which draws a
     * translucent circle around the hole.
     */
    private float centerTextSize = 24f, holeRadius = 50f, transparentCircleRadius = 55f, rotationAngle = 270f;
    private boolean drawHole = true, rotationEnabled = true, drawCenterText = true, drawEntryLabels = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterTextSizePixels(float pixels) {
        centerTextSize = pixels;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Hole radius, in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDrawCenterText(boolean draw) {
        drawCenterText = draw;
    }

    public void setDrawEntryLabels(boolean draw) {
        drawEntryLabels = draw;
    }

    /** Angle, in degrees, at which the first slice starts. */
    public void setRotationAngle(float degrees) {
        rotationAngle = degrees;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (PieEntry e : set.getEntries()) total += Math.abs(e.getValue());
        boolean side = legend.isEnabled() && legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float w = side ? getWidth() * 0.68f : getWidth(), h = getHeight() - legendHeight();
        float r = Math.min(w, h) / 2f - dp(4);
        if (r <= 0) return;
        float cx = w / 2f, cy = h / 2f;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        // a layer, so that a transparent hole clears the slices and not the window below
        int layer = canvas.saveLayer(null, null);
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntries().size(); i++) {
            PieEntry e = set.getEntries().get(i);
            float sweep = total == 0 ? 0 : 360f * Math.abs(e.getValue()) / total;
            paint.setColor(set.getColor(i));
            // The slice space is taken off the sweep in degrees here, while MPAndroidChart
            // measures it in dp.
            if (sweep > 0) canvas.drawArc(oval, angle + set.getSliceSpace() / 2, Math.max(0, sweep - set.getSliceSpace()), true, paint);
            double mid = Math.toRadians(angle + sweep / 2);
            float lx = cx + (float) Math.cos(mid) * r * 0.75f, ly = cy + (float) Math.sin(mid) * r * 0.75f;
            paint.setTextAlign(Paint.Align.CENTER);
            if (set.isDrawValuesEnabled() && sweep > 0) {
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(dp(set.getValueTextSize()));
                paint.setTypeface(set.getValueTypeface());
                // The raw float is written as is, unlike MPAndroidChart, which formats values
                // through its value formatter.
                canvas.drawText(String.valueOf(e.getValue()), lx, ly, paint);
            }
            if (drawEntryLabels && e.getLabel() != null && sweep > 0) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(dp(10));
                canvas.drawText(e.getLabel(), lx, ly + dp(12), paint);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            if (Color.alpha(holeColor) == 0) {
                paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
            }
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint);
            paint.setXfermode(null);
        }
        canvas.restoreToCount(layer);
        if (drawCenterText && centerText.length() > 0) {
            paint.setColor(centerTextColor);
            paint.setTextSize(centerTextSize);
            paint.setTypeface(centerTextTypeface);
            paint.setTextAlign(Paint.Align.CENTER);
            String[] lines = centerText.toString().split("\n");
            float y = cy - (lines.length - 1) * centerTextSize / 2f + centerTextSize / 3f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, paint);
                y += centerTextSize;
            }
        }
    }
}
