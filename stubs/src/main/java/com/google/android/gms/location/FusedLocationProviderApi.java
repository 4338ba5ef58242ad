// Stand-in for Google Play services fused location (runs here without Google Play services): only the members this app calls.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    private volatile boolean mockMode;
    private volatile Location lastMockLocation;

    /**
     * This ignores the client and returns nothing, while Play services returns a PendingResult.
     */
    public void setMockMode(GoogleApiClient client, boolean isMockMode) {
        mockMode = isMockMode;
    }

    public void setMockLocation(GoogleApiClient client, Location mockLocation) {
        lastMockLocation = mockLocation;
    }

    public boolean isMockMode() {
        return mockMode;
    }

    public Location getLastMockLocation() {
        return lastMockLocation;
    }
}
