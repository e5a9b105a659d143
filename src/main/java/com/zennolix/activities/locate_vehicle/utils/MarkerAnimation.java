package com.zennolix.activities.locate_vehicle.utils;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves the vehicle marker between two fixes and turns it to face its way.
 */
public class MarkerAnimation {

    /** Compass bearing from one point to another, in degrees 0..360 (0 = north, 90 = east). */
    public static double bearingBetweenLocations(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude), lat2 = Math.toRadians(to.latitude);
        double dLon = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** Turns the marker towards the new fix, then slides it there in a straight line over durationMs. */
    public static void startcarAnimation(final Marker marker, GoogleMap map, final LatLng from, final LatLng to, int durationMs) {
        if (from.equals(to)) return;
        marker.setRotation((float) bearingBetweenLocations(from, to));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            float t = a.getAnimatedFraction();
            marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * t,
                    from.longitude + (to.longitude - from.longitude) * t));
        });
        animator.start();
    }
}
