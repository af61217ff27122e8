/* Stand-in for the Amazon Publisher Services (APS) SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

/** Keeps the app key, context and flags in memory; DTBAdRequest fails until getInstance was called. */
public class AdRegistration {
    private static AdRegistration instance;
    static String appKey;
    static Context context;
    static DTBAdNetworkInfo adNetworkInfo;
    static String[] mraidVersions = new String[0];
    static MRAIDPolicy mraidPolicy;
    static boolean testing;
    static boolean logging;

    private AdRegistration() {}

    public static synchronized AdRegistration getInstance(String key, Context ctx) {
        appKey = key;
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (instance == null) instance = new AdRegistration();
        return instance;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) { adNetworkInfo = info; }

    public static void setMRAIDSupportedVersions(String[] versions) { mraidVersions = versions.clone(); }

    public static void setMRAIDPolicy(MRAIDPolicy policy) { mraidPolicy = policy; }

    public static void enableTesting(boolean enable) { testing = enable; }

    public static void enableLogging(boolean enable) {
        logging = enable;
        Log.i("APS", "logging " + (enable ? "enabled" : "disabled"));
    }
}
