// Stand-in for Google Mobile Ads' MobileAds: initialisation only logs, as no ad server exists here; written for this project from its callers.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        Log.i("MobileAds", "stand-in: ads are never served");
    }
}
