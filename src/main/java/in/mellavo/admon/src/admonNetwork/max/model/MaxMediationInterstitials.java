/*
 * Manages the interstitial-style ad units of the MAX provider: units are registered by placement
 * name, turned into MaxInterstitialAd objects on init, then loaded, shown and reloaded. A load
 * starts in checkAndLoad, which marks the id as in flight and issues the request on the UI thread.
 * The SDK's load, display, hide and click callbacks then clear that mark, track the event, tell
 * the game through the shared mediation object and usually reload the unit. All maps and flags are
 * static and shared by every instance. Units must be registered with initAdUnit before init, and
 * loading, showing and availability checks do nothing until init has run.
 */
package in.mellavo.admon.src.admonNetwork.max.model;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.admonNetwork.max.MaxMediationProvider;
import in.mellavo.admon.src.model.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Interstitial side of MAX mediation: the INTERSTITIAL unit (psAdType 1) and the RV_BACKFILL unit
 * (psAdType 3, an interstitial ad that stands for a rewarded video). All state is static, so every
 * instance shares the same maps and flags.
 */
public class MaxMediationInterstitials extends MaxMediationProvider {

    /**
     * Shared instance; since every field is static, any instance reads and writes the same state.
     */
    public static MaxMediationInterstitials maxITObj = new MaxMediationInterstitials();

    /**
     * Extra parameter keys for the interstitial price ceiling and floor.
     */
    private static final String PRICE_CEILING_KEY = "jC7Fp";
    /**
     * Both keys are passed to setExtraParameter in applyPriceCeiling, the first for cpmCeil and
     * the second for cpmFloor.
     */
    private static final String PRICE_FLOOR_KEY = "jF7Cp";

    /**
     * Set once by init and never cleared; until then updateAdUnit, checkAndLoad, getBids and
     * isPlacementAvailable return without acting.
     */
    private static boolean isInitDone = false;
    /**
     * True from onAdDisplayed until onAdHidden or onAdDisplayFailed, and read through
     * getIsPlacementPlaying.
     */
    private static boolean isPlacementPlaying = false;
    /**
     * Set after a show: INTERSTITIAL shown in place of a rewarded video (RV caching), or
     * RV_BACKFILL shown as an interstitial (IT caching). Both are cleared on show and on close.
     */
    private static boolean isInterstitialShownAsRewardedVideo = false;
    /**
     * onAdHidden reads both flags to choose between reward, dismiss and closing as an
     * interstitial, and the ilrd caching checks read them too.
     */
    private static boolean isRvBackFillShownAsIT = false;
    /**
     * Unix time in seconds before which INTERSTITIAL is not shown.
     */
    private static long timeForNextInterstitial = 0;

    /**
     * A price ceiling/floor whose ad object did not exist yet; applied before the next load of it.
     */
    private static String cpmAdUnitIdToSet = "";
    /**
     * Only one pending entry exists: a second call for another id that has no ad object replaces
     * it, and checkAndLoad consumes it only for the matching id.
     */
    private static String cpmCeilToSet = "";
    private static String cpmFloorToSet = "";

    /**
     * Ad objects and in-flight loads, keyed by ad unit id.
     */
    private static final HashMap<String, MaxInterstitialAd> maxInterstitials = new HashMap<String, MaxInterstitialAd>();
    /**
     * An id holds true from the moment checkAndLoad schedules a request until a load callback
     * arrives; a missing entry and false both allow a new load.
     */
    private static final HashMap<String, Boolean> loadInProgress = new HashMap<String, Boolean>();

    /**
     * Ad unit id to placement name. Entries are only added, so a replaced id still resolves.
     */
    private static final HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();

    /**
     * Placement name to AdUnit.
     */
    private static final HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();

