/* Stand-in for the AppLovin MAX SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.applovin.mediation;

import android.app.Activity;
import android.content.res.Configuration;

import com.applovin.sdk.AppLovinSdkUtils;

public final class MaxAdFormat {
    /**
     * Only three formats are defined here, while the MAX MaxAdFormat also has others such as MREC
     * and LEADER.
     */
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

    private final String label;

    private MaxAdFormat(String label) { this.label = label; }

    public String getLabel() { return label; }

    /** Screen width by 50 dp on a phone (90 dp when the smallest width is 600 dp or more). */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        int height = config.smallestScreenWidthDp >= 600 ? 90 : 50;
        return new AppLovinSdkUtils.Size(config.screenWidthDp, height);
    }

    @Override
    public String toString() { return "MaxAdFormat{" + label + "}"; }
}
