package callback;

/**
 * Adds nothing; only gives AttendanceView another name.
 */
public interface ProgressCallback extends AttendanceView {
}
