/*
 * Contract for a location-based attendance screen: progress, location updates and errors, allowed
 * versus current radius, and marking one student's status, day type and remarks.
 */
package com.zennolix.activities.taking_attendace;

import android.location.Location;

public interface LocationAttendanceView {
    void showProgress();

    void hideProgress();

    void startLocationUpdates();

    MyAttendance getActivity();

    void markAttendance(int studentSessionId, int attendanceStatus, int fullDay, String remarks);

    void onLocationReceived(Location location);

    void showLocationError();

    void setLocationRadius(int allowedRadius, int currentDistance);
}
