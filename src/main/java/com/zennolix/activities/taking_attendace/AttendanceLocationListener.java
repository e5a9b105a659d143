package com.zennolix.activities.taking_attendace;

import android.location.LocationListener;
import android.os.Bundle;

/**
 * Location updates for MyAttendance: only a new fix and a disabled provider matter, the other
 * callbacks do nothing.
 */
public abstract class AttendanceLocationListener implements LocationListener {

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
