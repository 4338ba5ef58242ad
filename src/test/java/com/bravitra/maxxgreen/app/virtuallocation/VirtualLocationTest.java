/*
 * Robolectric tests that drive the virtual-location app end to end: MainActivity through the
 * MapScreen helpers, the intents it starts, VLService and the state kept in PlaceDatabase and
 * LocationPrefs. Robolectric only records the services the app starts, so each test reads the next
 * recorded intent and run hands it to one ServiceController, which is reused so a single service
 * instance sees every later command. Positions are checked through last-known locations, which the
 * TestProviders shadow stores whenever the service sets a test-provider location. A local
 * GeocodeServer answers address lookups. tearDown stops both and waits until no "UpdateThread" is
 * left, so no thread carries over into the next test.
 */
package com.bravitra.maxxgreen.app.virtuallocation;

import static org.junit.Assert.*;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravitra.maxxgreen.app.virtuallocation.db.PlaceDatabase;
import com.bravitra.maxxgreen.app.virtuallocation.model.Place;
import com.bravitra.maxxgreen.app.virtuallocation.prefs.LocationPrefs;
import com.bravitra.maxxgreen.app.virtuallocation.service.VLService;
import com.bravitra.maxxgreen.app.virtuallocation.stub.GeocodeServer;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VirtualLocationTest.TestProviders.class)
public class VirtualLocationTest {
    /**
     * Prefix shared by every action the app sends; tests append the name, as in ACTION +
     * "SET_LOCATION".
     */
    private static final String ACTION = "com.bravitra.maxxgreen.app.virtuallocation.";

    /** Robolectric sends test providers to a no-op service; this keeps them, as Android does. */
    @Implements(LocationManager.class)
    public static class TestProviders extends ShadowLocationManager {
        /**
         * Names registered through addTestProvider; setTestProviderLocation accepts only these.
         */
        private final Set<String> mocks = new HashSet<>();

        @Implementation
        protected synchronized void addTestProvider(String provider, android.location.provider.ProviderProperties p, Set<String> tags) {
            mocks.add(provider);
        }

        @Implementation
        protected synchronized void removeTestProvider(String provider) {
            mocks.remove(provider);
        }

        @Implementation
        protected synchronized void setTestProviderLocation(String provider, Location location) {
            // A service that sets a location before adding its provider fails here just as it
            // would on a device.
            if (!mocks.contains(provider)) {
                throw new IllegalArgumentException(provider + " provider is not a test provider");
            }
            // Stores a copy so later changes to the caller's Location don't alter what where()
            // reads back.
            setLastKnownLocation(provider, new Location(location));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationPrefs prefs = new LocationPrefs(app);
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Null until the first run call, which builds it; later calls reuse it.
     */
    private ServiceController<VLService> service;
    private GeocodeServer server;

    @After
    public void tearDown() {
        // Destroying the service is what ends its update thread; the wait below depends on it.
        if (service != null) service.destroy();
        if (server != null) server.stop();
        // Blocks until the service's worker thread has exited, so a test never starts with a
        // previous test's thread still setting locations.
        MapScreen.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("UpdateThread")));
    }

