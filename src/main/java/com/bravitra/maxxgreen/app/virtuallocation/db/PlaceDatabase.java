/*
 * Stores location history, favorites and a virtual-move route in an SQLite file named
 * virtuallocation.db at schema version 4. Most read and write methods take an optional open
 * database: given null, they open a writable one and close it before returning, while a passed-in
 * one stays open for the caller, which onUpgrade relies on. History stays short: an insert first
 * removes the newest row if it has the same coordinates, then trimHistory deletes the oldest rows
 * beyond 20. An upgrade reads each table's rows into Place objects, recreates the tables and
 * inserts the rows again.
 */
package com.bravitra.maxxgreen.app.virtuallocation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.bravitra.maxxgreen.app.virtuallocation.model.Place;

import java.util.ArrayList;
import java.util.List;

public class PlaceDatabase extends SQLiteOpenHelper {

	public final int historyCode = 1000;
	public final int favoriteCode = 1001;

	/**
	 * Returns the new row id cast to int, or -1 if the insert fails. Example: if the newest row is
	 * at (37.5, 127.0) and place is at the same point, that row is deleted first, so a repeated
	 * location moves to the top instead of stacking copies.
	 */
	public int insertHistory( SQLiteDatabase db, Place place ) {
		boolean shouldCloseDB = false;
		if (db == null) {
			shouldCloseDB = true;
			db = getWritableDatabase();
		}

		// Replace the latest entry when it points to the same coordinates
		Cursor cursor = db.rawQuery("select * from fakehistory order by set_time desc LIMIT 1", null);
		if (cursor.moveToFirst()) {
			// Columns 2 and 3 are lat and lng in the fakehistory layout built in onCreate (idx,
			// address, lat, lng, set_time, place).
			LatLng latLng1 = new LatLng(cursor.getDouble(2), cursor.getDouble(3));
			LatLng latLng2 = new LatLng(place.lat, place.lng);
			if (latLng1.equals(latLng2)) {
				db.execSQL("delete from fakehistory where idx = " + cursor.getInt(0));
			}
		}
		cursor.close();

		ContentValues values = new ContentValues();
		values.put("set_time", place.setTime);
		values.put("address", place.address);
		values.put("lat", place.lat);
		values.put("lng", place.lng);
		values.put("place", place.place);

		long rowid = db.insert("fakehistory", null, values);
		// Trimming after the insert makes the new row count toward the 20-row cap.
		trimHistory(db);
		if (shouldCloseDB) {
			db.close();
		}
		return (int) rowid;
	}

	public int insertHistory( Place place ) {
		return insertHistory(null, place);
	}

	public List<Place> getFavorites() {
		return getFavorites(null);
	}

