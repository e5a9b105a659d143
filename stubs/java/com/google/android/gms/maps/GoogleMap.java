// Stand-in for Google Play services Maps (GoogleMap): keeps markers, polylines and the camera position of a
// plain map view (no tiles) and redraws it; the loaded callback runs once the view has been laid out.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    final List<Marker> markers = new ArrayList<>();
    final List<PolylineOptions> polylines = new ArrayList<>();
    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f);
    private float minZoom = 2f, maxZoom = 21f;
    private int mapType = MAP_TYPE_NORMAL;

    GoogleMap(View view) {
        this.view = view;
    }

    static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view::invalidate);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** Adds a line through the options' points as they are now. */
    public void addPolyline(PolylineOptions options) {
        // Unlike the real addPolyline, which returns a Polyline, this one returns nothing, and the
        // copy drops zIndex and geodesic.
        PolylineOptions copy = new PolylineOptions().width(options.getWidth()).color(options.getColor()).visible(options.isVisible());
        for (LatLng p : options.getPoints()) copy.add(p);
        polylines.add(copy);
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition p = update.move.apply(camera);
        camera = new CameraPosition(p.target, Math.max(minZoom, Math.min(maxZoom, p.zoom)), p.bearing);
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Unlike the real GoogleMap, which animates over durationMs and calls onFinish when done, this
     * stub ignores durationMs, jumps at once and calls onFinish before returning.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) view.post(callback::onMapLoaded);
    }
}
