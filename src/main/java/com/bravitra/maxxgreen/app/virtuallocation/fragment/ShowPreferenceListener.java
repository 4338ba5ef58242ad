/*
 * Reacts to a change of the "pref_show" setting by sending the set-location action to VLService,
 * but only while the stored fake-enabled flag is on. Returning true accepts every new value.
 */
package com.bravitra.maxxgreen.app.virtuallocation.fragment;

import android.content.Intent;
import android.preference.Preference;

import com.bravitra.maxxgreen.app.virtuallocation.prefs.LocationPrefs;
import com.bravitra.maxxgreen.app.virtuallocation.service.VLService;

class ShowPreferenceListener implements Preference.OnPreferenceChangeListener {
    final VLSettingFragment fragment;

    ShowPreferenceListener(VLSettingFragment vlSettingFragment) {
        fragment = vlSettingFragment;
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        LocationPrefs locationPrefs = new LocationPrefs(fragment.context);
        // The flag comes from preferences rather than newValue; it is the fake-location state,
        // separate from the preference being changed.
        boolean enable = locationPrefs.isFakeEnabled();
        if(enable) {
            Intent intent = new Intent(fragment.context, VLService.class);
            intent.setAction("com.bravitra.maxxgreen.app.virtuallocation.SET_LOCATION");
            fragment.context.startService(intent);
        }

        return true;
    }
}
