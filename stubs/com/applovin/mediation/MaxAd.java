/* Stand-in for the AppLovin MAX SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    String getPlacement();

    String getNetworkName();

    String getNetworkPlacement();

    double getRevenue();

    MaxAdWaterfallInfo getWaterfall();

    String getAdReviewCreativeId();

    String getAdValue(String key, String defaultValue);

    MaxAdFormat getFormat();
}
