/* Stand-in for the AppLovin MAX SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.applovin.mediation;

public class MaxAdWaterfallInfo {
    private final String name;

    public MaxAdWaterfallInfo(String name) { this.name = name; }

    public String getName() { return name; }
}
