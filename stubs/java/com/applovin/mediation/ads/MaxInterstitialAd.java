// Stand-in for AppLovin MAX's MaxInterstitialAd: every load fails (no ad server exists here) and it is
// never ready; written for this project from its callers.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoadFailed(adUnitId, () -> "No fill: no ad server");
        });
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() { }

    public void destroy() {
        listener = null;
    }
}
