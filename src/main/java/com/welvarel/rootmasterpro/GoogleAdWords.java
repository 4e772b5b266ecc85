/*
 * Keeps one lazily created ad helper that starts the Mobile Ads SDK and builds plain ad requests.
 */
package com.welvarel.rootmasterpro;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;

public class GoogleAdWords {

    private static GoogleAdWords instance;

    public static GoogleAdWords getInstance() {
        if (instance == null) instance = new GoogleAdWords();
        return instance;
    }

    public void initializeAds(Context context, AdSize adSize) {
        MobileAds.initialize(context);
    }

    public AdRequest getAdRequest() {
        // Builds a new default request on each call.
        return new AdRequest.Builder().build();
    }
}
