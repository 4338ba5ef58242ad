package com.bravitra.maxxgreen.app.virtuallocation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Place from the fields that writeToParcel wrote.
 */
class PlaceCreator implements Parcelable.Creator<Place> {

	@Override
	public Place createFromParcel( Parcel in ) {
		return new Place(in);
	}

	@Override
	public Place[] newArray( int size ) {
		return new Place[size];
	}
}
