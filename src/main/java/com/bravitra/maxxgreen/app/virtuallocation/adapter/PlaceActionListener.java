package com.bravitra.maxxgreen.app.virtuallocation.adapter;

import com.bravitra.maxxgreen.app.virtuallocation.model.Place;

/**
 * Receives taps and long presses on a row, together with the place and its bind-time position.
 */
public abstract interface PlaceActionListener {

	public abstract void onPlaceClick( Place paramPlace, int paramInt );

	public abstract void onPlaceLongClick( Place paramPlace, int paramInt );
}
