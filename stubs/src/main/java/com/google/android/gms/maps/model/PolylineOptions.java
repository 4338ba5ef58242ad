// Stand-in for Google Maps PolylineOptions (runs here without Google Play services): only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng... more) {
        points.addAll(Arrays.asList(more));
        return this;
    }

    // Nothing is drawn here, so the line's look is not kept.
    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