    @Test
    public void setAndReleaseLocation() throws Exception {
        server = MapScreen.geocoder();
        // With pref_show on, a notification is expected once mocking starts.
        defaults.edit().putBoolean("pref_show", true).commit();
        MainActivity a = MapScreen.start().get();
        pick(a, 51.5, -0.12);
        a.findViewById(R.id.btn_set).performClick();

        // Asserts the app asked for SET_LOCATION, then delivers that intent to the service.
        run(ACTION + "SET_LOCATION");
        // Both providers must report the place; where() formats 51.5, -0.12 as
        // "51.500000,-0.120000".
        MapScreen.idleUntil(() -> "51.500000,-0.120000".equals(where(GPS_PROVIDER)) && "51.500000,-0.120000".equals(where(NETWORK_PROVIDER)));
        List<Place> history = new PlaceDatabase(app).getHistory();
        // Exactly one history entry, the place just set.
        assertEquals(List.of(51.5), history.stream().map(p -> p.lat).toList());
        assertEquals("Westminster, London SW1A 0AA, United Kingdom", ((TextView) a.findViewById(R.id.location_text)).getText().toString());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        defaults.edit().putBoolean("pref_show", false).commit();
        // Delivers the held intent again with start id 2; the notification disappears, so the
        // service reads pref_show again on each command.
        service.startCommand(0, 2);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Selecting the marker of the place now being faked turns btn_set into a release.
        MapScreen.map(a).clickMarker(a.locationController.overlayManager.mockLocation.marker);
        a.findViewById(R.id.btn_set).performClick();
        // The fake flag is already cleared on the click, before the service handles the release.
        assertFalse(prefs.isFakeEnabled());
        run(ACTION + "RELESE_LOCATION");
        MapScreen.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        assertFalse(LocationServices.FusedLocationApi.isMockMode());

        // Setting a place again restarts mocking in the same service.
        pick(a, 40.7, -74.0);
        a.findViewById(R.id.btn_set).performClick();
        run(ACTION + "SET_LOCATION");
        // Only GPS is checked here; reaching it shows the same service instance resumed mocking.
        MapScreen.idleUntil(() -> "40.700000,-74.000000".equals(where(GPS_PROVIDER)));
    }

