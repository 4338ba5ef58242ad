/*
 * Holds one place record and can be passed between components as a Parcelable; it also carries an
 * optional Google Maps Marker. writeToParcel and the Parcel constructor must keep the same order:
 * kind, favorite, index, place, address, lat, lng, placeId, coordinateText, deltaTime. rowId,
 * checked, setTime and marker are not written, so an unparcelled copy holds their default values.
 */
package com.bravitra.maxxgreen.app.virtuallocation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.Marker;
import com.bravitra.maxxgreen.app.virtuallocation.geo.CoordinateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class Place implements Parcelable {

	public static final Parcelable.Creator<Place> CREATOR = new PlaceCreator();

	public int kind;
	public int favorite;
	/**
	 * -1 means no position; getVirtualMoves sets it to the point's slot in the route list.
	 */
	public int index = -1;
	public int rowId;
	public String place;
	public String address;
	public double lat;
	public double lng;
	public String placeId;
	public String coordinateText;

	public boolean checked;

	public double setTime;

	public int deltaTime = 0;

	public Marker marker;

	public Place() {
	}

	Place( Parcel in ) {
		this.kind = in.readInt();
		this.favorite = in.readInt();
		this.index = in.readInt();

		this.place = in.readString();
		this.address = in.readString();
		this.lat = in.readDouble();
		this.lng = in.readDouble();
		this.placeId = in.readString();

		this.coordinateText = in.readString();
		this.deltaTime = in.readInt();
	}

	/**
	 * Reads a geocoding result: formatted_address, place_id and geometry.location lat and lng. A
	 * missing key throws JSONException, and a lat or lng that does not parse throws
	 * NumberFormatException.
	 */
	public static Place fromGeocodeJson( JSONObject address ) throws JSONException {
		Place place = new Place();

		JSONObject location = address.getJSONObject("geometry").getJSONObject("location");

		place.address = address.getString("formatted_address");
		place.lat = Double.parseDouble(location.getString("lat"));
		place.lng = Double.parseDouble(location.getString("lng"));
		place.placeId = address.getString("place_id");

		place.coordinateText = CoordinateFormatter.formatCoordinates(place.lat, place.lng);

		return place;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeInt(this.kind);
		dest.writeInt(this.favorite);
		dest.writeInt(this.index);

		dest.writeString(this.place);
		dest.writeString(this.address);
		dest.writeDouble(this.lat);
		dest.writeDouble(this.lng);
		dest.writeString(this.placeId);

		dest.writeString(this.coordinateText);
		dest.writeInt(this.deltaTime);
	}
}
