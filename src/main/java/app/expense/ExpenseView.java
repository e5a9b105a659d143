package app.expense;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The expense list that YearlyAttendanceAdapter shows: rows of income_head (the expense head),
 * amount, month (the date) and color.
 */
public interface ExpenseView {

    ArrayList<HashMap<String, String>> getDataList();
}
