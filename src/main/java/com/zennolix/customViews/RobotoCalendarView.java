/*
 * Month calendar widget built from a six-by-seven grid of day cells that are found only by string
 * tags. init inflates the layout, bindViews adds 42 cells numbered 1 to 42 across seven weekday
 * columns, the navigation buttons are wired, and the current month is shown. Each redraw sets the
 * title and weekday labels, resets all cells with clearDayViews, then fills this month's dates
 * with updateDayViews, starting at the cell matching the weekday of the first. Taps on day cells
 * and month changes are reported through CalendarListener, and markDay paints a tinted circle on a
 * date's cell.
 */
package com.zennolix.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennolix.ho.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import app.util.ViewUtils2;

public class RobotoCalendarView extends LinearLayout {
  /**
   * May be null: the left button then does nothing, while the right button still changes month.
   */
  private CalendarListener listener;
  /**
   * The shown month is kept by reference from setCalendar, and navigation changes it with add, so
   * the caller's Calendar object moves with the view.
   */
  private Calendar calendar;
  private TextView monthTitleView;
  private ImageView leftButton, rightButton;
  private View calendarRoot;

  private ViewGroup dateTitleContainer;
  private Context context;

  private Calendar selectedDate;
  /**
   * When true, weekday headers show one letter through getWeekdayLabel; otherwise they show three
   * letters.
   */
  private boolean useSingleLetterWeekdays = false;

  public RobotoCalendarView(Context context) {
    super(context);
    this.context = context;
    init();
  }

