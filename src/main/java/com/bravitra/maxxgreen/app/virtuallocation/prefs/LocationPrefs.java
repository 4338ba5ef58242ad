/*
 * Keeps the map's last view and a chosen fake place in a private SharedPreferences file, along
 * with flags for fake mode, move mode and warning agreement. Doubles are stored as the raw long
 * bits of the value, so anything written with putDouble or doubleToLongBits must be read back
 * through getDouble. A key that was never written reads as long 0, which decodes to 0.0. Each
 * setter commits synchronously and returns whether the write reached storage. saveFakeLocation and
 * loadFakeItem mirror each other over the same six keys.
 */
package com.bravitra.maxxgreen.app.virtuallocation.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.bravitra.maxxgreen.app.virtuallocation.model.Place;

public class LocationPrefs {
	private SharedPreferences prefs = null;
	private Context context = null;
	private String prefsName = "";

	/**
	 * With no name given the file "mgFAKEGPS" is used; the other constructor opens a separate
	 * store, so both sides must use the same name to see the same values.
	 */
	public LocationPrefs(Context context) {
		this.context = context;
		prefsName = "mgFAKEGPS";
		prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public LocationPrefs(Context context, String name) {
		this.context = context;
		prefsName = name;
		prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * Before any view has been saved this returns (0.0, 0.0).
	 */
	public LatLng getLastViewLocation() {

		double lat = getDouble("last_view_lat");
		double lng = getDouble("last_view_lng");

		return new LatLng(lat, lng);
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	/**
	 * The float zoom is widened to double and stored as long bits; getLastViewZoom returns it as a
	 * double.
	 */
	public boolean saveLastViewZoom(float zoom) {

		return putDouble("last_view_zoom", zoom);
	}

	/**
	 * Both coordinates go through one editor, so a single commit writes them together.
	 */
	public boolean saveLastViewLocation(LatLng location) {

		SharedPreferences.Editor edit = prefs.edit();

		edit.putLong("last_view_lat",
				Double.doubleToLongBits(location.latitude));
		edit.putLong("last_view_lng",
				Double.doubleToLongBits(location.longitude));

		return edit.commit();
	}

	public boolean saveFakeLocation(Place place) {

		SharedPreferences.Editor edit = prefs.edit();

		// Only kind 1 turns fake mode on; any other kind turns it off, and loadFakeItem reads the
		// kind back as just 1 or 0.
		if (place.kind == 1) {
			edit.putBoolean("fake_enabled", true);
		} else {
			edit.putBoolean("fake_enabled", false);
		}

		edit.putString("fake_address", place.address);
		edit.putLong("fake_loc_lat", Double.doubleToLongBits(place.lat));
		edit.putLong("fake_loc_lng", Double.doubleToLongBits(place.lng));
		edit.putString("fake_name", place.place);
		edit.putString("fake_locpoint", place.coordinateText);

		return edit.commit();
	}

	public boolean putDouble(String key, double value) {

		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(key, Double.doubleToLongBits(value));

		return edit.commit();
	}

	public boolean setFakeEnabled(boolean enabled) {

		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("fake_enabled", enabled);

		return edit.commit();
	}

	public double getLastViewZoom() {

		return getDouble("last_view_zoom");

	}

	/**
	 * A missing key reads as false.
	 */
	public Boolean getBoolean(String key) {

		return prefs.getBoolean(key, false);
	}

	public boolean setMoveEnabled(boolean enabled) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("move_enabled", enabled);

		return edit.commit();
	}

	/**
	 * Decodes the long bits written by putDouble; for example, an unset key gives getLong 0, which
	 * decodes to 0.0.
	 */
	public double getDouble(String key) {
		return Double.longBitsToDouble(prefs.getLong(key, 0));
	}

	public LatLng getFakeLocation() {
		double lat = getDouble("fake_loc_lat");
		double lng = getDouble("fake_loc_lng");
		return new LatLng(lat, lng);
	}

	public boolean setWarningAgreed(boolean agreed) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("warning_agree", agreed);

		return edit.commit();
	}

	public boolean isFakeEnabled() {

		return getBoolean("fake_enabled");
	}

	/**
	 * String fields come back null if saveFakeLocation has never run.
	 */
	public Place loadFakeItem() {

		Place place = new Place();
		if (getBoolean("fake_enabled")) {
			place.kind = 1;
		} else {
			place.kind = 0;
		}
		place.address = getString("fake_address");
		LatLng loc = getFakeLocation();
		place.lat = loc.latitude;
		place.lng = loc.longitude;
		place.place = getString("fake_name");
		place.coordinateText = getString("fake_locpoint");

		return place;
	}

	public boolean isMoveEnabled() {
		return getBoolean("move_enabled");
	}

	public boolean isWarningAgreed() {

		return getBoolean("warning_agree");
	}

}
