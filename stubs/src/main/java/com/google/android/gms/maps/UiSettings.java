// Stand-in for Google Maps UI settings (runs here without Google Play services): only the members this app calls.
package com.google.android.gms.maps;

/** Nothing is drawn here, so the map's controls and gestures change nothing. */
public class UiSettings {
    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
