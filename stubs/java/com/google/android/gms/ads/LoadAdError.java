// Stand-in for Google Mobile Ads' LoadAdError: the error every ad load reports here; written for this project from its callers.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
