/* Stand-in for the AppLovin MAX SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared by interstitial and rewarded. A load fills when the network is up. A show of a ready ad
 * posts displayed, revenue and creative id at +0, the completion hook at +L s and hidden at +L+1 s,
 * L = Integer.getInteger("applovin.adSeconds", 30).
 */
abstract class FullscreenAd {
    final String adUnitId;
    final Activity activity;
    private final MaxAdFormat format;
    private final Handler handler = new Handler(Looper.getMainLooper());
    final Map<String, String> extraParameters = new HashMap<>();
    final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener reviewListener;
    private StubAd loadedAd;
    private boolean destroyed;

    FullscreenAd(String adUnitId, Activity activity, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.format = format;
    }

    public String getAdUnitId() { return adUnitId; }

    public void setRevenueListener(MaxAdRevenueListener l) { revenueListener = l; }

    public void setAdReviewListener(MaxAdReviewListener l) { reviewListener = l; }

    /**
     * Stored but never read here, so extra parameters change nothing in this stub, unlike MAX,
     * where they configure the ad unit.
     */
    public void setExtraParameter(String key, String value) { extraParameters.put(key, value); }

    public void setLocalExtraParameter(String key, Object value) { localExtraParameters.put(key, value); }

    public boolean isReady() { return !destroyed && loadedAd != null; }

    public void loadAd() {
        if (destroyed) {
            Log.w("AppLovinSdk", "loadAd on a destroyed ad " + adUnitId);
            return;
        }
        final boolean online = StubAd.networkAvailable(activity);
        handler.post(() -> {
            if (online) {
                loadedAd = StubAd.fresh(adUnitId, null, format);
                if (listener != null) listener.onAdLoaded(loadedAd);
            } else if (listener != null) {
                listener.onAdLoadFailed(adUnitId, StubAd.noNetworkError());
            }
        });
    }

    public void showAd(String placement) {
        if (destroyed) {
            Log.w("AppLovinSdk", "showAd on a destroyed ad " + adUnitId);
            return;
        }
        if (loadedAd == null) {
            final StubAd notReady = StubAd.fresh(adUnitId, placement, format);
            handler.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(notReady, new MaxError(-24, "Ad not ready", null));
            });
            return;
        }
        final StubAd ad = loadedAd.withPlacement(placement);
        loadedAd = null;
        final long seconds = Integer.getInteger("applovin.adSeconds", 30);
        handler.post(() -> { if (listener != null) listener.onAdDisplayed(ad); });
        handler.post(() -> { if (revenueListener != null) revenueListener.onAdRevenuePaid(ad); });
        handler.post(() -> { if (reviewListener != null) reviewListener.onCreativeIdGenerated(ad.getAdReviewCreativeId(), ad); });
        handler.post(() -> onStarted(ad));
        handler.postDelayed(() -> onCompleted(ad), seconds * 1000L);
        handler.postDelayed(() -> { if (listener != null) listener.onAdHidden(ad); }, (seconds + 1) * 1000L);
    }

    /** Hooks for the rewarded ad, run at +0 and at +L seconds of a show. */
    void onStarted(StubAd ad) {}

    void onCompleted(StubAd ad) {}

    /** Drops the loaded ad and every callback still pending. */
    public void destroy() {
        destroyed = true;
        loadedAd = null;
        handler.removeCallbacksAndMessages(null);
    }
}
