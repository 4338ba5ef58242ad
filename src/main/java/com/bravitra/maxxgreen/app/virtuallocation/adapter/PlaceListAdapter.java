/*
 * Shows places as cards in a RecyclerView and routes taps back to a PlaceActionListener. Each bind
 * creates new click, long-click and name-edit listeners that hold the row's place and position.
 * Card colour follows one of two modes: in selection mode it reflects each place's checked flag;
 * otherwise it marks the place matching the stored fake location, but only when name editing is
 * on. One PlaceDatabase and one LocationPrefs, both built from the activity, serve the name saves
 * and that highlight check.
 */
package com.bravitra.maxxgreen.app.virtuallocation.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravitra.maxxgreen.app.virtuallocation.R;
import com.bravitra.maxxgreen.app.virtuallocation.db.PlaceDatabase;
import com.bravitra.maxxgreen.app.virtuallocation.model.Place;
import com.bravitra.maxxgreen.app.virtuallocation.prefs.LocationPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PlaceListAdapter extends RecyclerView.Adapter {

	public ArrayList<Place> places;

	AppCompatActivity activity;

	/**
	 * Null until setListener is called; the click listeners check for null before using it.
	 */
	PlaceActionListener listener;
	/**
	 * Turns on the edit button, the no-name placeholder and the current-location highlight.
	 */
	private boolean allowNameEdit;

	/**
	 * No notify call follows a change, so rows already shown keep their look until they are
	 * rebound.
	 */
	private boolean selectionMode;

	PlaceDatabase dbHelper;

	private LocationPrefs locationStore;

	public PlaceListAdapter(AppCompatActivity activity, ArrayList<Place> places, boolean allowNameEdit) {
		this.activity = activity;
		this.places = places;
		this.allowNameEdit = allowNameEdit;

		this.dbHelper = new PlaceDatabase(this.activity);
		this.locationStore = new LocationPrefs(this.activity);
	}

	@Override
	public int getItemCount() {
		return this.places.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
		return inflateHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
		bindPlace((PlaceViewHolder) holder, position);
	}

	public void bindPlace( PlaceViewHolder holder, int position ) {
		Place place = this.places.get(position);
		holder.checkBox.setChecked(place.checked);
		if (this.selectionMode) {
			if (place.checked)
				holder.card.setCardBackgroundColor(ContextCompat.getColor(this.activity, android.R.color.holo_blue_dark));
			else {
				holder.card.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.primary_material_dark));
			}

			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			// Highlight the entry that matches the currently applied fake location
			boolean current = false;
			if (allowNameEdit && this.locationStore.isFakeEnabled()) {
				Place storepoint = this.locationStore.loadFakeItem();

				// Exact double comparison, so a place matches only when both coordinates equal the
				// stored ones exactly.
				current = (place.lat == storepoint.lat) && (place.lng == storepoint.lng);
			}

			if (current)
				holder.card.setCardBackgroundColor(ContextCompat.getColor(this.activity, android.R.color.holo_red_dark));
			else {
				holder.card.setCardBackgroundColor(ContextCompat.getColor(this.activity, R.color.primary_material_dark));
			}

			holder.checkBox.setVisibility(View.GONE);
		}

		// A real name is shown, with the edit button only if editing is allowed; with no name,
		// editing shows the placeholder and the button, otherwise the whole name row is hidden.
		if ((place.place != null) && (place.place.length() > 0)) {
			holder.placeNameLayout.setVisibility(View.VISIBLE);
			holder.placeName.setText(place.place);
			if (allowNameEdit)
				holder.changeNameButton.setVisibility(View.VISIBLE);
			else
				holder.changeNameButton.setVisibility(View.GONE);
		} else if (allowNameEdit) {
			holder.placeNameLayout.setVisibility(View.VISIBLE);
			holder.placeName.setText(R.string.noname);
			holder.changeNameButton.setVisibility(View.VISIBLE);
		} else {
			holder.placeNameLayout.setVisibility(View.GONE);
		}

		// Only a visible button gets a new listener; a hidden one may keep a recycled holder's
		// listener but cannot be tapped.
		if (holder.changeNameButton.getVisibility() == View.VISIBLE) {
			holder.changeNameButton.setOnClickListener(new NameEditClickListener(this, place, position));
		}

		holder.itemAddress.setText(place.address);
		// Five decimals in the default locale, e.g. 37.123456 and 127.5 give "37.12346 /
		// 127.50000".
		holder.itemLocation.setText(String.format("%.5f", place.lat) + " / " + String.format("%.5f", place.lng));

		// DateFormat formats a Number by its long value as epoch milliseconds, e.g. 0 gives
		// "1970/01/01, 00:00:00" in UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd, HH:mm:ss");
		holder.itemSetTime.setText(sdf.format(place.setTime));

		holder.card.setOnClickListener(new PlaceClickListener(this, place, position));
		holder.card.setOnLongClickListener(new PlaceLongClickListener(this, place, position));
	}

	public void setListener(PlaceActionListener listener) {
		this.listener = listener;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	public PlaceViewHolder inflateHolder(ViewGroup parent, int viewType) {
		CardView v = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_cardview, parent, false);

		return new PlaceViewHolder(this,v);
	}

	/**
	 * Returns null when the list is null or the position is past its end; a negative position
	 * still throws from get.
	 */
	public Place getPlace(int position) {
		if ((this.places != null) && (position < this.places.size())) {
			return this.places.get(position);
		}

		return null;
	}
}
