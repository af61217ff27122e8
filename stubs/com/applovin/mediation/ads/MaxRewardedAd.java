/* Stand-in for the AppLovin MAX SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/** One instance per ad unit id; destroy removes it, so the next getInstance makes a new one. */
public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener l) { listener = l; }

    @Override
    void onStarted(StubAd ad) {
        if (listener instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) listener).onRewardedVideoStarted(ad);
    }

    @Override
    void onCompleted(StubAd ad) {
        if (listener instanceof MaxRewardedAdListener) {
            MaxRewardedAdListener l = (MaxRewardedAdListener) listener;
            l.onRewardedVideoCompleted(ad);
            // The reward is always one unit labelled "reward" in this stub, whatever reward the ad
            // unit is set up with in MAX.
            l.onUserRewarded(ad, new MaxReward("reward", 1));
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        synchronized (MaxRewardedAd.class) {
            if (instances.get(adUnitId) == this) instances.remove(adUnitId);
        }
    }
}
