// Stand-in for Google Mobile Ads' AdListener: banner callbacks with empty defaults; written for this project from its callers.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() { }

    public void onAdFailedToLoad(LoadAdError error) { }

    public void onAdLoaded() { }
}
