// Stand-in for Google Play services Maps (Marker): a marker kept by the map stand-in.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;
    /**
     * Fixed at creation, as this stub has no setVisible, unlike the real Marker.
     */
    private final boolean visible;
    private final Runnable onChange;

    public Marker(MarkerOptions options, Runnable onChange) {
        position = options.position;
        icon = options.icon;
        rotation = options.rotation;
        visible = options.visible;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        onChange.run();
    }
}
