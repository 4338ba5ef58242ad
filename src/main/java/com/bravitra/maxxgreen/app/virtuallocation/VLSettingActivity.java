/*
 * Settings screen whose shown code only sets the layout and a banner ad, and passes the activity's
 * pause, resume and destroy events on to the ad view.
 */
package com.bravitra.maxxgreen.app.virtuallocation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

public class VLSettingActivity extends AppCompatActivity {

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlsetting);

        // Load Ad
        adView = AdBannerHelper.loadBannerAd(this, (RelativeLayout)findViewById(R.id.admobView));
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // onPause pauses the ad before calling the superclass, while here the superclass resumes
        // first.
        super.onResume();
        adView.resume();
    }
}
