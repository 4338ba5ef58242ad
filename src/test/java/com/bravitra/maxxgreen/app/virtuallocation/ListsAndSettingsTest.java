package com.bravitra.maxxgreen.app.virtuallocation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravitra.maxxgreen.app.virtuallocation.db.PlaceDatabase;
import com.bravitra.maxxgreen.app.virtuallocation.fragment.VLSettingFragment;
import com.bravitra.maxxgreen.app.virtuallocation.model.Place;
import com.bravitra.maxxgreen.app.virtuallocation.prefs.LocationPrefs;
import com.bravitra.maxxgreen.app.virtuallocation.service.VLService;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListsAndSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PlaceDatabase db = new PlaceDatabase(context);

    private double time = 1.6e12;

    private Place place(String name, String address, double lat, double lng) {
        Place p = new Place();
        p.place = name;
        p.address = address;
        p.lat = lat;
        p.lng = lng;
        p.setTime = time += 1000;
        return p;
    }

    private void setFixedPoint(double lat, double lng) {
        Place fixed = place(null, "fixed", lat, lng);
        fixed.kind = 1;
        new LocationPrefs(context).saveFakeLocation(fixed);
    }

    private static void idle() {
        MapScreen.idleUntil(() -> true);
    }

    private static ActivityController<RecycleListActivity> list(Intent intent) {
        ActivityController<RecycleListActivity> c = Robolectric.buildActivity(RecycleListActivity.class, intent).setup();
        idle();
        return c;
    }

    private ActivityController<RecycleListActivity> list(int type) {
        return list(new Intent(context, RecycleListActivity.class).putExtra("type", type));
    }

    private static CardView row(RecycleListActivity a, int i) {
        idle();
        RecyclerView rv = a.findViewById(R.id.list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return (CardView) rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void yes() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void assertCard(int colorRes, CardView card) {
        assertEquals(context.getColor(colorRes), card.getCardBackgroundColor().getDefaultColor());
    }

    private static void back(RecycleListActivity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void awaitDelete() {
        yes();
        Dialog progress = ShadowDialog.getLatestDialog();
        MapScreen.idleUntil(() -> !progress.isShowing());
    }

    /** Holds a touch past the long-press timeout, then lifts it, as a finger does. */
    private static void longPress(View v) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static boolean menuShows(RecycleListActivity a, int id) {
        idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    private static AdView banner(android.app.Activity a) {
        return (AdView) ((ViewGroup) a.findViewById(R.id.admobView)).getChildAt(0);
    }

    @Test
    public void favouritesListHighlightsRenamesAndReturnsPlaceToMap() {
        db.insertFavorite(place("Home", "City Hall, Seoul", 37.5665351, 126.978));
        db.insertFavorite(place(null, "Station", 35.1, 129.04));
        MainActivity map = MapScreen.start().get();
        setFixedPoint(37.5665351, 126.978);
        shadowOf(map).clickMenuItem(R.id.action_favorite);
        Intent request = shadowOf(map).getNextStartedActivityForResult().intent;
        RecycleListActivity a = list(request).get();

        CardView home = row(a, 0);
        assertEquals("Home", text(home, R.id.place_name));
        assertEquals("City Hall, Seoul", text(home, R.id.item_address));
        assertEquals("37.56654 / 126.97800", text(home, R.id.item_location));
        assertTrue(text(home, R.id.item_settime).matches("\\d{4}/\\d\\d/\\d\\d, \\d\\d:\\d\\d:\\d\\d"));
        assertCard(android.R.color.holo_red_dark, home);
        CardView station = row(a, 1);
        assertCard(R.color.primary_material_dark, station);
        assertEquals("No name", text(station, R.id.place_name));
        assertEquals(View.GONE, a.findViewById(R.id.emptyText).getVisibility());

        station.findViewById(R.id.btn_change_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_placename)).setText("Busan");
        yes();
        assertEquals("Busan", db.getFavorites().get(1).place);

        home.performClick();
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("Home", ((Place) result.getParcelableExtra("response")).place);
        shadowOf(map).receiveResult(request, shadowOf(a).getResultCode(), result);
        idle();
        assertEquals("Home", text(map.findViewById(R.id.info_panel), R.id.place_name));
    }

    @Test
    public void historyListShowsRowsWithoutRenameOrHighlight() {
        db.insertHistory(place(null, "Station", 35.1, 129.04));
        db.insertHistory(place("Park", "Park Road", 37.5, 127.0));
        setFixedPoint(37.5, 127.0);
        RecycleListActivity a = list(1).get();

        CardView park = row(a, 0);
        assertEquals("Park", text(park, R.id.place_name));
        assertEquals("37.50000 / 127.00000", text(park, R.id.item_location));
        assertEquals(View.GONE, park.findViewById(R.id.btn_change_name).getVisibility());
        assertCard(R.color.primary_material_dark, park);
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.place_name_layout).getVisibility());
    }

    @Test
    public void deleteRemovesCheckedRowsAndBackOrHomeLeaveSelectMode() {
        db.insertFavorite(place("A", "a", 1, 1));
        db.insertFavorite(place("B", "b", 2, 2));
        db.insertFavorite(place("C", "c", 3, 3));
        RecycleListActivity a = list(0).get();

        longPress(row(a, 0));
        row(a, 2).performClick();
        // In select mode a long press changes no check mark.
        longPress(row(a, 1));
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.checkBox).getVisibility());
        assertTrue(menuShows(a, R.id.action_delete));
        shadowOf(a).clickMenuItem(R.id.action_delete);
        awaitDelete();
        List<Place> left = db.getFavorites();
        assertEquals(1, left.size());
        assertEquals("B", left.get(0).place);
        assertEquals(1, a.adapter.getItemCount());
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.checkBox).getVisibility());
        assertTrue(menuShows(a, R.id.action_select));

        row(a, 0).performLongClick();
        back(a);
        assertFalse(a.isFinishing());
        assertFalse(a.adapter.getPlace(0).checked);
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.checkBox).getVisibility());

        shadowOf(a).clickMenuItem(R.id.action_select);
        row(a, 0).performClick();
        assertTrue(a.adapter.getPlace(0).checked);
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertFalse(a.isFinishing());
        assertFalse(a.adapter.getPlace(0).checked);
        assertFalse(menuShows(a, R.id.action_delete));

        back(a);
        assertTrue(a.isFinishing());
        assertFalse(shadowOf(a).getResultIntent().hasExtra("response"));
    }

    @Test
    public void deleteInHistoryKeepsFavouritesAndEmptiesList() {
        Place p = place("Same", "same", 5, 5);
        db.insertHistory(p);
        db.insertFavorite(p);
        RecycleListActivity a = list(1).get();
        shadowOf(a).clickMenuItem(R.id.action_select);
        row(a, 0).performClick();
        shadowOf(a).clickMenuItem(R.id.action_delete);
        awaitDelete();
        assertEquals(0, db.getHistory().size());
        assertEquals(1, db.getFavorites().size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void emptyFavouritesOrUnknownTypeShowEmptyText() {
        assertEquals(View.VISIBLE, list(0).get().findViewById(R.id.emptyText).getVisibility());
        db.insertFavorite(place("A", "a", 1, 1));
        db.insertHistory(place("A", "a", 1, 1));
        assertEquals(View.VISIBLE, list(2).get().findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void showPreferenceResendsFixedPointOnlyWhenSet() {
        new LocationPrefs(context).setFakeEnabled(true);
        VLSettingActivity a = Robolectric.buildActivity(VLSettingActivity.class).setup().get();
        VLSettingFragment f = (VLSettingFragment) a.getFragmentManager().findFragmentById(R.id.setting_fragment);
        CheckBoxPreference show = (CheckBoxPreference) f.findPreference("pref_show");
        assertNotNull(f.findPreference("pref_autoset"));
        android.widget.ListView lv = f.getView().findViewById(android.R.id.list);
        assertSame(show, lv.getAdapter().getItem(0));

        lv.performItemClick(null, 0, 0);
        assertTrue(show.isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_show", false));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.bravitra.maxxgreen.app.virtuallocation.SET_LOCATION", sent.getAction());
        assertEquals(VLService.class.getName(), sent.getComponent().getClassName());

        new LocationPrefs(context).setFakeEnabled(false);
        lv.performItemClick(null, 0, 0);
        assertFalse(show.isChecked());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void upgradeFromVersion3KeepsHistoryFavouritesAndRoute() {
        db.close();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("virtuallocation.db"), null);
        old.execSQL("CREATE TABLE fakehistory (idx INTEGER PRIMARY KEY, address TEXT, lat REAL, lng REAL, set_time REAL)");
        old.execSQL("CREATE TABLE fakefavorite (idx INTEGER PRIMARY KEY, place TEXT, address TEXT, lat REAL, lng REAL, set_time REAL)");
        old.execSQL("CREATE TABLE virtualmove (idx INTEGER PRIMARY KEY, address TEXT, lat REAL, lng REAL, delta_time INTEGER)");
        old.execSQL("INSERT INTO fakehistory (address, lat, lng, set_time) VALUES ('old', 1, 1, 1000), ('new', 2, 2, 2000)");
        old.execSQL("INSERT INTO fakefavorite (place, address, lat, lng, set_time) VALUES ('Fav', 'f', 3, 3, 500)");
        old.execSQL("INSERT INTO virtualmove (address, lat, lng, delta_time) VALUES ('r1', 4, 4, 0), ('r2', 5, 5, 30)");
        old.setVersion(3);
        old.close();

        PlaceDatabase upgraded = new PlaceDatabase(context);
        List<Place> history = upgraded.getHistory();
        assertEquals(2, history.size());
        assertEquals("new", history.get(0).address);
        assertEquals("old", history.get(1).address);
        List<Place> favorites = upgraded.getFavorites();
        assertEquals(1, favorites.size());
        assertEquals("Fav", favorites.get(0).place);
        List<Place> route = upgraded.getVirtualMoves();
        assertEquals(2, route.size());
        assertEquals("r2", route.get(1).address);
        assertEquals(30, route.get(1).deltaTime);
    }

    @Test
    public void listAndSettingsScreensHoldBanner() {
        ActivityController<RecycleListActivity> lc = list(0);
        AdView listAd = banner(lc.get());
        assertTrue(listAd.isLoaded());
        lc.pause();
        assertTrue(listAd.isPaused());
        lc.resume();
        assertFalse(listAd.isPaused());

        ActivityController<VLSettingActivity> sc = Robolectric.buildActivity(VLSettingActivity.class).setup();
        AdView settingsAd = banner(sc.get());
        assertTrue(settingsAd.isLoaded());
        sc.pause();
        assertTrue(settingsAd.isPaused());
        sc.stop().destroy();
        assertTrue(settingsAd.isDestroyed());
    }
}
