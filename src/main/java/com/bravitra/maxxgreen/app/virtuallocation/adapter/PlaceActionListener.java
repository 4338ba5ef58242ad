/*
 * Callbacks the list adapter sends when a place row is tapped or long-pressed.
 */
package com.bravitra.maxxgreen.app.virtuallocation.adapter;

import com.bravitra.maxxgreen.app.virtuallocation.model.Place;

public interface PlaceActionListener {

	void onPlaceClick( Place place, int position );

	void onPlaceLongClick( Place place, int position );
}
