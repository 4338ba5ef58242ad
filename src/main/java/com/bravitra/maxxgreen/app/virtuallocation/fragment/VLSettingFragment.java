/*
 * Shows the settings screen built from the setting XML resource and attaches
 * ShowPreferenceListener to the "pref_show" entry.
 */
package com.bravitra.maxxgreen.app.virtuallocation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.bravitra.maxxgreen.app.virtuallocation.R;

public class VLSettingFragment extends PreferenceFragment {

    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.setting);

        // Kept for ShowPreferenceListener, which uses it to read preferences and start the
        // service.
        context = getActivity();

        findPreference("pref_show").setOnPreferenceChangeListener(new ShowPreferenceListener(this));
    }
}
