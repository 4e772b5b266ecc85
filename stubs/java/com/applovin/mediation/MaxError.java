// Stand-in for AppLovin MAX's MaxError: a failure message; written for this project from its callers.
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
