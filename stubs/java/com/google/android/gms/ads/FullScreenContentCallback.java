// Stand-in for Google Mobile Ads' FullScreenContentCallback: interstitial callbacks with empty defaults; written for this project from its callers.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError error) { }

    public void onAdShowedFullScreenContent() { }

    public void onAdDismissedFullScreenContent() { }
}
