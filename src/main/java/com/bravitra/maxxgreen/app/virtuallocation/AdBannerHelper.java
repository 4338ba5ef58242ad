/*
 * Builds a standard-size banner ad view, adds it to the given layout and starts loading it, then
 * returns the view so the calling activity can pause, resume and destroy it.
 */
package com.bravitra.maxxgreen.app.virtuallocation;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBannerHelper {

    public static AdView loadBannerAd(Context context, RelativeLayout viewGroup) {

        AdView adView = new AdView(context);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);
        viewGroup.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        return adView;
    }
}
