// Stand-in for material-calendarview (com.prolificinteractive.materialcalendarview.MaterialCalendarView):
// draws one month (arrows in the header change it); a tap selects a day (single mode) or the ends of a
// range (range mode, every day between is selected), within the minimum and maximum dates.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends View {
    /**
     * Only single and range modes are defined; the real view also has SELECTION_MODE_NONE and
     * SELECTION_MODE_MULTIPLE.
     */
    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_RANGE = 3;

    private int selectionMode = SELECTION_MODE_SINGLE;
    private final List<CalendarDay> selected = new ArrayList<>();
    private CalendarDay rangeStart;
    private CalendarDay current = CalendarDay.today();
    private CalendarDay minimumDate, maximumDate;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialCalendarView(Context context) {
        super(context);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The minimum/maximum dates, changed through edit()...commit(). */
    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private CalendarDay min = minimumDate, max = maximumDate;

        public StateBuilder setMinimumDate(CalendarDay day) {
            min = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            max = day;
            return this;
        }

        public void commit() {
            minimumDate = min;
            maximumDate = max;
            selected.removeIf(d -> !selectable(d));
            invalidate();
        }
    }

    public State state() {
        return new State();
    }

    /** A change of mode clears the selection. */
    public void setSelectionMode(int mode) {
        if (mode == selectionMode) return;
        selectionMode = mode;
        selected.clear();
        rangeStart = null;
        invalidate();
    }

    public List<CalendarDay> getSelectedDates() {
        return new ArrayList<>(selected);
    }

    /** The last selected date, or null. */
    public CalendarDay getSelectedDate() {
        return selected.isEmpty() ? null : selected.get(selected.size() - 1);
    }

    public void setSelectedDate(CalendarDay day) {
        selected.clear();
        if (day != null) selected.add(day);
        invalidate();
    }

    /** Shows the month of the given day. */
    public void setCurrentDate(CalendarDay day) {
        current = day;
        invalidate();
    }

    private boolean selectable(CalendarDay d) {
        return (minimumDate == null || d.compareTo(minimumDate) >= 0) && (maximumDate == null || d.compareTo(maximumDate) <= 0);
    }

    /** Selects a tapped day: in range mode a second tap closes the range. */
    private void onDayTapped(CalendarDay day) {
        // Taps notify no listener, because the stub has none of the real view's date-selected or
        // range-selected callbacks, so callers must read getSelectedDates().
        if (!selectable(day)) return;
        if (selectionMode == SELECTION_MODE_RANGE && rangeStart != null && selected.size() == 1) {
            CalendarDay a = rangeStart.compareTo(day) <= 0 ? rangeStart : day;
            CalendarDay b = a == rangeStart ? day : rangeStart;
            selected.clear();
            Calendar c = a.toCalendar();
            for (CalendarDay d = a; d.compareTo(b) <= 0; d = CalendarDay.from(c)) {
                selected.add(d);
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            rangeStart = null;
        } else {
            selected.clear();
            selected.add(day);
            rangeStart = day;
        }
        invalidate();
    }

    private float cellW() {
        return getWidth() / 7f;
    }

    private float cellH() {
        return Math.max(getHeight(), 1) / 8f;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightSpec) : w * 8 / 7;
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        int col = (int) (event.getX() / cellW()), row = (int) (event.getY() / cellH());
        Calendar c = CalendarDay.from(current.getYear(), current.getMonth(), 1).toCalendar();
        if (row == 0) {
            // Months change only through these header taps; the real view also pages between
            // months by swiping.
            if (col == 0 || col == 6) {
                c.add(Calendar.MONTH, col == 0 ? -1 : 1);
                current = CalendarDay.from(c);
                invalidate();
            }
            return true;
        }
        int day = (row - 2) * 7 + col - (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + 1;
        if (row >= 2 && day >= 1 && day <= c.getActualMaximum(Calendar.DAY_OF_MONTH))
            onDayTapped(CalendarDay.from(current.getYear(), current.getMonth(), day));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = cellW(), h = cellH();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(h * 0.4f);
        paint.setColor(Color.DKGRAY);
        Calendar c = CalendarDay.from(current.getYear(), current.getMonth(), 1).toCalendar();
        // Month and weekday names are always English, whatever the device locale, unlike the real
        // view.
        String title = new DateFormatSymbols(Locale.ENGLISH).getMonths()[current.getMonth() - 1] + " " + current.getYear();
        canvas.drawText("<", w / 2, h * 0.65f, paint);
        canvas.drawText(title, getWidth() / 2f, h * 0.65f, paint);
        canvas.drawText(">", getWidth() - w / 2, h * 0.65f, paint);
        String[] names = new DateFormatSymbols(Locale.ENGLISH).getShortWeekdays();
        for (int i = 0; i < 7; i++) canvas.drawText(names[Calendar.SUNDAY + i], w * i + w / 2, h * 1.65f, paint);
        // Weeks always start on Sunday here, while the real view lets the first day of the week be
        // set.
        int offset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            int cell = offset + d - 1;
            float x = w * (cell % 7) + w / 2, y = h * (2 + cell / 7) + h / 2;
            CalendarDay day = CalendarDay.from(current.getYear(), current.getMonth(), d);
            if (selected.contains(day)) {
                paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
                canvas.drawCircle(x, y, Math.min(w, h) * 0.45f, paint);
            }
            paint.setColor(selectable(day) ? Color.BLACK : Color.LTGRAY);
            canvas.drawText(String.valueOf(d), x, y + h * 0.15f, paint);
        }
    }
}
