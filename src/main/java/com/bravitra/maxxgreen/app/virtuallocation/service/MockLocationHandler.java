package com.bravitra.maxxgreen.app.virtuallocation.service;

import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.google.android.gms.location.LocationServices;

/**
 * The whole mock loop runs inside one handleMessage call on the service's background looper.
 */
class MockLocationHandler extends Handler {
	final VLService service;

	public MockLocationHandler(VLService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		double latitude = 0.;
		double longitude = 0.;
		double distance = 0.0;
		Location newLocationGps = new Location(LocationManager.GPS_PROVIDER);
		Location newLocationNetwork = new Location(LocationManager.NETWORK_PROVIDER);
		Location newLocationPassive = new Location(LocationManager.PASSIVE_PROVIDER);
		// step counts the seconds spent in the current route segment. It is the interpolation step
		// and resets at each new segment.
		int step = 0;
		// Every provider reports an accuracy of 3 meters.
		int gpsAcc = 3;
		float speed = 0.0f;

		// Push the mock location once a second while the service is running
		while (service.running) {
			try {
				long time = System.currentTimeMillis();
				newLocationGps.setTime(time);
				newLocationNetwork.setTime(time);
				if (service.mode == 1000) {
					latitude = service.currentPoint.lat;
					longitude = service.currentPoint.lng;
					speed = 0.0f;
				} else if (service.progress >= service.route.get(service.routeIndex).deltaTime) {
					// 현재 구간밭이의 경우

					if (service.routeIndex + 1 == service.route.size()) {
						// 마지막 point도착
						latitude = service.route.get(service.routeIndex).lat;
						// At the last point, progress is never reset, so every later pass reports
						// this point, standing still.
						longitude = service.route.get(service.routeIndex).lng;
						speed = 0.0f;
					} else {
						// 경로 계속 주행하도록
						service.progress = 0.0f;
						// A new segment starts here. This pass reports the point just reached,
						// which is the old routeIndex.
						step = 0;
						service.routeIndex++;
						latitude = service.route.get(service.routeIndex - 1).lat;
						longitude = service.route.get(service.routeIndex - 1).lng;
					}

				} else {
					// index is the segment start and routeIndex is the segment end. Each pass
					// moves 1/deltaTime of the way. For example, deltaTime 10 with step 3 gives
					// start + 0.3 × (end − start).
					int index = 0;
					if (service.routeIndex > 0) {
						index = service.routeIndex - 1;
					}
					if (service.progress == 0) {
						latitude = service.route.get(index).lat;
						longitude = service.route.get(index).lng;
						speed = 0.0f;
					} else {
						// 구간거리내에 있는 경우
						double nextLatitude = service.route.get(index).lat + (service.route.get(service.routeIndex).lat - service.route.get(index).lat) / service.route.get(service.routeIndex).deltaTime * step;
						double nextLongitude = service.route.get(index).lng + (service.route.get(service.routeIndex).lng - service.route.get(index).lng) / service.route.get(service.routeIndex).deltaTime * step;

						// distance from the previously reported position
						distance = service.distanceBetween(nextLatitude, nextLongitude, latitude, longitude);
						latitude = nextLatitude;
						longitude = nextLongitude;
						// Passes are about one second apart, so meters moved per pass gives the
						// speed in m/s.
						speed = (float) distance;
					}
				}

				newLocationGps.setAccuracy(gpsAcc);
				newLocationGps.setLatitude(latitude);
				newLocationGps.setLongitude(longitude);
				newLocationGps.setSpeed(speed);

				newLocationNetwork.setAccuracy(gpsAcc);
				newLocationNetwork.setLatitude(latitude);
				newLocationNetwork.setLongitude(longitude);
				newLocationNetwork.setSpeed(speed);

				newLocationPassive.setAccuracy(gpsAcc);
				newLocationPassive.setLatitude(latitude);
				newLocationPassive.setLongitude(longitude);
				newLocationPassive.setSpeed(speed);

				// setElapsedRealtimeNanos exists only from API 17.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					long elapsed = SystemClock.elapsedRealtimeNanos();
					newLocationGps.setElapsedRealtimeNanos(elapsed);
					newLocationNetwork.setElapsedRealtimeNanos(elapsed);
				}
				service.locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, newLocationGps);
				service.locationManager.setTestProviderLocation(LocationManager.NETWORK_PROVIDER, newLocationNetwork);
				// The fused mock location is pushed only while the client is connected.
				if (service.googleApiClient.isConnected()) {
					LocationServices.FusedLocationApi.setMockLocation(service.googleApiClient, newLocationGps);
					LocationServices.FusedLocationApi.setMockLocation(service.googleApiClient, newLocationNetwork);
				}
				// progress and step advance only in route mode.
				if (service.mode == 1001) {
					service.progress += 1;
					step++;
				}
				// If the flags are cleared elsewhere, the loop ends within one pass.
				if (!service.locationStore.isFakeEnabled() && !service.locationStore.isMoveEnabled()) {
					service.running = false;
				}
				Thread.sleep(1000);
				// The count is reset only after a full pass, so three failures in a row stop
				// mocking.
				service.errorCount = 0;
				
			} catch (Exception ex) {
				service.errorCount++;
				if (service.errorCount >= 3) {
					service.showFailureToast();
					service.running = false;
					break;
				}
			}
		}

		// The finally block always clears both flags and the notification and stops the service,
		// even if the teardown throws.
		try {
			service.stopMockLocation();
		} catch (Exception ex1) {
			service.showFailureToast();
		} finally {
			service.running = false;
			service.locationStore.setFakeEnabled(false);
			service.locationStore.setMoveEnabled(false);
			service.cancelNotification();
			service.stopSelf();
		}
	}
}