  public RobotoCalendarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    // In the layout editor the constructor returns before init, so nothing is inflated.
    if (isInEditMode()) {
      return;
    }
    init();
  }

  public interface CalendarListener {
    void onDaySelected(Calendar calendar);
    void onPreviousMonth(Calendar calendar);
    void onNextMonth(Calendar calendar);
  }

  /**
   * Normally returns the first letter, uppercased, for example "wednesday" becomes "W".
   */
  private String getWeekdayLabel(String uncapitalized, int buttonIndex) {
    if (buttonIndex == 4 && Locale.ENGLISH.getCountry().equals("ES")) {
      return "X";
    }
    return uncapitalized.substring(0, 1).toUpperCase();
  }

  private void bindViews(View parent) {
    dateTitleContainer = (ViewGroup) parent.findViewById(R.id.robotoCalendarDateTitleContainer);
    leftButton = (ImageView)parent.findViewById(R.id.leftButton);
    rightButton = (ImageView)parent.findViewById(R.id.rightButton);
    monthTitleView = (TextView) parent.findViewById(R.id.monthText);

    // Cell i goes into column ((i-1)%7)+1, so column k stacks cells k, k+7, k+14 and so on as
    // rows; for example, cell 9 lands in column 2, second row.
    for (int i = 1; i < 43; i++) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      ViewGroup dayLayout = (ViewGroup) parent.findViewWithTag("dayOfTheWeekLayout" + (((i - 1) % 7) + 1));
      View dayOfMonthView;
      // Each cell is inflated without a parent and then gets its tags suffixed with i, so later
      // tag lookups find exactly one view per position.
      dayOfMonthView = inflater.inflate(R.layout.calendar_day_of_month_row, null);
      TextView textView = (TextView) dayOfMonthView.findViewWithTag("dayOfTheMonthText");
      ViewGroup background = (ViewGroup) dayOfMonthView.findViewWithTag("dayOfTheMonthBackground");
      View circle1 =  dayOfMonthView.findViewWithTag("dayOfTheMonthCircleImage1");

      View circle2 =  dayOfMonthView.findViewWithTag("dayOfTheMonthCircleImage2");

      dayOfMonthView.setTag("dayOfTheMonthLayout" + i);
      textView.setTag("dayOfTheMonthText" + i);
      background.setTag("dayOfTheMonthBackground" + i);
      circle1.setTag("dayOfTheMonthCircleImage1" + i);
      circle2.setTag("dayOfTheMonthCircleImage2" + i);
      dayLayout.addView(dayOfMonthView);
    }
  }

  private int getDayIndex(Calendar calendar) {
    int weekday = getFirstWeekdayOfMonth(calendar);
    // The grid position is the day minus one plus the weekday of the 1st (Sunday is 1); for
    // example, day 10 of a month starting on Tuesday (3) is cell 12, matching where updateDayViews
    // placed it.
    return calendar.get(Calendar.DAY_OF_MONTH) - 1 + weekday;
  }

  private int getFirstWeekdayOfMonth(Calendar month) {
    // Works on a copy so the caller's Calendar is not moved to day 1; DAY_OF_WEEK is 1 for Sunday
    // through 7 for Saturday.
    Calendar cal = Calendar.getInstance();
    cal.setTime(month.getTime());
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.setFirstDayOfWeek(Calendar.SUNDAY);
    return  cal.get(Calendar.DAY_OF_WEEK);
  }

  private View findDayView(String base, Calendar calendar) {
    int dayIndex = getDayIndex(calendar);
    String dayViewTag = base + dayIndex;
    return calendarRoot.findViewWithTag(dayViewTag);
  }

  private View init() {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    calendarRoot = inflater.inflate(R.layout.calendar_view_layout, this, true);
    bindViews(calendarRoot);

    setupNavigationListeners();
    // This must follow bindViews, because setCalendar redraws through the tagged cells.
    initToToday();

    return calendarRoot;
  }

  private void initToToday() {
    Calendar today = Calendar.getInstance(Locale.ENGLISH);
    setCalendar(today);
  }

  private void updateDayViews() {
    Locale locale = Locale.ENGLISH;
    Calendar presentedMonth = Calendar.getInstance(locale);
    presentedMonth.setTime(calendar.getTime());
    presentedMonth.set(Calendar.DAY_OF_MONTH, 1);
    int firstDayOfMonth = presentedMonth.get(Calendar.DAY_OF_WEEK);

    Calendar curDay = Calendar.getInstance(locale);
    // The 1st goes in the cell numbered by its weekday and each later date in the next cell; for
    // example, a 31-day month starting Saturday (7) fills cells 7 to 37, which reaches the sixth
    // row.
    int coordinate = firstDayOfMonth;
    for (int date = 1; date <= presentedMonth.getActualMaximum(Calendar.DAY_OF_MONTH); date++) {
      String dayOfMonthTag = "dayOfTheMonthText" + coordinate;
      String dayOfMonthLayoutTag = "dayOfTheMonthLayout" + coordinate;
      ViewGroup layout = (ViewGroup) calendarRoot.findViewWithTag(dayOfMonthLayoutTag);
      TextView dayOfTheMonthText = (TextView) calendarRoot.findViewWithTag(dayOfMonthTag);
      if (dayOfTheMonthText == null) {
        break;
      }

      // Only cells that hold a date get the click listener, since clearDayViews removed it from
      // all of them.
      layout.setOnClickListener(dayClickListener);
      dayOfTheMonthText.setVisibility(View.VISIBLE);
      dayOfTheMonthText.setText(String.valueOf(date));

      curDay.set(presentedMonth.get(Calendar.YEAR), presentedMonth.get(Calendar.MONTH), date);
      int dayColor = Color.BLACK;
      // Sundays use the absent colour; every other day is black.
      if (curDay.get(Calendar.DAY_OF_WEEK) == 1) {
        dayColor = ContextCompat.getColor(context, R.color.absent);
      }
      dayOfTheMonthText.setTextColor(dayColor);
      coordinate++;
    }

    // hide the trailing week row when it holds no days
    for (int date = 36; date < 43; date++) {
      String dayOfMonthTag = "dayOfTheMonthText" + date;
      String dayOfMonthLayoutTag = "dayOfTheMonthLayout" + date;
      TextView title = (TextView) calendarRoot.findViewWithTag(dayOfMonthTag);
      ViewGroup layout = (ViewGroup) calendarRoot.findViewWithTag(dayOfMonthLayoutTag);
      // After clearDayViews, any cell in 36 to 42 still INVISIBLE holds no date and is collapsed;
      // for a 30-day month starting Sunday, dates end at cell 30, so the whole sixth row
      // disappears.
      if (title.getVisibility() == View.INVISIBLE) {
        layout.setVisibility(View.GONE);
      } else {
        layout.setVisibility(View.VISIBLE);
      }
    }

  }

  /**
   * Resets all 42 cells: text hidden, circles gone, colours and backgrounds back to default, and
   * click listeners removed. It must run before updateDayViews, which only touches cells that
   * receive a date.
   */
  private void clearDayViews() {
    for(int i = 1; i < 43; i++) {
      String dayOfMonthLayoutTag = "dayOfTheMonthLayout" + i;
      String dayOfMonthBackgroundTag = "dayOfTheMonthBackground" + i;
      String dayOfMonthTag = "dayOfTheMonthText" + i;
      String circleImage1Tag = "dayOfTheMonthCircleImage1" + i;
      String circleImage2Tag = "dayOfTheMonthCircleImage2" + i;
      ViewGroup layout = (ViewGroup) calendarRoot.findViewWithTag(dayOfMonthLayoutTag);
      ViewGroup background = (ViewGroup) calendarRoot.findViewWithTag(dayOfMonthBackgroundTag);
      TextView dayOfTheMonthText = (TextView) calendarRoot.findViewWithTag(dayOfMonthTag);
      View circleImage1 = calendarRoot.findViewWithTag(circleImage1Tag);
      View circleImage2 = calendarRoot.findViewWithTag(circleImage2Tag);

      dayOfTheMonthText.setVisibility(View.INVISIBLE);
      circleImage1.setVisibility(View.GONE);
      circleImage2.setVisibility(View.GONE);
      dayOfTheMonthText.setBackgroundResource(android.R.color.transparent);
      dayOfTheMonthText.setTypeface(null, Typeface.NORMAL);
      dayOfTheMonthText.setTextColor(Color.BLACK);
      layout.setBackgroundResource(android.R.color.transparent);
      layout.setOnClickListener(null);
      background.setBackgroundResource(android.R.color.transparent);
    }
  }

  private OnClickListener dayClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      ViewGroup tappedView = (ViewGroup) v;

      String dayOfMonthDayNumberTag = (String) tappedView.getTag();
      // "dayOfTheMonthLayout" is 19 characters, so the rest of the tag is the cell number; for
      // example, "dayOfTheMonthLayout12" gives "12".
      String tappedDayNumber = dayOfMonthDayNumberTag.substring(19, dayOfMonthDayNumberTag.length());
      String dateTextViewTag = "dayOfTheMonthText" + tappedDayNumber;
      TextView dateTextView = (TextView) tappedView.findViewWithTag(dateTextViewTag);

      Calendar newCal = Calendar.getInstance(Locale.ENGLISH);
      newCal.setFirstDayOfWeek(Calendar.SUNDAY);
      newCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
      newCal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
      // The day comes from the visible text, not from the cell position; the rest of the date
      // comes from the shown month.
      newCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dateTextView.getText().toString()));

      if (listener != null)
        listener.onDaySelected(newCal);
    }
  };

  private void setupNavigationListeners() {
    leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        if (listener == null) {
          return;
        }

        // The month is changed and the grid redrawn before the listener is called, and the
        // listener receives the same Calendar object that the view holds.
        calendar.add(Calendar.MONTH, -1);
        selectedDate = null;
        redrawCalendar();
        listener.onPreviousMonth(calendar);
      }
    });

    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Unlike the left button, this changes month and redraws even when no listener is set.
        calendar.add(Calendar.MONTH, 1);
        selectedDate = null;
        redrawCalendar();

        if (listener == null) {
          return;
        }
        listener.onNextMonth(calendar);
      }
    });
  }

  private void updateMonthTitle() {
    // The English month name, with its first letter capitalised.
    String monthName = (new DateFormatSymbols(Locale.ENGLISH)).getMonths()[calendar.get(Calendar.MONTH)];
    String title = monthName.substring(0, 1).toUpperCase() + monthName.subSequence(1, monthName.length());

    Calendar now = Calendar.getInstance();

    // Both branches produce the same "Month, year" text.
    if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
      monthTitleView.setText(title + ", " + calendar.get(Calendar.YEAR));
    }else {
      monthTitleView.setText(String.format("%s, %s", title, calendar.get(Calendar.YEAR)));
    }
  }

  private void updateWeekdayLabels() {
    Locale loc = Locale.ENGLISH;
    DateFormatSymbols symbols = new DateFormatSymbols(loc);
    String[] weekdays = symbols.getWeekdays();
    // getWeekdays leaves index 0 empty and runs 1 for Sunday to 7 for Saturday, which matches the
    // header tags; the three-letter form turns "Sunday" into "Sun".
    for (int i = 1; i < weekdays.length; i ++) {
      String uncapitalized = weekdays[i];
      String dayOfTheWeekTag = "dayOfTheWeekText" + i;
      TextView dayOfTheWeekText = (TextView) calendarRoot.findViewWithTag(dayOfTheWeekTag);
      String abbreviation;
      if (useSingleLetterWeekdays) {
        abbreviation = getWeekdayLabel(uncapitalized, i);
      } else {
        abbreviation = uncapitalized.substring(0, 1)
                .toUpperCase() +uncapitalized.substring(1,3);
      }
      dayOfTheWeekText.setText(abbreviation);
    }
  }

  public void refresh() {
    redrawCalendar();
  }

  /**
   * Looks up the first circle image in the date's cell using the same position formula as
   * updateDayViews.
   */
  public ImageView getDayCircleImage(Calendar calendar) {
    return (ImageView) findDayView("dayOfTheMonthCircleImage1", calendar);
  }

  /**
   * The circle is shown only if the day's text is visible, meaning the date is in the shown month;
   * the text turns white either way. Marks last only until the next redraw, because clearDayViews
   * hides the circles and resets the text to black.
   */
  public void markDay(Calendar date, int color) {
    ImageView circle = getDayCircleImage(date);
    Drawable squareBackground = ViewUtils2.
            tintDrawableFromColorRes(context, R.drawable.circle, color);
    circle.setImageDrawable(squareBackground);

    TextView textView = (TextView)((View)circle.getParent()).findViewById(R.id.textView);
    if (textView.getVisibility() == VISIBLE)
      circle.setVisibility(VISIBLE);
    textView.setTextColor(Color.WHITE);
  }

  public void redrawCalendar() {
    updateMonthTitle();
    updateWeekdayLabels();
    clearDayViews();
    updateDayViews();
  }

  public void setCalendar(Calendar calendar) {
    this.calendar = calendar;
    // Sunday is forced as the first day of the week on the caller's object, and the grid is
    // redrawn at once.
    calendar.setFirstDayOfWeek(Calendar.SUNDAY);
    redrawCalendar();
  }

  public void setRobotoCalendarListener(CalendarListener listener) {
    this.listener = listener;
  }

}
