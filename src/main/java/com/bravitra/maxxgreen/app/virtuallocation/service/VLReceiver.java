/*
 * On boot, restarts the mock-location service when the "pref_autoset" default preference is on.
 * The flags stored under "mgFAKEGPS" decide the action: fixed-location mode wins over moving mode
 * when both are set.
 */
package com.bravitra.maxxgreen.app.virtuallocation.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravitra.maxxgreen.app.virtuallocation.prefs.LocationPrefs;

public class VLReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			if(defaultPrefs.getBoolean("pref_autoset", false)){
				LocationPrefs locationPrefs = new LocationPrefs(context,"mgFAKEGPS");
				if (locationPrefs.isFakeEnabled()) {
		        	Intent intentService = new Intent(context, VLService.class);
		        	intentService.setAction("com.bravitra.maxxgreen.app.virtuallocation.SET_LOCATION");
		            context.startService(intentService);
		        } else if(locationPrefs.isMoveEnabled()){
		        	Intent intentService = new Intent(context, VLService.class);
		        	intentService.setAction("com.bravitra.maxxgreen.app.virtuallocation.SET_MOVING_LOCATION");
		            context.startService(intentService);
		        } else {
		        	// Neither mode was active, so the fixed flag is written false.
		        	locationPrefs.setFakeEnabled(false);
		        }
			}else{
				// With auto-set off, the stored fixed flag is cleared, so the mode is not left
				// marked active after the reboot.
				LocationPrefs locationPrefs = new LocationPrefs(context,"mgFAKEGPS");
				locationPrefs.setFakeEnabled(false);
			}
			
			}
		}
}
