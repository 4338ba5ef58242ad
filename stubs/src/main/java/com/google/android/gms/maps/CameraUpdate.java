// Stand-in for Google Maps camera updates (runs here without Google Play services): only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    public CameraPosition getPosition() {
        return position;
    }
}
