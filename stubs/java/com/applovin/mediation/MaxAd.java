// Stand-in for AppLovin MAX's MaxAd: never instantiated here, as no ad ever loads; written for this project from its callers.
package com.applovin.mediation;

public interface MaxAd {
}
