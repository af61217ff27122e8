/* Stand-in for the AppLovin MAX SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;

/** The ad a load fills: network "AppLovin", revenue 0.002, no encrypted cpm. */
final class StubAd implements MaxAd {
    private static int creativeCounter;

    private final String adUnitId;
    private final String placement;
    private final MaxAdFormat format;
    private final String creativeId;

    private StubAd(String adUnitId, String placement, MaxAdFormat format, String creativeId) {
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.format = format;
        this.creativeId = creativeId;
    }

    static synchronized StubAd fresh(String adUnitId, String placement, MaxAdFormat format) {
        return new StubAd(adUnitId, placement, format, "creative-" + (++creativeCounter));
    }

    StubAd withPlacement(String newPlacement) {
        return new StubAd(adUnitId, newPlacement, format, creativeId);
    }

    @SuppressWarnings("deprecation")
    static boolean networkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static MaxError noNetworkError() { return new MaxError(-1009, "No network", null); }

    @Override public String getAdUnitId() { return adUnitId; }
    @Override public String getPlacement() { return placement; }
    @Override public String getNetworkName() { return "AppLovin"; }
    @Override public String getNetworkPlacement() { return "applovin_" + adUnitId; }
    /**
     * Revenue is a fixed amount here, unlike MAX, which reports what the ad actually earned.
     */
    @Override public double getRevenue() { return 0.002; }
    @Override public MaxAdWaterfallInfo getWaterfall() { return new MaxAdWaterfallInfo("Default Waterfall"); }
    @Override public String getAdReviewCreativeId() { return creativeId; }
    /**
     * The key is ignored and the default is always returned, unlike MAX, which looks the key up in
     * the ad's data.
     */
    @Override public String getAdValue(String key, String defaultValue) { return defaultValue; }
    @Override public MaxAdFormat getFormat() { return format; }

    @Override
    public String toString() {
        return "MaxAd{" + format.getLabel() + " " + adUnitId + " placement=" + placement + " creative=" + creativeId + "}";
    }
}