    /**
     * This only registers the unit. Ad objects are created in init, or later in updateAdUnit.
     */
    public void initAdUnit(AdUnit adUnit) {
        // A second unit with the same name replaces the first; an id gets an ad object only
        // through init or updateAdUnit.
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Called on the UI thread: creates an ad object for every registered unit, then loads them.
     */
    @Override
    public void init() {
        // Each unit gets a fresh ad object, and its id is mapped back to its placement name so
        // that SDK callbacks, which carry only the ad unit id, can find the unit.
        for (AdUnit adUnit : adUnitsMap.values()) {
            initAdUnitHelper(adUnit);
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }

        // The flag is set before getBids, which returns false while it is clear; getBids(0) loads
        // every unit regardless of psAdType.
        isInitDone = true;
        Track.trackCounter("ad_tracking_max", "interstitial_init", AD_MEDIATION_MAX, "", "", "", "", "", "");
        getBids(0);
    }

    private void initAdUnitHelper(AdUnit adUnit) {
        // The ad object is bound to the activity held by the shared mediation object, so that
        // activity must be set before init runs.
        MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adUnit.getAdUnitId(), mediation.getMActivity());
        // All three listeners are the same shared maxMediationProvider object for every unit.
        interstitialAd.setListener(maxMediationProvider);
        interstitialAd.setRevenueListener(maxMediationProvider);
        interstitialAd.setAdReviewListener(maxMediationProvider);

        // An existing entry for the same id is replaced, and the old object is then no longer
        // reachable from this map.
        maxInterstitials.put(adUnit.getAdUnitId(), interstitialAd);
    }

