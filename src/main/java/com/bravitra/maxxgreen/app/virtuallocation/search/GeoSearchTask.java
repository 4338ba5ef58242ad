/*
 * Runs a place search or a reverse geocode off the UI thread and posts the resulting list of Place
 * objects to a Handler. params[0] picks the request: 201 reverse-geocodes params[1] and params[2]
 * as latitude and longitude, and 200 geocodes the text in params[1]. In Naver mode, code 200 first
 * runs a Naver local search and then geocodes the address of the first hit. The server base URLs
 * come from the default shared preferences, with Google and Naver as defaults. onPreExecute shows
 * a progress dialog, and deliverResult dismisses it before sending what 100 with the list under
 * "result", or what 101; both carry the request code in arg2. setNaverMode must be called before
 * execute, because it is read on the background thread.
 */
package com.bravitra.maxxgreen.app.virtuallocation.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.bravitra.maxxgreen.app.virtuallocation.R;
import com.bravitra.maxxgreen.app.virtuallocation.model.Place;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GeoSearchTask extends AsyncTask<String, Boolean, Boolean> {
	/**
	 * Holds the "results" array of the geocode response; it stays null when no geocode ran or the
	 * response did not parse.
	 */
	private JSONArray geocodeResults;
	private Context context;
	private Handler handler;
	private ProgressDialog progressDialog;
	private String xmlResponse;
	private int requestCode;
	private boolean naverMode = false;
	/**
	 * In Naver mode this list comes from the search XML; otherwise runRequest rebuilds it from the
	 * geocode results.
	 */
	ArrayList<Place> results;

	private String geocodeServer;
	private String localSearchServer;

	public GeoSearchTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		geocodeServer = settings.getString("geocode_server", "https://maps.googleapis.com");
		localSearchServer = settings.getString("local_search_server", "https://openapi.naver.com");
	}

	/**
	 * For lat 37.5 and lng 127.0 with an en_US locale, the query reads
	 * latlng=37.5,127.0&sensor=false&language=en_US.
	 */
	private JSONArray reverseGeocode(double lat, double lng) {

		StringBuffer url = new StringBuffer(
				geocodeServer + "/maps/api/geocode/json?");
		url.append("latlng=").append(lat).append(",").append(lng);
		url.append("&sensor=false");
		url.append("&language=").append(Locale.getDefault());

		return fetchJsonResults(url.toString());
	}

	/**
	 * Spaces and non-ASCII characters in the address are UTF-8 percent-encoded, with spaces
	 * becoming '+'.
	 */
	private JSONArray geocode(String address) {
		String query = null;
		try {
			query = URLEncoder.encode(address, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		StringBuffer url = new StringBuffer(
				geocodeServer + "/maps/api/geocode/json?");
		url.append("address=").append(query);
		url.append("&sensor=false");
		url.append("&language=").append(Locale.getDefault());

		return fetchJsonResults(url.toString());
	}

	private String searchNaverXml(String query) {
		String encQuery = null;

		try {
			encQuery = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		StringBuffer url = new StringBuffer(
				localSearchServer + "/v1/search/local.xml?");
		url.append("query=").append(encQuery);

		return fetchText(url.toString());
	}

	/**
	 * The last opened tag is tracked so that text events can be matched to the current item's
	 * address or title field. Any parse error stops the loop and returns the items completed so
	 * far, which may be an empty list.
	 */
	private ArrayList<Place> parseNaverXml(String xmlText) {
		ArrayList<Place> resultItems = new ArrayList<Place>();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xmlText));
			String tag = null;
			Place currentItem = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equalsIgnoreCase("item")) {
						currentItem = new Place();
					}
					break;
				case XmlPullParser.TEXT:
					String content = parser.getText();
					// text between tags (e.g. whitespace) has no current tag
					if (currentItem != null && tag != null) {
						if (tag.equalsIgnoreCase("address")) {
							currentItem.address = content;
						} else if (tag.equalsIgnoreCase("title")) {
							// Titles carry <b> markers around the matched words, and these are
							// stripped before the title is stored as the place name.
							content = content.replace("<b>", "");
							content = content.replace("</b>", "");
							currentItem.place = content;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("item")) {
						if (currentItem != null)
							resultItems.add(currentItem);
					}
					// Clearing the tag keeps text that follows a closing tag from being written
					// into the wrong field.
					tag = null;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultItems;
	}

	/**
	 * On an AsyncTask instance this runs once, so with any code other than 200 or 201
	 * geocodeResults is still null and the method returns false.
	 */
	protected Boolean runRequest(String... params) {
		requestCode = Integer.parseInt(params[0]);

		try {
			switch (requestCode) {
			case 201:
				double lat = Double.parseDouble(params[1]);
				double lng = Double.parseDouble(params[2]);
				geocodeResults = reverseGeocode(lat, lng);
				break;
			case 200:
				String query = params[1];
				if (naverMode) {
					// use naver search api
					xmlResponse = searchNaverXml(query);
					// parseNaverXml never returns null, so an empty list means there were no hits,
					// and the request fails here.
					results = parseNaverXml(xmlResponse);

					if (results != null && results.size() > 0) {
						geocodeResults = geocode(results.get(0).address);
					} else {
						return false;
					}
				} else {
					// use google geocoding api
					geocodeResults = geocode(query);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// A malformed coordinate string, for example, makes parseDouble throw, and the request
			// is reported as failed.
			return false;
		}

		if (geocodeResults != null && geocodeResults.length() > 0) {

			// In Naver mode the search list is kept, so the items from the search survive.
			if (!naverMode)
				results = new ArrayList<Place>();

			for (int i = 0; i < geocodeResults.length(); i++) {
				try {
					Place p = Place.fromGeocodeJson(geocodeResults
							.getJSONObject(i));
					// The first geocode result, the best match, gives the first Naver item its
					// address and coordinates. The other Naver items keep no coordinates.
					if (naverMode) {
						Place rp = results.get(0);
						rp.address = p.address;
						rp.lat = p.lat;
						rp.lng = p.lng;
						rp.coordinateText = p.coordinateText;
						break;
					} else {
						results.add(p);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * The body lines are joined without newlines, which does not affect JSON parsing. After an IO
	 * error the text is partial or empty, parsing fails, and null is returned; null is also
	 * returned when there is no "results" key.
	 */
	public JSONArray fetchJsonResults(String urlText) {
		StringBuilder sb = new StringBuilder();

		URL url;
		try {

			url = new URL(urlText);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			conn.getResponseMessage();
			InputStream is = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		JSONArray results = null;

		try {
			JSONObject json = new JSONObject(sb.toString());
			results = json.getJSONArray("results");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * Called on the UI thread from onPostExecute, after runRequest has set requestCode and
	 * results.
	 */
	protected void deliverResult(Boolean result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		Message message = new Message();

		if (result) {
			message.what = 100;
			Bundle data = new Bundle();
			data.putParcelableArrayList("result", results);
			message.arg2 = requestCode;
			message.setData(data);
		} else {
			message.what = 101;
			message.arg2 = requestCode;
		}
		handler.sendMessage(message);
		super.onPostExecute(result);
	}

	public void setNaverMode(boolean naverMode) {
		this.naverMode = naverMode;
	}

	protected void updateProgress(Boolean... progress) {
		super.onProgressUpdate(progress);
	}

	/**
	 * Works the same way as fetchJsonResults but returns the raw text, or an empty string after an
	 * IO error. In Naver mode it adds the client id and secret headers.
	 */
	public String fetchText(String urlText) {
		StringBuilder sb = new StringBuilder();

		URL url;
		try {

			url = new URL(urlText);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (naverMode) {
				conn.setRequestProperty("X-Naver-Client-Id",
						"YOUR_NAVER_CLIENT_ID");
				conn.setRequestProperty("X-Naver-Client-Secret", "YOUR_NAVER_CLIENT_SECRET");
			}
			conn.connect();
			conn.getResponseMessage();
			InputStream is = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * The background work is in runRequest.
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		return runRequest(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		deliverResult(result);
	}

	/**
	 * Runs on the UI thread before doInBackground. Because the dialog cannot be cancelled, it
	 * stays up until deliverResult dismisses it.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String message = context.getResources().getString(R.string.progress_searching);
		progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Boolean... values) {
		updateProgress(values);
	}
}