    @Test
    public void editRoute() throws Exception {
        server = MapScreen.geocoder();
        new PlaceDatabase(app).insertFavorite(place(51.500729, -0.124625, 0));
        MainActivity a = MapScreen.start().get();
        // btn_start followed by OK enters route-editing mode, which the next three asserts
        // confirm.
        a.findViewById(R.id.btn_start).performClick();
        clickOk();
        assertEquals(a.getString(R.string.vm_popup_title), a.getTitle().toString());
        assertTrue(a.findViewById(R.id.btn_confirm).isShown());
        assertTrue(menu(a).findItem(R.id.action_reset).isVisible());

        // The saved favourite becomes the first point: 0 s, no dialog.
        add(a, 51.500729, -0.124625, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pick(a, 1, 1);
        // Inside route mode, setting a freshly picked place gives the vm_toast_under_point toast.
        a.findViewById(R.id.btn_set).performClick();
        assertEquals(a.getString(R.string.vm_toast_under_point), ShadowToast.getTextOfLatestToast());
        // The "-30" entered here is stored as 30, as the deltaTime assert below shows.
        add(a, 2, 2, "-30");
        // A route point that is neither saved nor the picked place can't be made a favourite.
        MapScreen.map(a).clickMarker(a.locationController.overlayManager.routes.get(1).marker);
        a.findViewById(R.id.btn_favorite).performClick();
        // Still only the favourite inserted at the start.
        assertEquals(1, new PlaceDatabase(app).getFavorites().size());
        // An empty duration is refused with a toast and nothing is stored, so the route still
        // holds two points.
        add(a, 3, 3, "");
        assertEquals(a.getString(R.string.vm_popup_duration_error), ShadowToast.getTextOfLatestToast());
        List<Place> route = new PlaceDatabase(app).getVirtualMoves();
        assertEquals(List.of(51.500729, 2.0), List.of(route.get(0).lat, route.get(1).lat));
        assertEquals(List.of(0, 30), List.of(route.get(0).deltaTime, route.get(1).deltaTime));
        // Adds eight points, i = 4 to 11, bringing the route to 1 + 1 + 8 = 10.
        for (int i = 4; i < 12; i++) {
            add(a, i, i, "1");
        }
        // No seconds are passed because the eleventh point is refused before any dialog appears.
        add(a, 12, 12, null);
        assertEquals(a.getString(R.string.vm_add_limit, 10), ShadowToast.getTextOfLatestToast());
        assertEquals(10, new PlaceDatabase(app).getVirtualMoves().size());

        pick(a, 13, 13);
        a.findViewById(R.id.btn_set).performClick();
        // Setting a picked place while a route exists asks for SET_MOVING_LOCATION.
        assertEquals(ACTION + "SET_MOVING_LOCATION", sent());
        // Opening the first route point and pressing btn_set asks for a release instead.
        openFirstPoint(a);
        a.findViewById(R.id.btn_set).performClick();
        assertEquals(ACTION + "RELESE_LOCATION", sent());
        // Reset empties the stored route and removes every line drawn on the map.
        shadowOf(a).clickMenuItem(R.id.action_reset);
        assertEquals(0, new PlaceDatabase(app).getVirtualMoves().size());
        assertEquals(0, MapScreen.map(a).getPolylines().size());
    }

    @Test
    public void moveAlongRoute() throws Exception {
        server = MapScreen.geocoder();
        MainActivity a = MapScreen.start().get();
        a.findViewById(R.id.btn_start).performClick();
        clickOk();
        add(a, 10, 20, null);
        add(a, 10.2, 20.4, "2");
        add(a, 10.6, 20, "2");
        openFirstPoint(a);
        a.findViewById(R.id.btn_set).performClick();

        // Three points with 2 s legs: (10,20) to (10.2,20.4) to (10.6,20).
        run(ACTION + "SET_MOVING_LOCATION");
        List<String> seen = new ArrayList<>();
        MapScreen.idleUntil(() -> {
            String p = where(GPS_PROVIDER);
            // idleUntil polls more often than the position changes, so only a change from the last
            // entry is recorded.
            if (p != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(p))) {
                seen.add(p);
            }
            // NETWORK reaching the last point ends the wait; GPS has normally reported it as well.
            return "10.600000,20.000000".equals(where(NETWORK_PROVIDER));
        });
        // Each second moves 1/deltaTime of the leg; a leg's end is reported before the next leg starts.
        assertEquals(List.of("10.000000,20.000000", "10.100000,20.200000", "10.200000,20.400000", "10.400000,20.200000", "10.600000,20.000000"), seen);
        // Speed reads 0 once the last point is reached.
        assertEquals(0f, app.getSystemService(LocationManager.class).getLastKnownLocation(GPS_PROVIDER).getSpeed(), 0);

        // Confirm followed by OK leaves route mode; the asserts below check the title, the button
        // and the menu are restored.
        a.findViewById(R.id.btn_confirm).performClick();
        clickOk();
        run(ACTION + "RELESE_LOCATION");
        MapScreen.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        assertFalse(prefs.isMoveEnabled());
        assertEquals(a.getString(R.string.app_name), a.getTitle().toString());
        assertFalse(a.findViewById(R.id.btn_confirm).isShown());
        assertFalse(menu(a).findItem(R.id.action_reset).isVisible());
    }

    @Test
    public void bootResumesStoredMode() {
        // With pref_autoset on, a boot restarts whichever mode is stored.
        defaults.edit().putBoolean("pref_autoset", true).commit();
        prefs.setFakeEnabled(true);
        prefs.setMoveEnabled(true);
        boot();
        // The fake flag wins when both flags are set.
        assertEquals(ACTION + "SET_LOCATION", sent());
        prefs.setFakeEnabled(false);
        boot();
        assertEquals(ACTION + "SET_MOVING_LOCATION", sent());
        defaults.edit().putBoolean("pref_autoset", false).commit();
        prefs.setFakeEnabled(true);
        boot();
        // With pref_autoset off nothing is started, and the stored fake flag is cleared.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(prefs.isFakeEnabled());
    }

    @Test
    public void threeFailedPassesStopMocking() {
        // Moving was on but its route was reset: every pass fails to read the route.
        defaults.edit().putBoolean("pref_autoset", true).commit();
        prefs.setMoveEnabled(true);
        boot();
        run(ACTION + "SET_MOVING_LOCATION");
        MapScreen.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        // Runs the main looper so the toast posted by the stopping service appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.error_failcont), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isMoveEnabled());
    }

