// Stand-in for MPAndroidChart (Chart): a view that holds its data, description and legend and draws them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Keeps a chart's data, description and legend. Each draw paints the subclass's data, then the
 * legend, then any non-empty description text at the bottom right.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T data;
    protected final Description description = new Description();
    protected final Legend legend = new Legend();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These three flags are stored, but nothing here reads them, while MPAndroidChart uses them
     * for touch gestures.
     */
    protected boolean touchEnabled = true, highlightPerTap = true, dragDeceleration = true;
    /**
     * Stored only: unlike MPAndroidChart, no drawing here adds this offset below the chart.
     */
    protected float extraBottomOffset;
    protected int animationMillis;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        dragDeceleration = enabled;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    /** Animates the chart in, over the given milliseconds (drawn at once here). */
    public void f(int millis) {
        animationMillis = millis;
        invalidate();
    }

    protected float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    /** Height taken by the legend at the bottom (0 if it is off or placed at the side). */
    protected float legendHeight() {
        return legend.isEnabled() && legend.getOrientation() == Legend.LegendOrientation.HORIZONTAL
                ? dp(Math.max(legend.getFormSize(), legend.getTextSize())) + dp(6) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing at all, where MPAndroidChart draws its no-data text
        // instead.
        if (data == null || data.getEntryCount() == 0) return;
        drawData(canvas);
        drawLegend(canvas);
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(description.getTextColor());
            paint.setTextSize(dp(description.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - dp(4), getHeight() - dp(4), paint);
        }
    }

    protected abstract void drawData(Canvas canvas);

    /** One colour square and label per entry (pie) or per data set. */
    protected void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) return;
        float form = dp(legend.getFormSize()), size = dp(legend.getTextSize());
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(legend.getTypeface());
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float x = vertical && legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? getWidth() * 0.7f : dp(4);
        float y = vertical ? getHeight() / 2f : getHeight() - dp(4);
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            int n = set.getEntries().isEmpty() || !(set.getEntries().get(0) instanceof PieEntry) ? 1 : set.getEntries().size();
            for (int i = 0; i < n; i++) {
                String label = n == 1 && !(set.getEntries().get(0) instanceof PieEntry) ? set.getLabel()
                        : ((PieEntry) set.getEntries().get(i)).getLabel();
                if (label == null || label.isEmpty()) continue;
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, y - form, x + form, y, paint);
                paint.setColor(legend.getTextColor());
                canvas.drawText(label, x + form + dp(4), y, paint);
                if (vertical) y += size + dp(legend.getXEntrySpace());
                else x += form + dp(8) + paint.measureText(label) + dp(legend.getXEntrySpace());
            }
        }
    }
}
