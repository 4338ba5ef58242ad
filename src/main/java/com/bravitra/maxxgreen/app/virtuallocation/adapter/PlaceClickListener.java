/*
 * Forwards a tap on a place card to the adapter's listener with the place and position captured at
 * bind time.
 */
package com.bravitra.maxxgreen.app.virtuallocation.adapter;

import android.view.View;

import com.bravitra.maxxgreen.app.virtuallocation.model.Place;

class PlaceClickListener implements View.OnClickListener {

	final PlaceListAdapter adapter;

	private final Place place;

	private final int position;

	PlaceClickListener(PlaceListAdapter adapter, Place place, int position) {
		this.adapter = adapter;
		this.place = place;
		this.position = position;
	}

	@Override
	public void onClick( View v ) {
		// The listener is read at tap time; while none is set, taps do nothing.
		if (this.adapter.listener != null)
			this.adapter.listener.onPlaceClick(this.place, this.position);
	}
}