    /**
     * Before init this is ignored (init picks up the new id). After init it replaces the ad object
     * and both mappings for this placement name.
     */
    public void updateAdUnit(AdUnit adUnit) {
        // Before init nothing is stored here, so init sees only what initAdUnit registered.
        if (!isInitDone) {
            return;
        }

        // The old id keeps its ad object and its placement mapping, but isAdUnitInUse then rejects
        // its callbacks because no registered unit carries it.
        initAdUnitHelper(adUnit);
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Callbacks for ids no longer registered are dropped.
     */
    public boolean isAdUnitInUse(String adUnitId) {
        // A linear scan comparing each registered unit's current id; adUnitId must not be null.
        for (AdUnit adUnit : adUnitsMap.values()) {
            if (adUnitId.equals(adUnit.getAdUnitId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True also for an id that has been replaced, since adUnitToPlacement never loses entries.
     */
    public boolean isInterstitialAdUnit(String adUnitId) {
        return adUnitToPlacement.containsKey(adUnitId);
    }

    @Override
    public AdUnit getAdUnitForAdUnitId(String adUnitId) {
        // Two lookups, id to placement name and then name to the current AdUnit, so a replaced id
        // resolves to the unit now registered under that name, whose id may differ.
        String placement = adUnitToPlacement.get(adUnitId);
        return placement == null ? null : adUnitsMap.get(placement);
    }

    public HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Loads the unit unless init is not done, its ad is ready (and no load is forced) or a load of
     * it is already in flight.
     */
    public void checkAndLoad(final AdUnit adUnit) {
        try {
            // Runs on every load attempt, even before init; a missing method at run time is
            // ignored and the load goes on.
            AdsGameSpecific.cleanGarbageBeforeAdLoad();
        } catch (java.lang.NoSuchMethodError e) {
        }

        if (!isInitDone || adUnit == null) {
            return;
        }

        try {
            final String adUnitId = adUnit.getAdUnitId();
            MaxInterstitialAd interstitialAd = maxInterstitials.get(adUnitId);

            // Forcing is keyed by placement name; when adLoadForced is true for the name, a ready
            // ad is loaded again.
            if (interstitialAd != null && interstitialAd.isReady() && !Boolean.TRUE.equals(AdsGameSpecific.adLoadForced.get(adUnit.getName()))) {
                Log.d("wordsearchtrip", "mediation log: max: interstitial: " + adUnit.getName() + ": not loading - present: " + adUnitId);
                return;
            }

            if (Boolean.TRUE.equals(loadInProgress.get(adUnitId))) {
                Log.d("wordsearchtrip", "mediation log: max: interstitial: " + adUnit.getName() + ": load already in progress");
                return;
            }

            Log.d("wordsearchtrip", "mediation log: max: interstitial: " + adUnit.getName() + ": is loading " + adUnitId);
            // Cleared only by onAdLoaded and onAdLoadFailed.
            loadInProgress.put(adUnitId, true);
            sendDebugAdTrackingWithAdUnitId(adUnit, "interstitial_load");

            // The in-flight mark is set on the calling thread before this is posted, so a second
            // checkAndLoad that runs before the request goes out already returns early.
            mediation.getMActivity().runOnUiThread(() -> {
                MaxInterstitialAd adToLoad = maxInterstitials.get(adUnitId);
                // If the ad object is gone, the mark is cleared here because no load callback will
                // come to clear it.
                if (adToLoad == null) {
                    loadInProgress.put(adUnitId, false);
                    return;
                }

                // A pending ceiling/floor is applied only when its id is the one being loaded, and
                // the id is then emptied; the stored values stay but no longer match any id.
                if (adUnitId.equals(cpmAdUnitIdToSet)) {
                    applyPriceCeiling(adToLoad, cpmCeilToSet, cpmFloorToSet);
                    cpmAdUnitIdToSet = "";
                }

                // Stamped before the request is issued, so it always precedes the load callback.
                adUnit.setAdRequestTime();

                // The first load of INTERSTITIAL goes through the Amazon bid request when Amazon
                // video interstitials are enabled and initialized.
                if (maxMediationAPS.isAmazonVIAdsEnabled() && adUnit.getPsAdType() == 1 && maxMediationAPS.getInitDone()) {
                    maxMediationAPSVideoInterstitials.getAmazonVideoInterstitialBids(adToLoad);
                } else {
                    adToLoad.loadAd();
                }

                // The tracked value is the request count after this increment.
                adUnit.incRequestCount();
                sendAdTrackingWithAdUnitId(adUnit, "request", "" + adUnit.getRequestCount(), "");
            });

        } catch (Exception e) {
            // Only the synchronous part is covered here; an exception thrown inside the posted
            // runnable is not caught by this block.
            Log.d("wordsearchtrip", "mediation log: max: interstitial: " + adUnit.getName() + ": exception when loading " + adUnit.getAdUnitId());
            sendAdTrackingWithAdUnitId(adUnit, "exception", "" + e.getMessage(), "");
            Analytics.logException(e);
        }
    }

    /**
     * Loads every unit of the psAdType (0 for all). False before init.
     */
    public boolean getBids(int psAdType) {
        if (!isInitDone) {
            return false;
        }

        for (AdUnit adUnit : adUnitsMap.values()) {
            // Example: getBids(3) loads only units of psAdType 3, such as RV_BACKFILL, while 0
            // matches every unit.
            if (psAdType == 0 || adUnit.getPsAdType() == psAdType) {
                checkAndLoad(adUnit);
            }
        }
        return true;
    }

    /**
     * Differs from checkAndLoad only by the log line, so the same early returns apply.
     */
    public void loadAdForPlacement(final AdUnit adUnit) {
        Log.i("wordsearchtrip", "mediation log: max: interstitial load call java side: " + adUnit.getName() + " - " + adUnit.getAdUnitId());
        checkAndLoad(adUnit);
    }

    @Override
    public boolean isPlacementAvailable(String placementType) {
        if (!isInitDone) {
            return false;
        }

        // The lookup is by placement name, not by ad unit id.
        AdUnit adUnit = adUnitsMap.get(placementType);
        if (adUnit == null) {
            return false;
        }

        try {
            MaxInterstitialAd interstitialAd = maxInterstitials.get(adUnit.getAdUnitId());
            // Readiness comes from the SDK's isReady on the current id's object; an in-flight load
            // mark does not affect it.
            return interstitialAd != null && interstitialAd.isReady();
        } catch (Exception e) {
            sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Analytics.logException(e);
            return false;
        }
    }

    /**
     * INTERSTITIAL is refused until the time set by setTimeForNextInterstitial. Returns true once
     * the show is posted to the UI thread, not when the ad is displayed.
     */
    public boolean showPlacement(final String placementType, final String screen, final String puzzleInfo) {
        // Screen and puzzle info are recorded before any check, so they change even when the show
        // is refused.
        mediation.setScreen(screen);
        mediation.setPuzzleInfo(puzzleInfo);
        // The caller sets the caching flag that applies after this returns true.
        isInterstitialShownAsRewardedVideo = false;
        isRvBackFillShownAsIT = false;

        final AdUnit adUnit = adUnitsMap.get(placementType);
        if (adUnit == null) {
            return false;
        }

        long now = PSUtil.getCurrentTimestamp();
        // The wait applies only to the name INTERSTITIAL, not RV_BACKFILL. Example: with
        // timeForNextInterstitial 1000 and now 940 the show is refused and 60 is tracked as the
        // remaining wait.
        if (placementType.equals("INTERSTITIAL") && now < timeForNextInterstitial) {
            Log.d("wordsearchtrip", "mediation log: max: interstitial: not shown before " + timeForNextInterstitial + ", now " + now);
            sendAdTrackingWithAdUnitId(adUnit, "view_blocked", "" + (timeForNextInterstitial - now), "" + PSUtil.isOnline(), adUnit.getAdUnitId());
            return false;
        }

        try {
            // Readiness is checked on the calling thread, and the ad object is looked up again
            // inside the posted runnable.
            if (isPlacementAvailable(placementType)) {
                Log.d("wordsearchtrip", "mediation log: max: interstitial: showing " + placementType);

                mediation.getMActivity().runOnUiThread(() -> {
                    try {
                        MaxInterstitialAd interstitialAd = maxInterstitials.get(adUnit.getAdUnitId());
                        if (interstitialAd != null) {
                            // The placement name passed here is what the callbacks read back
                            // through getPlacement, which the ilrd checks compare against
                            // INTERSTITIAL and RV_BACKFILL.
                            interstitialAd.showAd(adUnit.getName());
                        }

                        // The revenue recorded at load is cleared once a show is issued.
                        adUnit.setCpm(0);
                        sendAdTrackingWithAdUnitId(adUnit, "view_request", "", "" + PSUtil.isOnline(), adUnit.getAdUnitId());
                    } catch (Exception e) {
                        Log.d("wordsearchtrip", "mediation log: max: interstitial: exception when showing, " + e.getMessage());
                        Analytics.logException(e);
                    }
                });
                return true;
            }

            // Reached only when no ready ad exists for the placement.
            sendAdTrackingWithAdUnitId(adUnit, "view_error", "", "" + PSUtil.isOnline(), adUnit.getAdUnitId());
        } catch (Exception e) {
            sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * Shared by INTERSTITIAL and RV_BACKFILL, so it does not tell which of them is playing.
     */
    public boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    /**
     * Resets every registered unit whatever its psAdType, so the next failure of each starts the
     * backoff in onAdLoadFailed afresh.
     */
    public void resetRetryCount() {
        for (AdUnit adUnit : adUnitsMap.values()) {
            adUnit.resetRetryAttempt();
        }
    }

    /**
     * Applies the ceiling/floor to the matching ad object, or keeps them for its next load. Empty
     * values are not set.
     */
    @Override
    public void setInterstitialPriceCeilingCPM(MethodCall call) {
        // Arguments come from the Dart call map and may be null; ceiling and floor are checked
        // separately in applyPriceCeiling.
        String adUnitId = call.argument("interstitialAdUnit");
        String cpmCeil = call.argument("interstitialCPMCeil");
        String cpmFloor = call.argument("interstitialCPMFloor");
        Log.d("wordsearchtrip", "mediation log: max: PCFIT: setInterstitialPriceCeilingCPM " + adUnitId + " " + cpmCeil + " " + cpmFloor);

        // A missing or empty id neither applies nor stores anything, so a pending entry from an
        // earlier call is kept.
        if (adUnitId == null || adUnitId.equals("")) {
            return;
        }

        MaxInterstitialAd interstitialAd = maxInterstitials.get(adUnitId);
        if (interstitialAd != null) {
            applyPriceCeiling(interstitialAd, cpmCeil, cpmFloor);
        } else {
            // Stored as given, even when null or empty; applyPriceCeiling skips such values when
            // the load runs.
            cpmAdUnitIdToSet = adUnitId;
            cpmCeilToSet = cpmCeil;
            cpmFloorToSet = cpmFloor;
        }
    }

    private void applyPriceCeiling(MaxInterstitialAd interstitialAd, String cpmCeil, String cpmFloor) {
        // Ceiling and floor are independent: passing only a floor leaves any earlier ceiling on
        // the object unchanged.
        if (cpmCeil != null && !cpmCeil.equals("")) {
            interstitialAd.setExtraParameter(PRICE_CEILING_KEY, cpmCeil);
        }
        if (cpmFloor != null && !cpmFloor.equals("")) {
            interstitialAd.setExtraParameter(PRICE_FLOOR_KEY, cpmFloor);
        }
    }

    /**
     * The unix time in seconds before which INTERSTITIAL is not shown. A bad value is ignored.
     */
    @Override
    public void setTimeForNextInterstitial(String timeInSeconds) {
        try {
            // Trimmed before parsing, so ' 1000 ' gives 1000; a null argument throws inside the
            // try and also leaves the previous value in place.
            timeForNextInterstitial = Long.parseLong(timeInSeconds.trim());
        } catch (Exception e) {
            Log.d("wordsearchtrip", "mediation log: max: interstitial: bad time for next interstitial " + timeInSeconds);
            Analytics.logException(e);
        }
    }

    /**
     * Must be called after showPlacement returns, since showPlacement clears this flag at its
     * start.
     */
    public void setIsInterstitialShownAsRewardedVideo(boolean val) {
        isInterstitialShownAsRewardedVideo = val;
    }

    public boolean isInterstitialShownAsRewardedVideo() {
        return isInterstitialShownAsRewardedVideo;
    }

    public void setIsRvBackFillShownAsIT(boolean val) {
        isRvBackFillShownAsIT = val;
    }

    /**
     * True for INTERSTITIAL shown in place of a rewarded video.
     */
    public boolean ilrdRvCaching(MaxAd maxAd) {
        // The placement name recorded at show time decides this, together with the flag; the
        // unit's psAdType is not consulted.
        return "INTERSTITIAL".equals(maxAd.getPlacement()) && isInterstitialShownAsRewardedVideo;
    }

    /**
     * True for RV_BACKFILL shown as an interstitial.
     */
    public boolean ilrdItCaching(MaxAd maxAd) {
        return "RV_BACKFILL".equals(maxAd.getPlacement()) && isRvBackFillShownAsIT;
    }

    @Override
    public void onAdLoaded(final MaxAd maxAd) {
        final String adUnitId = maxAd.getAdUnitId();
        // The mark is cleared before the validity check, so even a callback for a replaced id
        // unblocks later loads of that id.
        loadInProgress.put(adUnitId, false);
        final AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);

        if (adUnit == null || !isAdUnitInUse(adUnitId)) {
            Log.d("wordsearchtrip", "mediation log: max: interstitial: load success - of invalid adUnit - " + adUnitId);
            return;
        }

        adUnit.setAdLoadTime();
        // The loaded ad's revenue stays on the unit until showPlacement sets it to 0.
        adUnit.setCpm(maxAd.getRevenue());
        adUnit.resetRetryAttempt();

        MaxInterstitialAd interstitialAd = maxInterstitials.get(adUnitId);
        // The SDK is asked again whether the ad is ready; if not, the game is told the load failed
        // and the event is tracked as load_s_fail.
        boolean isLoaded = interstitialAd != null && interstitialAd.isReady();
        Log.d("wordsearchtrip", "mediation log: max: interstitial: " + adUnit.getName() + ": load success - " + adUnitId + " is available " + isLoaded);

        updatePlacementLoadStatus(isLoaded, adUnit);

        // Format is time-to-load@time-since-last-load@request-count; setLastLoadTime runs only at
        // the end, so the middle value is measured from the previous load.
        String trackFamily = adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount();
        String trackSpecies = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@" + maxAd.getWaterfall().getName();
        sendAdTrackingWithAdUnitId(adUnit, isLoaded ? "load" : "load_s_fail", trackFamily, maxAd.getNetworkName(), trackSpecies);
        sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), trackSpecies);

        adUnit.setLastLoadTime();
    }

    /**
     * Retries after 2^min(6, retry attempt) seconds: 2 s after the first failure, 64 s at most.
     */
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
        // Cleared first for the same reason as in onAdLoaded, so a failure never leaves the id
        // blocked.
        loadInProgress.put(adUnitId, false);
        final AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);

        if (adUnit == null || !isAdUnitInUse(adUnitId)) {
            Log.d("wordsearchtrip", "mediation log: max: interstitial: load failure - of invalid adUnit - " + adUnitId);
            return;
        }

        Log.d("wordsearchtrip", "mediation log: max: interstitial: " + adUnit.getName() + ": load failure - " + adUnitId + " - " + maxError.toString());

        final String trackSpecies = adUnit.getAdUnitId() + "@" + (maxError.getWaterfall() != null ? maxError.getWaterfall().getName() : "");
        String errorText = maxError.toString();
        // The error text is cut to its first 50 characters for this event; the full text goes to
        // the exception counter below.
        sendAdTrackingWithAdUnitId(adUnit, "load_fail", "" + adUnit.getAdTimeToLoad(), errorText.substring(0, Math.min(50, errorText.length())), trackSpecies);

        String trackO = "ad_tracking_max-" + adUnit.getTrackP() + "-load_fail";
        Track.trackCounter("exception", "", errorText, trackO, "", "", "", "", "");

        updatePlacementLoadStatus(false, adUnit);

        // The attempt is counted before the delay is computed. Example: a third failure in a row
        // gives attempt 3, 2^3 = 8 s, 8000 ms; from the sixth on it stays at 64000 ms.
        adUnit.incRetryAttempt();
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));
        Log.d("wordsearchtrip", "mediation log: max: interstitial: " + adUnit.getName() + ": load failure, retry after: " + delayMillis + " " + adUnit.getRetryAttempt());

        // new Handler() binds to the looper of the thread running this callback; the retry goes
        // through checkAndLoad, so it is skipped when a load is already in flight or the ad is
        // ready.
        new Handler().postDelayed(() -> {
            sendAdTrackingWithAdUnitId(adUnit, "retry", "" + adUnit.getRetryAttempt(), "", trackSpecies);
            checkAndLoad(adUnit);
        }, delayMillis);
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        Log.d("wordsearchtrip", "mediation log: max: interstitial: " + maxAd.getPlacement() + ": onAdDisplayed, network " + maxAd.getNetworkName());
        // Set before the unit lookup, so it turns true even for an unknown id.
        isPlacementPlaying = true;

        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) {
            return;
        }

