package com.bravitra.maxxgreen.app.virtuallocation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.bravitra.maxxgreen.app.virtuallocation.prefs.LocationPrefs;
import com.bravitra.maxxgreen.app.virtuallocation.stub.GeocodeServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Test helper: starts the map screen as Android does and waits on the main looper. */
final class MapScreen {

    private MapScreen() {
    }

    /** Idles the main looper until the condition holds (background tasks run on their own threads). */
    static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** Starts MainActivity with the warning already agreed and waits until the map is ready. */
    static ActivityController<MainActivity> start() {
        new LocationPrefs(RuntimeEnvironment.getApplication()).setWarningAgreed(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> controller.get().locationController.overlayManager != null);
        return controller;
    }

    static GoogleMap map(MainActivity activity) {
        return ((SupportMapFragment) activity.locationController.getChildFragmentManager()
                .findFragmentById(R.id.map)).getMap();
    }

    /** Starts the geocoding stand-in and points the app's settings at it. */
    static GeocodeServer geocoder() throws Exception {
        GeocodeServer server = GeocodeServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("geocode_server", server.baseUrl())
                .putString("local_search_server", server.baseUrl())
                .commit();
        return server;
    }
}
