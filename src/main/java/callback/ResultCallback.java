/*
 * Adds nothing to AttendanceLocationListener; implementers take on only its methods.
 */
package callback;

import app.attendance.AttendanceLocationListener;

public interface ResultCallback extends AttendanceLocationListener {
}
