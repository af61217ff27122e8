/* Stand-in for the AppLovin MAX SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

/** A banner view: loadAd posts onAdLoaded when the network is up, onAdLoadFailed otherwise. */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private String placement;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener reviewListener;
    private boolean autoRefresh = true;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public String getAdUnitId() { return adUnitId; }

    public void setPlacement(String placement) { this.placement = placement; }

    public void setExtraParameter(String key, String value) { extraParameters.put(key, value); }

    public void setLocalExtraParameter(String key, Object value) { localExtraParameters.put(key, value); }

    public void setListener(MaxAdViewAdListener l) { listener = l; }

    public void setRevenueListener(MaxAdRevenueListener l) { revenueListener = l; }

    public void setAdReviewListener(MaxAdReviewListener l) { reviewListener = l; }

    /**
     * Only sets a flag that nothing here reads, so this stub never refreshes a banner, unlike MAX,
     * which reloads banners on a timer while auto-refresh is on.
     */
    public void startAutoRefresh() { autoRefresh = true; }

    public void stopAutoRefresh() { autoRefresh = false; }

    /**
     * This stub only posts a callback and never places an ad view inside the banner, unlike MAX,
     * which renders the loaded ad inside this view.
     */
    public void loadAd() {
        if (destroyed) {
            Log.w("AppLovinSdk", "loadAd on a destroyed banner " + adUnitId);
            return;
        }
        final boolean online = StubAd.networkAvailable(activity);
        final String currentPlacement = placement;
        handler.post(() -> {
            if (listener == null) return;
            if (online) listener.onAdLoaded(StubAd.fresh(adUnitId, currentPlacement, MaxAdFormat.BANNER));
            else listener.onAdLoadFailed(adUnitId, StubAd.noNetworkError());
        });
    }

    /** Drops pending callbacks; later loads are ignored. */
    public void destroy() {
        destroyed = true;
        autoRefresh = false;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
