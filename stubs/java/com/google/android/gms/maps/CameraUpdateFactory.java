// Stand-in for Google Play services Maps (CameraUpdateFactory): camera moves to a point, a position or a box.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(current -> new CameraPosition(latLng, zoom, current.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(current -> position);
    }

    /** Centres the box and takes the largest zoom at which it fits width x height less the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(current -> {
            double lonSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-9);
            double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-9);
            double w = Math.max(width - 2 * padding, 1), h = Math.max(height - 2 * padding, 1);
            double zoom = Math.min(GoogleMap.log2(w * 360 / (256 * lonSpan)), GoogleMap.log2(h * 360 / (256 * latSpan)));
            return new CameraPosition(bounds.getCenter(), (float) zoom, current.bearing);
        });
    }
}
