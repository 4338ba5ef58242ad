/*
 * Runs the mock-location session as a started service. onStartCommand reads the stored fixed and
 * moving flags and the intent action, then either tears everything down, or sets mode, route or
 * currentPoint and connects the Google API client. onConnected then calls startMockLocation, which
 * registers GPS and network test providers, turns on fused mock mode and hands a background
 * HandlerThread to MockLocationHandler. That handler loops once a second, reading the
 * package-visible fields below and writing progress, running and errorCount back. stopMockLocation
 * undoes all of this.
 */
package com.bravitra.maxxgreen.app.virtuallocation.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationServices;
import com.bravitra.maxxgreen.app.virtuallocation.MainActivity;
import com.bravitra.maxxgreen.app.virtuallocation.R;
import com.bravitra.maxxgreen.app.virtuallocation.db.PlaceDatabase;
import com.bravitra.maxxgreen.app.virtuallocation.model.Place;
import com.bravitra.maxxgreen.app.virtuallocation.prefs.LocationPrefs;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class VLService extends Service implements ConnectionCallbacks, OnConnectionFailedListener {

	private Looper looper;
	private HandlerThread updateThread;
	/**
	 * Set in startMockLocation; stopMockLocation fetches it itself if no session ever started.
	 */
	LocationManager locationManager;
	GoogleApiClient googleApiClient;
	LocationPrefs locationStore;
	private MockLocationHandler handler;
	/**
	 * The single point reported while mode is 1000.
	 */
	Place currentPoint;
	/**
	 * Route points in order; each entry's deltaTime is the number of one-second passes needed to
	 * reach it from the previous entry.
	 */
	ArrayList<Place> route;
	/**
	 * Seconds spent in the current segment, compared against the segment end's deltaTime.
	 */
	float progress = 0;
	/**
	 * MockLocationHandler checks for exactly 1000 (fixed point) and 1001 (route). Passes sleep one
	 * second in either mode.
	 */
	public int mode = 1000;
	/**
	 * Loop condition of the update thread; stopMockLocation, showFailureToast, or both stored
	 * flags being off clear it.
	 */
	boolean running = false;
	/**
	 * Counts consecutive failed passes; a successful pass resets it, and the third failure ends
	 * the session.
	 */
	int errorCount = 0;
	/**
	 * End index of the current segment. It starts at 0, so a first move start makes it 1 and the
	 * first segment runs from entry 0 to entry 1.
	 */
	int routeIndex = 0;

	private View overlayView;
	private WindowManager windowManager;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; binding throws.
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		

		locationStore = new LocationPrefs(this);
		// The service is its own connection listener, so a successful connect leads to onConnected
		// and the start of mocking.
		googleApiClient = new GoogleApiClient.Builder(this, this, this).addApi(LocationServices.API).build();
	}

	@SuppressWarnings("deprecation")
	private void showNotification(String message) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean bShow = pref.getBoolean("pref_show", false);
		// With notifications turned off, any notification already shown is removed instead.
		if (!bShow) {
			cancelNotification();
			return;
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String title = getString(R.string.app_name);
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra("startAction", "gotoFakeLoaction");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pintent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// notification Text set
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// Id 0 with setOngoing keeps the notification pinned until cancelNotification.
		nm.notify(0, builder.setAutoCancel(false).setSmallIcon(R.drawable.ic_notification_set).setContentTitle(title).setContentText(message).setTicker(message).setOngoing(true).setContentIntent(pintent).build());
	}

	final void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app posted, not only id 0.
		notificationManager.cancelAll();
	}
	
	
	
	/**
	 * Callers wrap this in try/catch, since any step of the teardown can throw.
	 */
	final void stopMockLocation() {
		running = false;
		if (locationManager == null){
			locationManager = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
		}
		
		if (locationManager != null) {
			Log.e("####", "location release");
			locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
			locationManager.removeTestProvider(LocationManager.NETWORK_PROVIDER);
		}else{
			Log.e("####", "location release error!!!!!");
		}
		if (googleApiClient != null){
			Log.e("####", "googleclient release");
			LocationServices.FusedLocationApi.setMockMode(googleApiClient, false);
			googleApiClient.disconnect();
		}else{
			Log.e("####", "googleclient release error!!!!!");
		}

		if (updateThread != null) {
			if (updateThread.isAlive()) {
				// quit stops the looper after the current message; the loop inside that message
				// ends through running being false.
				updateThread.quit();
			}
		}
		
		cancelNotification();
		locationStore.setFakeEnabled(false);
		locationStore.setMoveEnabled(false);
		// Reset so the next move start begins again from the first segment.
		routeIndex = 0;
	}
	
	/**
	 * Runs only from onConnected, so the client is connected when fused mock mode is set.
	 */
	private void startMockLocation() {
		running = true;
		LocationServices.FusedLocationApi.setMockMode(googleApiClient, true);
		locationManager = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
		// The arguments declare no network, satellite, cell or cost needs, and support for
		// altitude, speed and bearing, at low power and fine accuracy.
		locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
		locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locationManager.addTestProvider(LocationManager.NETWORK_PROVIDER, false, false, false, false, true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
		locationManager.setTestProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// A thread quit by stopMockLocation can't start again, so a restart gets a new one. A
		// thread still in its loop goes on with the new session.
		if(updateThread == null || !updateThread.isAlive()){
			updateThread = new HandlerThread("UpdateThread", Process.THREAD_PRIORITY_BACKGROUND);
			updateThread.start();
			looper = updateThread.getLooper();
			handler = new MockLocationHandler(this, looper);
		}
		// A single message starts the whole loop, which runs inside handleMessage until running is
		// false.
		handler.sendEmptyMessage(0);
	}

	// Geodesic distance in meters on the WGS84 ellipsoid (Vincenty, one iteration)
	public double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
		double rslt;
		// Equal points return early, which also keeps the ellipsoid terms below away from a zero
		// sinSqSigma.
		if (lat1 == lat2 && lon1 == lon2) {
			rslt = 0.0;
		} else {
			double f = 0.0033528107;
			double equatorRadius = 6.378137E06;
			double polarRadius = 6.35675231414091E06;

			double rlat2 = RAD(lat2);
			double lambda = RAD(lon2) - RAD(lon1);
			double oneMinusF = 1.0 - f;
			double u1 = Math.atan(Math.tan(RAD(lat1)) * oneMinusF);
			double sinU1 = Math.sin(u1);
			double cosU1 = Math.cos(u1);
			double u2 = Math.atan(Math.tan(rlat2) * (1.0 - f));
			double sinU2 = Math.sin(u2);
			double cosU2 = Math.cos(u2);

			double sinSqSigma = Math.sin(lambda) * cosU2 * cosU2 * Math.sin(lambda)
					+ (cosU1 * sinU2 - sinU1 * cosU2 * Math.cos(lambda)) * (cosU1 * sinU2 - sinU1 * cosU2 * Math.cos(lambda));
			double cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * Math.cos(lambda);

			double sinAlpha;
			// Coincident points after rounding would divide by zero here.
			if (sinSqSigma == 0.0) {
				sinAlpha = 0.0;
			} else {
				sinAlpha = cosU1 * cosU2 * Math.sin(lambda) / Math.sqrt(sinSqSigma);
			}
			double cosAlpha = Math.cos(Math.asin(sinAlpha));

			double cos2SigmaM;
			// Paths along the equator have cosAlpha 0, which would divide by zero.
			if (cosAlpha * cosAlpha == 0.0) {
				cos2SigmaM = 0.0;
			} else {
				cos2SigmaM = cosSigma - sinU1 * 2.0 * sinU2 / (cosAlpha * cosAlpha);
			}

			double uSq = cosAlpha * cosAlpha
					* (equatorRadius * equatorRadius - polarRadius * polarRadius)
					/ (polarRadius * polarRadius);
			double coefB = (uSq * (-128.0 + (74.0 - 47.0 * uSq) * uSq) + 256.0) * (uSq / 1024.0);
			double deltaSigma = (((-1.0 + 2.0 * cos2SigmaM * cos2SigmaM) * cosSigma
					- coefB / 6.0 * cos2SigmaM * (sinSqSigma * 4.0 + -3.0) * (-3.0 + 4.0 * cos2SigmaM * cos2SigmaM)) * (coefB / 4.0) + cos2SigmaM)
					* (Math.sqrt(sinSqSigma) * coefB);

			// For (0,0) to (0,1), cosAlpha is 0, so uSq and coefB are 0 and the result is
			// polarRadius × 0.0174533 ≈ 110,946 m. MockLocationHandler reports this as speed:
			// meters moved in a one-second pass.
			rslt = polarRadius * (1.0 + uSq / 16384.0 * (4096.0 + (-768.0 + (320.0 - 175.0 * uSq) * uSq) * uSq))
					* (Math.atan2(Math.sqrt(sinSqSigma), cosSigma) - deltaSigma);
		}

		return rslt;
	}

	private double RAD(double val) {
		return (val * Math.PI / 180.0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		boolean fake =  locationStore.isFakeEnabled();
		boolean move =  locationStore.isMoveEnabled();
		
		// A sticky restart can deliver a null intent; then only the stored flags decide the
		// branch.
		if ((intent != null && intent.getAction().equalsIgnoreCase("com.bravitra.maxxgreen.app.virtuallocation.RELESE_LOCATION")) || (!fake && !move)){
			locationStore.setFakeEnabled(false);
			locationStore.setMoveEnabled(false);
			try {
				stopMockLocation();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((intent != null && intent.getAction().equalsIgnoreCase("com.bravitra.maxxgreen.app.virtuallocation.SET_MOVING_LOCATION")) || move){
			// 이동 루트 처리...
			
			
			showNotification(getResources().getString(R.string.vm_popup_title));
			// Loaded fresh on each move start, so the running loop sees the new list.
			route = (ArrayList<Place>) new PlaceDatabase(this).getVirtualMoves();
			
			mode = 1001; // 이동모드
			// See the routeIndex field: from 0 this points at the end of the first segment.
			routeIndex ++;
			
			// An already connected client gets no new onConnected, so the running loop picks up
			// the new route and mode.
			if (googleApiClient != null && !googleApiClient.isConnected()){
				googleApiClient.connect();
			}
			
		} else if (fake) {
			mode = 1000;
			// The loop reads currentPoint on each pass, so a new fixed point takes effect within a
			// second.
			currentPoint = locationStore.loadFakeItem();
			
			if (googleApiClient != null && !googleApiClient.isConnected()){
				googleApiClient.connect();
			}
			// The place name is shown when present; otherwise the address is shown.
			String title = currentPoint.address;
			if (currentPoint.place!=null && currentPoint.place.length()>0){
				title = currentPoint.place;
			}
			showNotification(title);
		}

		// START_STICKY asks the system to recreate the service after it is killed, which brings
		// the flag check above into play.
		return START_STICKY;
	}
	
	
	
	@Override
	public void onDestroy() {
		try {
			stopMockLocation();
			super.onDestroy();
		} catch (Exception e) {
		}
		
		if(overlayView != null && windowManager != null){
			windowManager.removeView(overlayView);
		}
	}
	
	@Override
	public void onConnected(Bundle bundle) {
		try {
			// startMockLocation throws SecurityException when the app may not register test
			// providers; teardown then clears the flags and providers.
			startMockLocation();

		} catch (SecurityException e) {
			e.printStackTrace();

			try {
				stopMockLocation();
			} catch (Exception stopFailed) {
				stopFailed.printStackTrace();
			}
		}
	}

	/**
	 * Suspension and connection failure do nothing, so mocking begins only on a successful
	 * onConnected.
	 */
	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}
	
	
	/**
	 * Called from the update thread, so the toast is posted to the main looper; clearing the flags
	 * and running ends the loop.
	 */
	public void showFailureToast() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new ToastRunnable(this, getResources().getText(R.string.error_failcont).toString()));
		locationStore.setFakeEnabled(false);
		locationStore.setMoveEnabled(false);
		running = false;
	}
}