	/**
	 * rowId is the idx column, as getHistory puts it into Place.rowId.
	 */
	public void deleteHistory( int rowId ) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from fakehistory where idx=" + String.valueOf(rowId));
		db.close();
	}

	/**
	 * Example: with 23 rows the excess is 3, so the 3 rows with the smallest set_time are selected
	 * and deleted one at a time by idx; with 20 or fewer nothing is removed.
	 */
	public void trimHistory( SQLiteDatabase db ) {
		boolean shouldCloseDB = false;
		if (db == null) {
			db = getWritableDatabase();
			shouldCloseDB = true;
		}

		int count = -1;
		String sql = "select count(*) from fakehistory";
		Cursor cur = db.rawQuery(sql, null);
		if (cur.moveToFirst()) {
			count = cur.getInt(0);
		}
		cur.close();

		Log.e("#####", "count : " + count);
		int limitCount = 20;
		Log.e("#####", "limit count : " + limitCount);

		// Remove the oldest entries beyond the limit
		if (count > limitCount) {
			count -= limitCount;
			sql = "select * from fakehistory order by set_time LIMIT " + String.valueOf(count);
			Cursor tmpCursor = db.rawQuery(sql, null);
			if (tmpCursor.moveToFirst()) {
				do {
					sql = "delete from fakehistory where idx = " + tmpCursor.getInt(0);
					Log.e("#####", sql);
					db.execSQL(sql);
				} while (tmpCursor.moveToNext());
			}
			tmpCursor.close();
		}

		if (shouldCloseDB)
			db.close();
	}

	/**
	 * The name is bound as a query parameter, and type='table' means views and indexes with that
	 * name do not count.
	 */
	public boolean tableExists( String tableName, SQLiteDatabase db ) {
		boolean shouldCloseDB = false;
		if (db == null) {
			db = getWritableDatabase();
			shouldCloseDB = true;
		}

		String sql = "select name from sqlite_master where type='table' and name=?";
		Cursor cur = db.rawQuery(sql, new String[] { tableName });
		boolean exists = cur.moveToFirst();
		cur.close();
		if (shouldCloseDB)
			db.close();

		return exists;
	}

	/**
	 * set_time is taken from the clock in milliseconds, not from place.setTime, so each favorite
	 * is stamped when it is written, including rows that onUpgrade restores.
	 */
	public int insertFavorite( SQLiteDatabase db, Place place ) {
		boolean shouldCloseDB = false;
		if (db == null) {
			db = getWritableDatabase();
			shouldCloseDB = true;
		}

		ContentValues values = new ContentValues();
		values.put("set_time", System.currentTimeMillis());
		values.put("place", place.place);
		values.put("address", place.address);
		values.put("lat", place.lat);
		values.put("lng", place.lng);

		long rowid = db.insert("fakefavorite", null, values);

		if (shouldCloseDB) {
			db.close();
		}

		return (int) rowid;
	}

	public int insertFavorite( Place place ) {
		return insertFavorite(null, place);
	}

	public List<Place> getHistory() {
		return getHistory(null);
	}

	/**
	 * Rows come back in idx order, which is insertion order, with favorite set to 1; column
	 * indexes follow the fakefavorite layout (idx, place, address, lat, lng, set_time).
	 */
	public List<Place> getFavorites( SQLiteDatabase db ) {
		ArrayList<Place> favorite_list = new ArrayList<Place>();
		boolean shouldCloseDB = false;

		if (db == null) {
			db = getWritableDatabase();
			shouldCloseDB = true;
		}

		Cursor cursor = db.rawQuery("SELECT * from fakefavorite ORDER BY idx", null);
		if (cursor.moveToFirst()) {
			do {
				Place p = new Place();
				p.rowId = cursor.getInt(0);
				p.place = cursor.getString(1);
				p.address = cursor.getString(2);
				p.lat = cursor.getDouble(3);
				p.lng = cursor.getDouble(4);
				p.setTime = cursor.getDouble(5);
				p.favorite = 1;
				favorite_list.add(p);
			} while (cursor.moveToNext());
		}
		cursor.close();

		if (shouldCloseDB) {
			db.close();
		}

		return favorite_list;
	}

	public void deleteFavorite( int rowId ) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from fakefavorite where idx=" + String.valueOf(rowId));
		db.close();
	}

	/**
	 * Rewrites the name, address and coordinates of the row whose idx equals place.rowId and
	 * leaves set_time as it is; returns the count of changed rows, 0 when no row has that id.
	 */
	public int updateFavorite( SQLiteDatabase db, Place place ) {
		boolean shouldCloseDB = false;

		if (db == null) {
			db = getWritableDatabase();
			shouldCloseDB = true;
		}

		ContentValues values = new ContentValues();
		values.put("place", place.place);
		values.put("address", place.address);
		values.put("lat", place.lat);
		values.put("lng", place.lng);
		long rowNum = db.update("fakefavorite", values, "idx=?", new String[] {
				String.valueOf(place.rowId)
		});
		if (shouldCloseDB) {
			db.close();
		}

		return (int) rowNum;
	}

	public int updateFavorite( Place place ) {
		return updateFavorite(null, place);
	}

	public List<Place> getVirtualMoves() {
		return getVirtualMoves(null);
	}

	/**
	 * Newest first by set_time; columns follow the fakehistory layout.
	 */
	public List<Place> getHistory( SQLiteDatabase db ) {
		ArrayList<Place> history_list = new ArrayList<Place>();
		boolean shouldCloseDB = false;

		if (db == null) {
			db = getWritableDatabase();
			shouldCloseDB = true;
		}

		Cursor cursor = db.rawQuery("SELECT * from fakehistory ORDER BY set_time DESC", null);
		if (cursor.moveToFirst()) {
			do {
				Place p = new Place();
				p.rowId = cursor.getInt(0);
				p.address = cursor.getString(1);
				p.lat = cursor.getDouble(2);
				p.lng = cursor.getDouble(3);
				p.setTime = cursor.getDouble(4);
				// Older schemas have no place column
				if (cursor.getColumnCount() >= 6) {
					p.place = cursor.getString(5);
				}

				history_list.add(p);
			} while (cursor.moveToNext());
		}
		cursor.close();

		if (shouldCloseDB) {
			db.close();
		}

		return history_list;
	}

	/**
	 * Appends one route point with place.deltaTime stored as delta_time; returns the new row id as
	 * int, or -1 on failure.
	 */
	public int insertVirtualMove( SQLiteDatabase db, Place place ) {
		boolean shouldCloseDB = false;
		if (db == null) {
			shouldCloseDB = true;
			db = getWritableDatabase();
		}

		ContentValues values = new ContentValues();
		values.put("address", place.address);
		values.put("lat", place.lat);
		values.put("lng", place.lng);
		values.put("delta_time", place.deltaTime);

		long rowid = db.insert("virtualmove", null, values);
		trimHistory(db);
		if (shouldCloseDB) {
			db.close();
		}
		return (int) rowid;
	}

	public int insertVirtualMove( Place place ) {
		return insertVirtualMove(null, place);
	}

	/**
	 * Returns the route in idx order and sets each Place's index to its slot in the list from 0,
	 * so index stays dense even when idx values have gaps.
	 */
	public List<Place> getVirtualMoves( SQLiteDatabase db ) {
		ArrayList<Place> virtualMoves = new ArrayList<Place>();
		boolean shouldCloseDB = false;

		if (db == null) {
			db = getWritableDatabase();
			shouldCloseDB = true;
		}

		Cursor cursor = db.rawQuery("SELECT * from virtualmove ORDER BY idx", null);
		if (cursor.moveToFirst()) {
			do {
				Place p = new Place();
				p.rowId = cursor.getInt(0);
				p.address = cursor.getString(1);
				p.lat = cursor.getDouble(2);
				p.lng = cursor.getDouble(3);
				p.deltaTime = cursor.getInt(4);
				p.index = virtualMoves.size();

				virtualMoves.add(p);
			} while (cursor.moveToNext());
		}
		cursor.close();

		if (shouldCloseDB) {
			db.close();
		}

		return virtualMoves;
	}

	/**
	 * With AUTOINCREMENT, later inserts keep counting up from the highest idx ever used instead of
	 * restarting at 1.
	 */
	public void clearVirtualMoves() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from virtualmove");
		db.close();
	}

	/**
	 * The helper calls onCreate for a new file, onUpgrade when the stored version is below 4 and
	 * onDowngrade when it is above.
	 */
	public PlaceDatabase( Context context ) {
		super(context, "virtuallocation.db", null, 4);
	}

	/**
	 * IF NOT EXISTS lets onUpgrade and onDowngrade call this after dropping tables without failing
	 * on a table that is still there, such as gpsalarmevent after an upgrade.
	 */
	@Override
	public void onCreate( SQLiteDatabase db ) {
		String CREATE_ALARM_TABLE = "CREATE TABLE IF NOT EXISTS gpsalarm (idx INTEGER primary key autoincrement, place TEXT, address TEXT not null, detail TEXT, area INTEGER, lat REAL not null, lng REAL not null, set_alarm INTEGER, notitype INTEGER)";
		db.execSQL(CREATE_ALARM_TABLE);
		CREATE_ALARM_TABLE = "CREATE TABLE IF NOT EXISTS gpsalarmevent (idx INTEGER primary key autoincrement, alarm_idx INTEGER not null, occur_time REAL not null, inout INTEGER)";
		db.execSQL(CREATE_ALARM_TABLE);

		String CREATE_FAKEHISTORY_TABLE = "CREATE TABLE IF NOT EXISTS fakehistory (idx INTEGER primary key autoincrement, address TEXT not null, lat REAL not null, lng REAL not null, set_time REAL not null, place TEXT)";
		db.execSQL(CREATE_FAKEHISTORY_TABLE);

		String CREATE_FAKEFAVORITE_TABLE = "CREATE TABLE IF NOT EXISTS fakefavorite (idx INTEGER primary key autoincrement, place TEXT, address TEXT not null, lat REAL not null, lng REAL not null, set_time REAL not null)";
		db.execSQL(CREATE_FAKEFAVORITE_TABLE);

		String CREATE_VIRTUALMOVE_TABLE = "CREATE TABLE IF NOT EXISTS virtualmove (idx INTEGER primary key autoincrement, address TEXT not null, lat REAL not null, lng REAL not null, delta_time INTEGER not null)";
		db.execSQL(CREATE_VIRTUALMOVE_TABLE);
	}

	@Override
	public void onDowngrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		db.execSQL("DROP TABLE IF EXISTS gpsalarm");
		db.execSQL("DROP TABLE IF EXISTS gpsalarmevent");
		db.execSQL("DROP TABLE IF EXISTS fakehistory");
		db.execSQL("DROP TABLE IF EXISTS fakefavorite");
		db.execSQL("DROP TABLE IF EXISTS virtualmove");
		onCreate(db);
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		List<Place> history = null;
		List<Place> favorites = null;
		List<Place> virtualMoves = null;

		// Save existing rows before the tables are recreated
		if (tableExists("fakehistory", db)) {
			history = getHistory(db);
		}

		if (tableExists("fakefavorite", db)) {
			favorites = getFavorites(db);
		}

		if (tableExists("virtualmove", db)) {
			virtualMoves = getVirtualMoves(db);
		}

		// gpsalarmevent is not dropped, so its rows remain; gpsalarm rows are not read beforehand
		// and are lost.
		db.execSQL("DROP TABLE IF EXISTS gpsalarm");
		db.execSQL("DROP TABLE IF EXISTS fakehistory");
		db.execSQL("DROP TABLE IF EXISTS fakefavorite");
		db.execSQL("DROP TABLE IF EXISTS virtualmove");
		onCreate(db);

		// History goes back through insertHistory, with the same duplicate check and 20-row trim
		// as a normal insert; restored favorites and route points get new idx values in their
		// original order.
		int i = 0;
		if ((history != null) && (history.size() > 0)) {
			for (i = 0; i < history.size(); i++) {
				insertHistory(db, history.get(i));
			}
		}

		if ((favorites != null) && (favorites.size() > 0)) {
			for (i = 0; i < favorites.size(); i++) {
				insertFavorite(db, favorites.get(i));
			}
		}
		if ((virtualMoves != null) && (virtualMoves.size() > 0)) {
			for (i = 0; i < virtualMoves.size(); i++)
				insertVirtualMove(db, virtualMoves.get(i));
		}
	}
}
