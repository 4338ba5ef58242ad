package com.bravitra.maxxgreen.app.virtuallocation;

import static com.bravitra.maxxgreen.app.virtuallocation.MapScreen.idleUntil;
import static com.bravitra.maxxgreen.app.virtuallocation.MapScreen.map;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitra.maxxgreen.app.virtuallocation.db.PlaceDatabase;
import com.bravitra.maxxgreen.app.virtuallocation.geo.CoordinateFormatter;
import com.bravitra.maxxgreen.app.virtuallocation.model.Place;
import com.bravitra.maxxgreen.app.virtuallocation.prefs.LocationPrefs;
import com.bravitra.maxxgreen.app.virtuallocation.stub.GeocodeServer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    private static final LatLng TOWER = new LatLng(35.658581, 139.745433);
    private final Application app = RuntimeEnvironment.getApplication();
    private GeocodeServer server;

    @After
    public void stopServer() { if (server != null) server.stop(); }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean panelShown(MainActivity a) {
        return a.findViewById(R.id.info_panel).getVisibility() == View.VISIBLE;
    }

    private static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    private static String dialogTitle() { return shadowOf(dialog()).getTitle().toString(); }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean toast(int id, Object... args) {
        return String.format(app.getString(id), args).equals(ShadowToast.getTextOfLatestToast());
    }

    private static Marker markerAt(MainActivity a, double lat, double lng) {
        for (Marker m : map(a).getMarkers()) {
            if (m.getPosition().equals(new LatLng(lat, lng))) return m;
        }
        return null;
    }

    private static void moveCamera(MainActivity a, LatLng target, float zoom) {
        map(a).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target, zoom)));
    }

    private static Place place(String name, double lat, double lng) {
        Place p = new Place();
        p.place = name;
        p.address = "Street";
        p.lat = lat; p.lng = lng;
        return p;
    }

    private void saveMockLocation() {
        Place mock = place("Tower", TOWER.latitude, TOWER.longitude);
        mock.kind = 1;
        new LocationPrefs(app).saveFakeLocation(mock);
    }

    private void denyMockLocation() {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MOCK_LOCATION,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    private MainActivity startWithGeocoder() throws Exception {
        server = MapScreen.geocoder();
        return MapScreen.start().get();
    }

    private MainActivity pick(double lat, double lng) throws Exception {
        MainActivity a = startWithGeocoder();
        map(a).longClick(new LatLng(lat, lng));
        idleUntil(() -> panelShown(a));
        return a;
    }

    private static void search(MainActivity a, String query) {
        shadowOf(a).clickMenuItem(R.id.action_search);
        ((EditText) shadowOf(dialog()).getView()).setText(query);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private static void typeCoordinates(MainActivity a, String lat, String lng) {
        shadowOf(a).clickMenuItem(R.id.action_coordinate);
        LinearLayout fields = (LinearLayout) shadowOf(dialog()).getView();
        ((EditText) fields.getChildAt(0)).setText(lat);
        ((EditText) fields.getChildAt(1)).setText(lng);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void startDrawsSavedPlacesAndCentresOnMockLocation() {
        new PlaceDatabase(app).insertFavorite(place("Home", 51.5, -0.12));
        saveMockLocation();
        MainActivity a = MapScreen.start().get();
        assertNotNull(markerAt(a, 51.5, -0.12));
        assertEquals(TOWER, map(a).getCameraPosition().target);
        assertEquals("Tower", text(a, R.id.location_text));
    }

    @Test
    public void warningDisagreeClosesAndAgreeRunsMockCheck() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());

        denyMockLocation();
        Robolectric.buildActivity(MainActivity.class).setup();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new LocationPrefs(app).isWarningAgreed());
        assertEquals(app.getString(R.string.mockgps_off), dialogTitle());
    }

    @Test
    public void deniedMockLocationReleasesAndOffersDeveloperOptions() {
        saveMockLocation();
        denyMockLocation();
        MapScreen.start();
        assertEquals("com.bravitra.maxxgreen.app.virtuallocation.RELESE_LOCATION",
                shadowOf(app).getNextStartedService().getAction());
        assertFalse(new LocationPrefs(app).isFakeEnabled());
        assertEquals(app.getString(R.string.mockgps_off), dialogTitle());
        // No activity resolves the developer settings intent: startActivity throws, as on a device without it.
        shadowOf(app).checkActivities(true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(toast(R.string.developer_failed));
    }

    @Test
    public void longPressShowsDetailsOfThePlace() throws Exception {
        MainActivity a = pick(37.5796, 126.977);
        assertNotNull(markerAt(a, 37.5796, 126.977));
        assertEquals(app.getString(R.string.noname), text(a, R.id.place_name));
        assertEquals("161 Sajik-ro, Jongno-gu, Seoul, South Korea", text(a, R.id.address));
        assertEquals("37.5796", text(a, R.id.latitude));
        assertEquals("126.977", text(a, R.id.longitude));
        assertEquals("37\u02DA34'46.6\"N / 126\u02DA58'37.2\"E", text(a, R.id.locPoint));
    }

    @Test
    public void failedLookupShowsToastAndNoAddress() throws Exception {
        MainActivity a = startWithGeocoder();
        server.stop();
        map(a).longClick(new LatLng(10, 20));
        idleUntil(() -> toast(R.string.fail_address_searching));
        map(a).clickMarker(markerAt(a, 10, 20));
        idleUntil(() -> panelShown(a));
        assertEquals(app.getString(R.string.no_address), text(a, R.id.address));
    }

    @Test
    public void searchMarksFirstResultOrToastsWhenNothingFound() throws Exception {
        MainActivity a = startWithGeocoder();
        search(a, "Eiffel");
        idleUntil(() -> panelShown(a));
        assertNotNull(markerAt(a, 48.858370, 2.294481));
        assertEquals("Champ de Mars, 5 Avenue Anatole France, 75007 Paris, France", text(a, R.id.address));
        search(a, "Atlantis");
        idleUntil(() -> toast(R.string.fail_address_searching));
    }

    @Test
    public void koreanUsersSearchThroughLocalSearch() throws Exception {
        MainActivity a = startWithGeocoder();
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.KOREA);
            search(a, "Seoul Tower");
        } finally {
            Locale.setDefault(saved);
        }
        idleUntil(() -> panelShown(a));
        assertEquals("N Seoul Tower", text(a, R.id.place_name));
        assertNotNull(markerAt(a, 37.551169, 126.988227));
    }

    @Test
    public void typedCoordinatesPickThatPoint() throws Exception {
        MainActivity a = startWithGeocoder();
        typeCoordinates(a, "abc", "139.7");
        assertEquals(0, map(a).getMarkers().size());
        typeCoordinates(a, "35.658581", "139.745433");
        assertNotNull(markerAt(a, TOWER.latitude, TOWER.longitude));
        idleUntil(() -> panelShown(a));
        assertTrue(text(a, R.id.address).startsWith("4-2-8 Shibakoen"));
    }

    @Test
    public void favouriteButtonAddsAndRemovesThePlace() throws Exception {
        MainActivity a = pick(48.858370, 2.294481);
        a.findViewById(R.id.btn_favorite).performClick();
        assertEquals(48.858370, new PlaceDatabase(app).getFavorites().get(0).lat, 0);
        idleUntil(() -> !panelShown(a));
        map(a).clickMarker(markerAt(a, 48.858370, 2.294481));
        idleUntil(() -> panelShown(a));
        assertEquals(app.getString(R.string.btn_remove_favorite), text(a, R.id.btn_favorite));
        a.findViewById(R.id.btn_favorite).performClick();
        assertEquals(0, new PlaceDatabase(app).getFavorites().size());
    }

    @Test
    public void favouritesStopAtForty() throws Exception {
        for (int i = 0; i < 40; i++) {
            new PlaceDatabase(app).insertFavorite(place("p" + i, i, i));
        }
        pick(48.858370, 2.294481).findViewById(R.id.btn_favorite).performClick();
        assertTrue(toast(R.string.toast_cant_add_favorite, 40));
        assertEquals(40, new PlaceDatabase(app).getFavorites().size());
    }

    @Test
    public void renameKeepsNameAndStoresItForAFavourite() {
        new PlaceDatabase(app).insertFavorite(place("Home", 51.5, -0.12));
        MainActivity a = MapScreen.start().get();
        map(a).clickMarker(markerAt(a, 51.5, -0.12));
        idleUntil(() -> panelShown(a));
        a.findViewById(R.id.btn_change_name).performClick();
        EditText name = shadowOf(dialog()).getView().findViewById(R.id.input_placename);
        assertEquals("Home", name.getText().toString());
        name.setText("Office");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Office", text(a, R.id.place_name));
        assertEquals("Office", new PlaceDatabase(app).getFavorites().get(0).place);
    }

    @Test
    public void leavingSavesTheViewAndNextStartReturnsToIt() {
        ActivityController<MainActivity> first = MapScreen.start();
        moveCamera(first.get(), new LatLng(48.8, 2.3), 12f);
        first.pause().stop().destroy();
        CameraPosition camera = map(MapScreen.start().get()).getCameraPosition();
        assertEquals(new LatLng(48.8, 2.3), camera.target);
        assertEquals(12f, camera.zoom, 0);
    }

    @Test
    public void notificationAndLabelRecentreOnMockLocation() {
        saveMockLocation();
        ActivityController<MainActivity> controller = MapScreen.start();
        MainActivity a = controller.get();
        moveCamera(a, new LatLng(1, 2), 18f);
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("startAction", "gotoFakeLoaction"));
        assertEquals(TOWER, map(a).getCameraPosition().target);
        assertEquals(15f, map(a).getCameraPosition().zoom, 0);
        moveCamera(a, new LatLng(1, 2), 18f);
        a.findViewById(R.id.location_text).performClick();
        assertEquals(TOWER, map(a).getCameraPosition().target);
    }

    @Test
    public void coordinatesFormatPerHemisphereAfterRounding() {
        assertEquals("38\u02DA0'0.0\"N / 127\u02DA0'0.0\"E", CoordinateFormatter.formatCoordinates(37.999999, 127.0));
        assertEquals("33\u02DA52'7.7\"S / 0\u02DA7'28.6\"W", CoordinateFormatter.formatCoordinates(-33.8688, -0.1246));
        assertEquals("36\u02DA48'0.0\"N / 48\u02DA48'0.0\"E", CoordinateFormatter.formatCoordinates(36.8, 48.8));
        assertEquals("0\u02DA1'0.0\"N / 37\u02DA0'0.0\"W", CoordinateFormatter.formatCoordinates(0.01666, -36.99999));
    }

    @Test
    public void animatedMovesNeverZoomBelowFifteen() {
        MainActivity a = MapScreen.start().get();
        a.locationController.moveCamera(new LatLng(1, 2), 12f, true);
        assertEquals(15f, map(a).getCameraPosition().zoom, 0);
        a.locationController.moveCamera(new LatLng(1, 2), 12f, false);
        assertEquals(12f, map(a).getCameraPosition().zoom, 0);
    }

    @Test
    public void onlyOneUnsavedPinStaysOnTheMap() {
        MainActivity a = MapScreen.start().get();
        a.locationController.overlayManager.addLocation(place(null, 1, 2), false, false);
        a.locationController.overlayManager.addLocation(place(null, 3, 4), false, false);
        assertEquals(1, map(a).getMarkers().size());
        assertNotNull(markerAt(a, 3, 4));
    }
}
