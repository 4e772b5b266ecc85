// Stand-in for Google Mobile Ads' AdError: message and cause of an ad failure; written for this project from its callers.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public AdError getCause() {
        return null;
    }
}
