package callback;

/**
 * Adds nothing; only gives AttendanceLocationListener another name.
 */
public interface ResultCallback extends AttendanceLocationListener {
}