    @Test
    public void distanceBetween() {
        VLService vl = Robolectric.buildService(VLService.class).get();
        assertEquals(0, vl.distanceBetween(37.5, 127, 37.5, 127), 0);
        // One degree of latitude at the equator is about 110574 m; the check allows 1 m either
        // way.
        assertEquals(110574.4, vl.distanceBetween(0, 0, 1, 0), 1);
    }

    @Test
    public void historyKeepsTwentyWithoutRepeatingTheLatest() {
        PlaceDatabase db = new PlaceDatabase(app);
        // Inserts 22 places with lat i and setTime i, newest last.
        for (int i = 1; i <= 22; i++) {
            db.insertHistory(place(i, 0, i));
        }
        // Repeats the latest place; the list afterwards shows it appears only once.
        db.insertHistory(place(22, 0, 23));
        // lat 10 is already stored, but not as the latest, so it is added again at the front.
        db.insertHistory(place(10, 0, 24));
        List<Place> history = db.getHistory();
        // Twenty are kept: 10, then 22 down to 4, so entries 1 to 3 have been dropped; the older
        // lat 10 entry also stays.
        assertEquals(20, history.size());
        assertEquals(List.of(10.0, 22.0, 21.0), List.of(history.get(0).lat, history.get(1).lat, history.get(2).lat));
        assertEquals(4.0, history.get(19).lat, 0);
    }

    /**
     * Builds a Place with a fixed address "a"; time goes into setTime, which orders the history.
     */
    private static Place place(double lat, double lng, double time) {
        Place p = new Place();
        p.address = "a";
        p.lat = lat;
        p.lng = lng;
        p.setTime = time;
        return p;
    }

    private void boot() {
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        // Runs the main looper so the boot receiver finishes before the test reads the started
        // services.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Six fixed decimals give an exact string to compare, or null while the provider has no
     * location.
     */
    private String where(String provider) {
        Location l = app.getSystemService(LocationManager.class).getLastKnownLocation(provider);
        return l == null ? null : String.format("%.6f,%.6f", l.getLatitude(), l.getLongitude());
    }

    private String sent() {
        // Removes the intent from Robolectric's record, so each started service is read once.
        return shadowOf(app).getNextStartedService().getAction();
    }

    // Runs the intent the app sent, as Android would.
    private void run(String action) {
        // Peeks first because sent() removes the intent that the controller still needs.
        Intent intent = shadowOf(app).peekNextStartedService();
        assertEquals(action, sent());
        // withIntent keeps the same service instance and only replaces the intent that
        // startCommand delivers.
        service = service == null ? Robolectric.buildService(VLService.class, intent).create() : service.withIntent(intent);
        service.startCommand(0, 1);
    }

    private static void openFirstPoint(MainActivity a) {
        MapScreen.map(a).clickMarker(a.locationController.overlayManager.routes.get(0).marker);
    }

    private void pick(MainActivity a, double lat, double lng) {
        // Long-clicking the map picks the place and opens the info panel.
        MapScreen.map(a).longClick(new LatLng(lat, lng));
        TextView latitude = a.findViewById(R.id.latitude);
        // Waits for the panel to show this latitude as String.valueOf prints it, for example "1.0"
        // for pick(a, 1, 1).
        MapScreen.idleUntil(() -> a.findViewById(R.id.info_panel).isShown() && latitude.getText().toString().equals(String.valueOf((double) lat)));
    }

    private void add(MainActivity a, double lat, double lng, String seconds) {
        pick(a, lat, lng);
        a.findViewById(R.id.btn_add).performClick();
        // Null means no duration dialog is expected, as for a route's first point or a refused
        // add.
        if (seconds != null) {
            ((EditText) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0)).setText(seconds);
            clickOk();
        }
    }

    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the OK handler finish before the test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.view.Menu menu(MainActivity a) {
        // Idles first so the toolbar menu reflects any pending change to its items.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }
}
