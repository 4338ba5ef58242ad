/*
 * Formats coordinates for display and converts dp to pixels. formatCoordinates rounds each value
 * to five decimals, splits it into degrees, minutes and tenth-second seconds, and labels the
 * hemisphere. For example, 37.5, -122.25 comes out as 37˚30'0.0"N / 122˚15'0.0"W.
 */
package com.bravitra.maxxgreen.app.virtuallocation.geo;

import android.content.Context;
import android.util.TypedValue;

public class CoordinateFormatter {

	public static float dpToPx(Context context,float dp) {
		// applyDimension multiplies by the screen density, so 16 dp is 32 px at density 2.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static String formatCoordinates(double lat, double lng) {
		// Rounding happens before the split, so the floors below work on the rounded value.
		lat = Math.round(lat * 100000) / 100000.0d;
		lng = Math.round(lng * 100000) / 100000.0d;

		// The hemisphere comes from the sign; the parts are taken from the absolute value.
		String ns = lat < 0 ? "S" : "N";
		String ew = lng < 0 ? "W" : "E";
		lat = Math.abs(lat);
		lng = Math.abs(lng);

		double latDegrees = Math.floor(lat);
		double lngDegrees = Math.floor(lng);

		double latMinutesFull = (lat - latDegrees) * 60.0d;
		double latMinutes = Math.floor(latMinutesFull);
		double lngMinutesFull = (lng - lngDegrees) * 60.0d;
		double lngMinutes = Math.floor(lngMinutesFull);

		// Seconds keep one decimal through the ×10, round, ÷10 step, so 12.34 becomes 12.3.
		double latSeconds = Math.round((latMinutesFull - latMinutes) * 60.0d * 10.0d) / 10.0d;
		double lngSeconds = Math.round((lngMinutesFull - lngMinutes) * 60.0d * 10.0d) / 10.0d;

		// Seconds that round to 60.0 carry into the minutes, and 60 minutes into the degrees.
		if (latSeconds >= 60.0d) { latSeconds = 0.0d; latMinutes++; }
		if (latMinutes >= 60.0d) { latMinutes = 0.0d; latDegrees++; }
		if (lngSeconds >= 60.0d) { lngSeconds = 0.0d; lngMinutes++; }
		if (lngMinutes >= 60.0d) { lngMinutes = 0.0d; lngDegrees++; }

		// U+02DA (ring above) is used as the degree mark.
		String degree = Character.toString('\u02DA');

		return String.format("%.0f%s%.0f'%.1f\"%s / %.0f%s%.0f'%.1f\"%s", Math.abs(latDegrees), degree, latMinutes, latSeconds, ns, Math.abs(lngDegrees), degree, lngMinutes, lngSeconds, ew);
	}

}