        // The last view time is read before setLastViewTime, so this reports the previous view.
        String trackFamily = adUnit.getAdTimeToShow() + "@" + adUnit.getLastViewTime() + "@" + adUnit.getRequestCount();
        String trackSpecies = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@" + maxAd.getWaterfall().getName();
        sendAdTrackingWithAdUnitId(adUnit, "view", trackFamily, maxAd.getNetworkName(), trackSpecies);
        adUnit.setLastViewTime();

        try {
            // A failure in creative tracking is logged and does not stop updateForAdView below.
            sendAdTrackingCreative(adUnit, maxAd.getAdReviewCreativeId(), maxAd.getNetworkName(), maxAd.getNetworkPlacement(), "", "" + maxAd.getRevenue());
        } catch (Exception e) {
            Analytics.logException(e);
        }

        // The game is notified only after the view has been tracked.
        updateForAdView(adUnit);
    }

    /**
     * The game is told the view failed (as an interstitial or a rewarded video by the unit's
     * psAdType), and the unit is reloaded.
     */
    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        Log.d("wordsearchtrip", "mediation log: max: interstitial: " + maxAd.getPlacement() + ": display failed, " + maxAd.getAdUnitId() + " " + maxError.toString());
        // Flags are cleared before the unit lookup, so even an unknown id leaves no show marked as
        // playing or cached.
        isPlacementPlaying = false;
        isInterstitialShownAsRewardedVideo = false;
        isRvBackFillShownAsIT = false;

        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) {
            return;
        }

        String trackSpecies = adUnit.getAdUnitId() + "@" + (maxAd.getWaterfall() != null ? maxAd.getWaterfall().getName() : "");
        String errorText = maxError.toString();
        sendAdTrackingWithAdUnitId(adUnit, "view_fail", "" + adUnit.getAdTimeToShow(), errorText.substring(0, Math.min(50, errorText.length())), trackSpecies);

        // Example: a unit of psAdType 3 reports 3; INTERSTITIAL or any other type reports 1.
        mediation.updateForAdViewFail(adUnit.getPsAdType() == 3 ? 3 : 1);
        // Reloaded at once, without the backoff used by onAdLoadFailed.
        checkAndLoad(adUnit);
    }

    /**
     * RV_BACKFILL closes as an interstitial when shown as one, and grants the reward otherwise.
     * INTERSTITIAL grants the reward when shown in place of a rewarded video, and is dismissed
     * otherwise. Then the flags are cleared and the unit reloaded.
     */
    @Override
    public void onAdHidden(MaxAd maxAd) {
        Log.d("wordsearchtrip", "mediation log: max: interstitial: " + maxAd.getPlacement() + ": closed");
        isPlacementPlaying = false;

        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        // Built from the SDK ad rather than the unit, so it exists even when the unit lookup gives
        // null.
        String trackSpecies = maxAd.getAdUnitId() + "@" + maxAd.getNetworkPlacement();

        // Example: an RV_BACKFILL unit shown with isRvBackFillShownAsIT true closes as
        // INTERSTITIAL, and without the flag grants the reward; any other unit, even an unknown
        // one, falls to the isInterstitialShownAsRewardedVideo check.
        if (adUnit != null && adUnit.getPsAdType() == 3) {
            if (isRvBackFillShownAsIT) {
                AdsGameSpecific.rewardedVideoClosed("INTERSTITIAL");
            } else {
                sendAdTrackingWithAdUnitId(adUnit, "grant", maxAd.getAdReviewCreativeId(), maxAd.getNetworkName(), trackSpecies);
                AdsGameSpecific.grantVideoReward();
            }
        } else if (isInterstitialShownAsRewardedVideo) {
            sendAdTrackingWithAdUnitId(adUnit, "grant", maxAd.getAdReviewCreativeId(), maxAd.getNetworkName(), trackSpecies);
            AdsGameSpecific.grantVideoReward();
        } else {
            AdsGameSpecific.interstitialAdDismiss();
        }

        // Cleared only after the game is told, since the branches above read them.
        isInterstitialShownAsRewardedVideo = false;
        isRvBackFillShownAsIT = false;

        sendAdTrackingWithAdUnitId(adUnit, "close", maxAd.getAdReviewCreativeId(), maxAd.getNetworkName(), trackSpecies);
        // Reloaded right after close so that the next show can find a ready ad.
        checkAndLoad(adUnit);
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        Log.d("wordsearchtrip", "mediation log: max: interstitial: " + maxAd.getPlacement() + ": clicked");

        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) {
            return;
        }

        String trackSpecies = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@" + maxAd.getWaterfall().getName();
        sendAdTrackingWithAdUnitId(adUnit, "click", maxAd.getAdReviewCreativeId(), maxAd.getNetworkName(), trackSpecies);

        // The click reaches the game through the shared mediation object after tracking.
        mediation.updateForAdClick(adUnit);
    }
}
