/*
 * Marker interface that adds no members to AttendanceView.
 */
package callback;

import attendance.AttendanceView;

public interface ProgressCallback extends AttendanceView {
}
