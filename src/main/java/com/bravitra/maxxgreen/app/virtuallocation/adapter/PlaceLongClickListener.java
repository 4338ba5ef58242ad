package com.bravitra.maxxgreen.app.virtuallocation.adapter;

import android.view.View;

import com.bravitra.maxxgreen.app.virtuallocation.model.Place;

class PlaceLongClickListener implements View.OnLongClickListener {

	final PlaceListAdapter adapter;

	private final Place place;

	private final int position;

	PlaceLongClickListener(PlaceListAdapter adapter, Place place, int position) {
		this.adapter = adapter;
		this.place = place;
		this.position = position;
	}

	@Override
	public boolean onLongClick( View v ) {
		if (this.adapter.listener != null) {
			this.adapter.listener.onPlaceLongClick(this.place, this.position);
		}

		// Returning true consumes the long press, so no normal click follows when the touch ends.
		return true;
	}
}
