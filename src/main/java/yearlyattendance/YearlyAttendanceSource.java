package yearlyattendance;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Gives YearlyAttendanceAdapter2 its month rows (month, present, absent, leave, half_leave).
 */
public interface YearlyAttendanceSource {
    LinkedList<HashMap<String, String>> getAttendanceRecords();
}
