// Stand-in for Google Play services Maps (UiSettings): the map's gesture and control switches.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean scrollGesturesEnabled = true, indoorLevelPickerEnabled = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPickerEnabled = enabled;
    }
}
