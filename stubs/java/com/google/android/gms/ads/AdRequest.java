// Stand-in for Google Mobile Ads' AdRequest: carries nothing, as no ad server exists here; written for this project from its callers.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() { }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
