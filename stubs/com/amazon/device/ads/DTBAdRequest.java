/* Stand-in for the Amazon Publisher Services (APS) SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.amazon.device.ads;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * loadAd posts onSuccess with a response for the requested sizes, or onFailure when AdRegistration
 * has no app key/context, no size was set, or the network is down.
 */
public class DTBAdRequest {
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public void setSizes(DTBAdSize... adSizes) {
        sizes.clear();
        sizes.addAll(Arrays.asList(adSizes));
    }

    public void loadAd(final DTBAdCallback callback) {
        final String failure;
        if (AdRegistration.context == null || AdRegistration.appKey == null || AdRegistration.appKey.isEmpty()) {
            failure = "AdRegistration not initialized (no app key or context)";
        } else if (sizes.isEmpty()) {
            failure = "No ad size set";
        } else if (!networkAvailable()) {
            failure = "No network";
        } else {
            failure = null;
        }
        final List<DTBAdSize> requested = new ArrayList<>(sizes);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) callback.onFailure(new AdError(failure));
            else callback.onSuccess(new DTBAdResponse(requested));
        });
    }

    @SuppressWarnings("deprecation")
    private static boolean networkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AdRegistration.context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
