/*
 * Serves rewarded video ads through AppLovin MAX. Ad units are registered by placement name, and
 * each ad-unit id gets one MaxRewardedAd whose listeners are the inherited maxMediationProvider.
 * All state is static, so the shared maxRVObj and any other instance see the same maps, flags and
 * counters. The call order is: initAdUnit for each unit, then init, which builds the ad objects
 * and starts the first load through getBids, load and AdsGameSpecific. checkAndLoad raises a
 * global and a per-slot load counter, and the load callbacks lower them; a failed load schedules a
 * retry with exponential backoff. onAdHidden decides between granting a reward and a plain close,
 * using timers set by onRewardedVideoStarted and onUserRewarded, and then reloads.
 */
package in.mellavo.admon.src.admonNetwork.max.model;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.ads.MaxRewardedAd;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.admonNetwork.max.MaxMediationProvider;
import in.mellavo.admon.src.model.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Rewarded-video side of the MAX provider; it answers the MAX ad, rewarded and revenue callbacks
 * for every ad-unit id it created.
 */
public class MaxMediationRewardedVideos extends MaxMediationProvider {

    public MaxMediationRewardedVideos() {

    }

    /**
     * Shared instance. Because every field is static, creating another instance does not give
     * separate state.
     */
    public static MaxMediationRewardedVideos maxRVObj = new MaxMediationRewardedVideos();

    /**
     * Set only by init. checkAndLoad, isPlacementAvailable, updateAdUnit and loadAdForPlacement do
     * nothing, or return false, until it is true.
     */
    private static boolean isInitDone = false;
    /**
     * Outstanding load requests across all units. checkAndLoad raises it before posting the
     * request, and onAdLoaded and onAdLoadFailed lower it. While it is above zero, load and
     * getBids return without doing anything.
     */
    private static int loadInProgressCount = 0;
    /**
     * Set true by onUserRewarded and reset by onRewardedVideoStarted; onAdHidden reads it to
     * decide whether to grant.
     */
    private static boolean videoSeenCompletely = false;
    /**
     * Timestamp from PSUtil.getCurrentTimestamp taken when playback starts; onAdHidden compares
     * the elapsed value against 5 and 15.
     */
    private static long videoStartedTime = 0;
    /**
     * True from onRewardedVideoStarted until onAdHidden.
     */
    private static boolean isPlacementPlaying = false;
    /**
     * Per-slot outstanding-load counters, indexed by AdsGameSpecific.getIndexForPlacementName.
     * With four slots, valid indexes are 0 to 3, and callers skip the update when the index is -1.
     */
    private static final int[] loadInProgressArr = new int[4];

    /**
     * When true and mediation has interstitial caching enabled for the user, the close and
     * display-fail callbacks take the interstitial path. showPlacement and onAdHidden reset it to
     * false.
     */
    private static boolean isRvShownAsIT = false;

    /**
     * Ad-unit id to its MAX rewarded ad object.
     */
    private static final HashMap<String, MaxRewardedAd> maxRewardedVideo = new HashMap<String, MaxRewardedAd>();
    /**
     * Placement name to a rebuild flag. initAdUnitHelper writes false, and when an entry is true,
     * checkAndLoad rebuilds the ad object before loading.
     */
    private static final HashMap<String, Boolean> updateRewardedVideo = new HashMap<String, Boolean>();

    /**
     * Ad-unit id to placement name, filled by init and updateAdUnit and never cleared, so
     * callbacks for a replaced id still resolve to a placement.
     */
    private static final HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();

    /**
     * Placement name to its current AdUnit; this map decides which ids are in use.
     */
    private static final HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();

    /**
     * Only registers the unit; no MAX object exists until init. Registering a name again replaces
     * the earlier unit.
     */
    public void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Builds ad objects for all registered units, marks init done, then requests the first load
     * with ad type 0.
     */
    @Override
    public void init() {

        // Now iterate using iterator
        Iterator<Map.Entry<String, AdUnit>> hmIterator
            = adUnitsMap.entrySet()
                        .iterator();

        while (hmIterator.hasNext()) {

            Map.Entry<String, AdUnit> mapElement = hmIterator.next();
            AdUnit adUnit = mapElement.getValue();
            initAdUnitHelper(adUnit);
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }

        isInitDone = true;
        Track.trackCounter("ad_tracking_max", "rewarded_video_init", AD_MEDIATION_MAX, "", "", "", "", "", "");
        getBids(0);
    }

    /**
     * Gets the MAX rewarded ad for the unit's id on the mediation activity and attaches the shared
     * provider as revenue, ad and review listener. It then stores the ad by id and clears the
     * placement's rebuild flag.
     */
    private void initAdUnitHelper(AdUnit adUnit) {

        final MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnit.getAdUnitId(), mediation.getMActivity());
        rewardedAd.setRevenueListener(maxMediationProvider);
        rewardedAd.setListener(maxMediationProvider);
        rewardedAd.setAdReviewListener(maxMediationProvider);

        maxRewardedVideo.put(adUnit.getAdUnitId(), rewardedAd);
        updateRewardedVideo.put(adUnit.getName(), false);

    }

    /**
     * Linear scan over current units. Callbacks use it to drop results for ids that no placement
     * maps to any more, such as an id swapped out by updateAdUnit.
     */
    public boolean isAdUnitInUse(String adUnitId) {

        Iterator<Map.Entry<String, AdUnit>> hmIterator
            = adUnitsMap.entrySet()
                        .iterator();

        while (hmIterator.hasNext()) {

            Map.Entry<String, AdUnit> mapElement = hmIterator.next();
            AdUnit adUnit = mapElement.getValue();

            if (adUnitId.equals(adUnit.getAdUnitId())) {
                return true;
            }

        }

        return false;

    }

    /**
     * Checks the never-cleared id map, so unlike isAdUnitInUse it also returns true for replaced
     * ids.
     */
    public boolean isRewardedVideoAdUnit(String adUnitId) {
        return adUnitToPlacement.containsKey(adUnitId);
    }

    /**
     * Two-step lookup from id to placement to the placement's current unit. It returns null for an
     * unknown id. For a replaced id it returns the newer unit: after VIDEO_1 moves from id A to id
     * B, looking up A gives the unit holding B.
     */
    @Override
    public AdUnit getAdUnitForAdUnitId(String adUnitId) {

        try {
            String placement = adUnitToPlacement.get(adUnitId);
            return adUnitsMap.get(placement);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Requests one ad for the unit unless one is already ready. The counters are raised
     * synchronously, and the request itself runs later on the UI thread.
     */
    public void checkAndLoad(final AdUnit adUnit) {
        try {
            // Catching NoSuchMethodError lets loading continue when that game hook is absent at
            // runtime.
            AdsGameSpecific.cleanGarbageBeforeAdLoad();
        } catch (java.lang.NoSuchMethodError e) {
        }

        // Before init, nothing is counted or requested, so no callback will arrive to lower the
        // counters.
        if (!isInitDone) {
            return;
        }

        try {

            Log.d("wordsearchtrip", "mediation log: max: video: " + adUnit.getName() + ": is loading " + adUnit.getAdUnitId());

            MaxRewardedAd rewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());

            // A ready ad is kept unless the game has set the forced-load flag for this placement.
            if (rewardedAd != null && rewardedAd.isReady() && !AdsGameSpecific.adLoadForced.get(adUnit.getName())) {
                Log.d("wordsearchtrip", "mediation log: max: video: " + adUnit.getName() + ": rewarded video not loading - playing or present:" + adUnit.getAdUnitId() + " - " + getIsPlacementPlaying());
                return;
            }

            // Raised here rather than in the runnable, so load and getBids see the pending load at
            // once; onAdLoaded and onAdLoadFailed make the matching decrements.
            loadInProgressCount++;

            int placementIndex = AdsGameSpecific.getIndexForPlacementName(adUnit);

            if (placementIndex != -1) {
                loadInProgressArr[placementIndex]++;
            }

            sendDebugAdTrackingWithAdUnitId(adUnit, "" + loadInProgressCount);

            // MAX calls run on the UI thread. The runnable reads the maps when it executes, so it
            // picks up any rebuild made in between.
            mediation.getMActivity().runOnUiThread(() -> {

                // if the object is updated, init the ad object again
                String placementName = adUnit.getName();
                // The containsKey check avoids unboxing a missing Boolean.
                if (updateRewardedVideo.containsKey(placementName) && updateRewardedVideo.get(placementName)) {
                    initAdUnitHelper(adUnit);
                }

                MaxRewardedAd adToLoad = maxRewardedVideo.get(adUnit.getAdUnitId());
                if (adToLoad == null)
                    return;

                // Marks the request time that getAdTimeToLoad later measures from.
                adUnit.setAdRequestTime();

                // With Amazon rewarded ads enabled, ps ad type 3 and APS initialised, the Amazon
                // bid path receives the ad and starts its load; otherwise MAX loads directly.
                if (maxMediationAPS.isAmazonRVAdsEnabled() && adUnit.getPsAdType() == 3 && maxMediationAPS.getInitDone()) {
                    maxMediationAPSRewardedVideos.getAmazonRewardedVideoBids(adToLoad);
                } else {
                    adToLoad.loadAd();
                }

                Log.d("wordsearchtrip", "mediation log: max: video: " + adUnit.getName() + ": request video");
                // The request count is raised after the request is issued and is sent with the
                // request event.
                adUnit.incRequestCount();
                sendAdTrackingWithAdUnitId(adUnit, "request", "" + adUnit.getRequestCount(), "");

            });

        } catch (Exception e) {
            Log.d("wordsearchtrip", "mediation log: max: video: " + adUnit.getName() + ": exception when loading video " + adUnit.getAdUnitId());
            sendAdTrackingWithAdUnitId(adUnit, "exception", "" + e.getMessage(), "");
            e.printStackTrace();

            Analytics.logException(e);
        }
    }

    /**
     * Runs only when the runtime caching switch is nonzero. For any closed unit other than
     * VIDEO_1, it destroys VIDEO_1's ad, rebuilds it and loads it again, but only when VIDEO_1's
     * slot has no load outstanding. Example: closing VIDEO_2 while VIDEO_1's slot count is 0
     * triggers the rebuild.
     */
    public void reLoadRewardedAd(final AdUnit adUnit) {

        Log.d("wordsearchtrip", "max log: video: reLoadRewardedAd: " + AdsGameSpecific.getRuntimeAdmonRvCachingSwitch());
        if (AdsGameSpecific.getRuntimeAdmonRvCachingSwitch() == 0) {
            return;
        }

        if (!adUnit.getName().equals("VIDEO_1")) {

            AdUnit video1AdUnit = adUnitsMap.get("VIDEO_1");

            if (video1AdUnit != null) {
                MaxRewardedAd rewardedAd = maxRewardedVideo.get(video1AdUnit.getAdUnitId());
                int placementIndex = AdsGameSpecific.getIndexForPlacementName(video1AdUnit);
                if (rewardedAd != null && loadInProgressArr[placementIndex] <= 0) {
                    rewardedAd.destroy();
                    initAdUnitHelper(video1AdUnit);
                    checkAndLoad(video1AdUnit);
                }
            }
        }
    }

    /**
     * Blocked by the global counter; otherwise the game decides which rewarded placements to load
     * for this ad type.
     */
    public void load(int psAdType) {

        if (loadInProgressCount > 0) {
            Log.d("wordsearchtrip", "mediation log: max: video: in load fn - load already in progress:" + loadInProgressCount);
            return;
        }

        Log.d("wordsearchtrip", "mediation log: max: call checkRewardedPlacementsToLoadAd from load");
        AdsGameSpecific.checkRewardedPlacementsToLoadAd(psAdType);
    }

    /**
     * Counts units whose ad is not ready. Example: three units with one ready gives 2.
     */
    public int checkVideosToLoadCount() {
        int count = 0;
        Iterator<Map.Entry<String, AdUnit>> hmIterator
            = adUnitsMap.entrySet()
                        .iterator();

        while (hmIterator.hasNext()) {

            Map.Entry<String, AdUnit> mapElement = hmIterator.next();
            AdUnit adUnit = mapElement.getValue();
            MaxRewardedAd rewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());
            if (!rewardedAd.isReady()) {
                count++;
            }

        }

        Log.d("wordsearchtrip", "mediation log: max: video: checkVideosToLoadCount: " + count);
        return count;
    }

    /**
     * Returns false before init, for an unknown placement, for a missing ad object or on an
     * exception; otherwise it returns MAX's readiness.
     */
    @Override
    public boolean isPlacementAvailable(String placementType) {
        if (!isInitDone) {
            return false;
        }

        AdUnit adUnit = adUnitsMap.get(placementType);
        if (adUnit == null) return false;

        try {

            MaxRewardedAd rewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());

            if (rewardedAd == null) {
                return false;
            }

            return rewardedAd.isReady();

        } catch (Exception e) {
            sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Log.d("wordsearchtrip", "mediation log: max: video: is video available exception " + e.getMessage());
            e.printStackTrace();

            Analytics.logException(e);
            return false;
        }
    }

    /**
     * Returns true once the show is posted to the UI thread, not once it has played. The ad-unit
     * name is passed to showAd as the MAX placement. It resets isRvShownAsIT, so a
     * setIsRVShownAsIT(true) call made before this is lost.
     */
    public boolean showPlacement(final String placementType, final String screen, final String puzzleInfo) {

        // Screen and puzzle info are kept on mediation for later tracking.
        mediation.setScreen(screen);
        mediation.setPuzzleInfo(puzzleInfo);
        isRvShownAsIT = false;

        AdUnit adUnit = adUnitsMap.get(placementType);

        try {

            if (isPlacementAvailable(placementType)) {

                Log.d("wordsearchtrip", "mediation log: max: video: showing rewarded video for " + placementType);

                mediation.getMActivity().runOnUiThread(() -> {

                    if (adUnit != null) {

                        try {

                            MaxRewardedAd rewardedAd = maxRewardedVideo.get(adUnit.getAdUnitId());

                            if (rewardedAd != null) {
                                rewardedAd.showAd(adUnit.getName());
                            }

                            // The CPM is cleared after showing; onAdLoaded sets it again from the
                            // next load's revenue.
                            adUnit.setCpm(0);
                            sendAdTrackingWithAdUnitId(adUnit, "view_request", "", "" + PSUtil.isOnline(), adUnit.getAdUnitId());

                        } catch (Exception e) {
                            Log.d("wordsearchtrip", "mediation log: max: exception when showing video, " + e.getMessage());
                            e.printStackTrace();
                        }

                    }

                });

                return true;

            } else {
                // The unit was not ready, so the request is recorded as a view error.
                sendAdTrackingWithAdUnitId(adUnit, "view_error", "", "" + PSUtil.isOnline(), adUnit.getAdUnitId());
            }

        } catch (Exception e) {
            sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Log.d("wordsearchtrip", "mediation log: max: video: exception when showing rewarded video -> " + e.getMessage());
            e.printStackTrace();

            Analytics.logException(e);
        }

        return false;
    }

    /**
     * Ignored before init. It builds an ad object for the unit's id and points the placement at
     * this unit. The old id's ad object and id mapping remain, and its callbacks then fail
     * isAdUnitInUse.
     */
    public void updateAdUnit(AdUnit adUnit) {

        if (!isInitDone) {
            return;
        }

        initAdUnitHelper(adUnit);
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Returns the live static map, so changes made by callers affect this class directly.
     */
    public HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Returns false while any load is pending; true means load was called, not that a request was
     * made.
     */
    public boolean getBids(int psAdType) {

        if (loadInProgressCount > 0) {
            Log.i("wordsearchtrip", "mediation log: max: video: load already in progress:" + loadInProgressCount);
            return false;
        }

        load(psAdType);

        return true;

    }

    /**
     * Loads one placement. It skips an unknown slot, any call before init, and a slot that already
     * has a load pending. Because only the slot is checked, different slots can load at once,
     * while load is blocked by the global count.
     */
    public void loadAdForPlacement(final AdUnit adUnit) {

        int placementIndex = AdsGameSpecific.getIndexForPlacementName(adUnit);
        Log.i("wordsearchtrip", "mediation log: max: video load call java side:" + placementIndex + " - " + adUnit.getName() + " - " + adUnit.getAdUnitId());

        if (placementIndex == -1) {
            return;
        }

        if (!isInitDone) {
            return;
        }

        if (loadInProgressArr[placementIndex] > 0) {
            return;
        }

        checkAndLoad(adUnit);
    }

    public boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    @Override
    public void onAdLoaded(final MaxAd maxAd) {

        Log.i("wordsearchtrip", "mediation log: checking onAdLoaded rewarded");

        // These pair with the increments in checkAndLoad. They run before the in-use check so that
        // callbacks for replaced ids still release the global and the slot count.
        loadInProgressCount--;
        // The unit is resolved only after the decrement, because that must happen even for stale
        // ids.
        final String adUnitId = maxAd.getAdUnitId();
        final AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);

        int placementIndex = AdsGameSpecific.getIndexForPlacementName(adUnit);

        if (placementIndex != -1) {
            loadInProgressArr[placementIndex]--;
        }

        // Results for ids no placement uses any more are dropped after the counters are released.
        if (!isAdUnitInUse(adUnitId)) {
            Log.d("wordsearchtrip", "mediation log: max: video: " + adUnit.getName() + ": " + adUnit.getName() + ": load success - of invalid adUnit - " + adUnitId);
            return;
        }

        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "w2e", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }


        // Stamps the load time and stores the ad's revenue as the unit's CPM.
        adUnit.setAdLoadTime();
        adUnit.setCpm(maxAd.getRevenue());

        // Resetting the retry count makes the next failure start backoff from the shortest delay.
        adUnit.resetRetryAttempt();

        MaxRewardedAd maxRewardedAd = maxRewardedVideo.get(adUnitId);
        if (maxRewardedAd == null) {
            return;
        }

        String loadEvent = "load";

        // Readiness is checked again; a success callback with no ready ad is reported as
        // load_s_fail and the placement is marked not loaded.
        boolean isVideoLoaded = maxRewardedAd.isReady();

        if (!isVideoLoaded) {
            loadEvent = "load_s_fail";
            Log.d("wordsearchtrip", "mediation log: max: video: " + adUnit.getName() + ": load success - resetting to default - " + adUnitId);
        }

        Log.d("wordsearchtrip", "mediation log: max: video: " + adUnit.getName() + ": load success - " + adUnitId + " is available " + isVideoLoaded);

        updatePlacementLoadStatus(isVideoLoaded, adUnit);

        // Built before setLastLoadTime runs at the end, so the middle field measures from the
        // previous successful load. The format is timeToLoad@timeFromLastLoad@requestCount, so
        // values 4, 60 and 2 give 4@60@2.
        String trackFamily = adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount();
        String trackSpecies = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@" + maxAd.getWaterfall().getName();

        sendAdTrackingWithAdUnitId(adUnit, loadEvent, trackFamily, maxAd.getNetworkName(), trackSpecies);

        sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), trackSpecies);

        // reset it to new val
        adUnit.setLastLoadTime();

    }

    /**
     * Releases the counters, reports the failure, marks the placement not loaded and schedules a
     * retry of checkAndLoad.
     */
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {

        // These pair with the increments in checkAndLoad. They run before the in-use check so that
        // callbacks for replaced ids still release the global and the slot count.
        loadInProgressCount--;

        final AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);

        int placementIndex = AdsGameSpecific.getIndexForPlacementName(adUnit);
        if (placementIndex != -1) {
            loadInProgressArr[placementIndex]--;
        }

        if (!isAdUnitInUse(adUnitId)) {
            Log.d("wordsearchtrip", "mediation log: max: video: " + adUnit.getName() + ": load failure - of invalid adUnit - " + adUnitId);
            return;
        }

        Log.d("wordsearchtrip", "mediation log: max: video: " + adUnit.getName() + ": load failure - " + adUnitId + " - " + maxError.toString());

            // A failure may have no waterfall, in which case the species is just the id followed
            // by @.
            String trackSpecies = adUnit.getAdUnitId() + "@";

        if (maxError.getWaterfall() != null) {
            trackSpecies += maxError.getWaterfall().getName();
        }

        String errorText = maxError.toString();
        // The error text is cut to at most 50 characters for the event.
        sendAdTrackingWithAdUnitId(adUnit, "load_fail", "" + adUnit.getAdTimeToLoad(), errorText.substring(0, Math.min(50, errorText.length())), trackSpecies);

        String trackO = "ad_tracking_max-" + adUnit.getTrackP() + "-load_fail";
        Track.trackCounter("exception", "", maxError.toString(), trackO, "", "", "", "", "");

        updatePlacementLoadStatus(false, adUnit);

        adUnit.incRetryAttempt();

        // The delay is 2 to the power of min(6, attempts) seconds: 1 attempt waits 2000 ms, 3
        // waits 8000 ms, and 6 or more waits 64000 ms.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));

        Log.d("wordsearchtrip", "mediation log: max: video: " + adUnit.getName() + ": load failure, retry after: " + delayMillis + " " + adUnit.getRetryAttempt());

        // Handler() binds to the calling thread's Looper, so the retry runs on the thread that
        // delivered this callback. It calls checkAndLoad directly, bypassing the gates in load and
        // loadAdForPlacement.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                String trackSpecies = adUnit.getAdUnitId() + "@";

                if (maxError.getWaterfall() != null) {
                    trackSpecies += maxError.getWaterfall().getName();
                }

                sendAdTrackingWithAdUnitId(adUnit, "retry", "" + adUnit.getRetryAttempt(), "", trackSpecies);
                checkAndLoad(adUnit);

            }
        }, delayMillis);
    }

    /**
     * Tells the game the video closed with a playback error, reports view_fail with the time to
     * show, starts a reload, then passes 1 or 3 to mediation depending on whether the interstitial
     * path was active.
     */
    @Override
    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {

        Log.d("wordsearchtrip", "mediation log: max: video: " + maxAd.getPlacement() + ": playback error," + maxAd.getAdUnitId() + maxError.toString());

        AdsGameSpecific.rewardedVideoClosed("PlaybackErr");

        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());

        String trackSpecies = adUnit.getAdUnitId() + "@";

        if (maxAd.getWaterfall() != null) {
            trackSpecies += maxAd.getWaterfall().getName();
        }

        String errorText = maxError.toString();
        sendAdTrackingWithAdUnitId(adUnit, "view_fail", "" + adUnit.getAdTimeToShow(), "" + errorText.substring(0, Math.min(50, errorText.length())), trackSpecies);

        checkAndLoad(adUnit);

        if (mediation.isITCachingEnabledForUser() && isRvShownAsIT) {
            mediation.updateForAdViewFail(1);
        } else {
            mediation.updateForAdViewFail(3);
        }

    }

    /**
     * Sends the view event, then stamps the last view time so the next view's event measures from
     * this one. Creative tracking is wrapped in a try so that its failure only logs.
     */
    @Override
    public void onAdDisplayed(MaxAd maxAd) {

        Log.d("wordsearchtrip", "mediation log: max: video: " + maxAd.getPlacement() + ": onAdDisplayed, network " + maxAd.getNetworkName());

        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());

        String trackFamily = adUnit.getAdTimeToShow() + "@" + adUnit.getLastViewTime() + "@" + adUnit.getRequestCount();
        String trackSpecies = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@" + maxAd.getWaterfall().getName();

        sendAdTrackingWithAdUnitId(adUnit, "view", trackFamily, maxAd.getNetworkName(), trackSpecies);
        adUnit.setLastViewTime();

        try {
            sendAdTrackingCreative(getAdUnitForAdUnitId(maxAd.getAdUnitId()), maxAd.getAdReviewCreativeId(), maxAd.getNetworkName(), maxAd.getNetworkPlacement(), "", "" + maxAd.getRevenue());
        } catch (Exception e) {
            e.printStackTrace();

            Analytics.logException(e);
        }

    }

    /**
     * Sends a click event with the creative id and lets mediation update its click handling for
     * this unit.
     */
    @Override
    public void onAdClicked(MaxAd maxAd) {

        Log.d("wordsearchtrip", "mediation log: max: video: " + maxAd.getPlacement() + ": clicked");

        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());

        String trackSpecies = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@" + maxAd.getWaterfall().getName();
        sendAdTrackingWithAdUnitId(adUnit, "click", maxAd.getAdReviewCreativeId(), maxAd.getNetworkName(), trackSpecies);

        mediation.updateForAdClick(adUnit);

    }

    /**
     * The reward is granted when the reward flag is set and the elapsed value is at least 5, or
     * when it exceeds 15. Example: flag set and 6 grants; flag clear and 16 grants; flag set and 3
     * does not; flag clear and 15 does not.
     */
    @Override
    public void onAdHidden(MaxAd maxAd) {

        long durationSinceStart = (PSUtil.getCurrentTimestamp() - videoStartedTime);

        Log.d("wordsearchtrip", "mediation log: max: video: " + maxAd.getPlacement() + ": video closed, " + durationSinceStart);
        if ((videoSeenCompletely && durationSinceStart >= 5) || (durationSinceStart > 15)) {
            Log.d("wordsearchtrip", "mediation log: max: video: " + maxAd.getPlacement() + ": video seen completely, so granting reward");

            // Clearing the flag and restarting the timer means a repeated hidden callback sees a
            // near-zero duration and does not grant again.
            videoSeenCompletely = false;
            videoStartedTime = PSUtil.getCurrentTimestamp();

            // On the interstitial path the close is reported as an interstitial and no reward is
            // granted, even when the reward conditions are met.
            if (mediation.isITCachingEnabledForUser() && isRvShownAsIT) {
                AdsGameSpecific.rewardedVideoClosed("INTERSTITIAL");
            } else {

                AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());

                String trackSpecies = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement();
                sendAdTrackingWithAdUnitId(adUnit, "grant", maxAd.getAdReviewCreativeId(), maxAd.getNetworkName(), trackSpecies);

                AdsGameSpecific.grantVideoReward();
            }

        } else {
            if (mediation.isITCachingEnabledForUser() && isRvShownAsIT) {
                AdsGameSpecific.rewardedVideoClosed("INTERSTITIAL");
            } else {
                AdsGameSpecific.rewardedVideoClosed("");
            }

        }

        isRvShownAsIT = false;

        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());

        String trackSpecies = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement();
        sendAdTrackingWithAdUnitId(adUnit, "close", maxAd.getAdReviewCreativeId(), maxAd.getNetworkName(), trackSpecies);

        // Cleared before reloading. getBids may be skipped while loads are pending, but
        // checkAndLoad for this unit still runs and returns early if an ad is ready and not
        // forced.
        isPlacementPlaying = false;

        getBids(adUnit.getPsAdType());

        checkAndLoad(adUnit);

        // The VIDEO_1 rebuild happens only when mediation enables rewarded caching for this user.
        if (mediation.isRvCachingEnabledForUser()) {
            reLoadRewardedAd(adUnit);
        }

    }

    /**
     * Starts the timing and state that onAdHidden reads, then records the view on mediation.
     */
    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {
        videoSeenCompletely = false;
        videoStartedTime = PSUtil.getCurrentTimestamp();
        isPlacementPlaying = true;

        Log.d("wordsearchtrip", "mediation log: max: video: " + maxAd.getPlacement() + ": started, video seen completely: " + videoSeenCompletely);
        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        updateForAdView(adUnit);
    }

    /**
     * Only tracks completion; the reward decision is made in onAdHidden.
     */
    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {
        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        String trackSpecies = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@" + maxAd.getWaterfall().getName();
        sendAdTrackingWithAdUnitId(adUnit, "video_completed", maxAd.getAdReviewCreativeId(), maxAd.getNetworkName(), trackSpecies);
    }

    /**
     * Sets the flag that onAdHidden checks; the game's reward is granted there, not here.
     */
    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        videoSeenCompletely = true;
        Log.d("wordsearchtrip", "mediation log: max: onUserRewarded: " + maxAd.getPlacement() + ": video completed, video seen completely: " + videoSeenCompletely);

        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());

        String trackSpecies = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@" + maxAd.getWaterfall().getName();
        sendAdTrackingWithAdUnitId(adUnit, "grant_approved", maxAd.getAdReviewCreativeId(), maxAd.getNetworkName(), trackSpecies);
    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {
        // No action
    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {
        // No action
    }

    /**
     * Read by ilrdItCaching.
     */
    public boolean getIsRvShownAsIT() {
        return isRvShownAsIT;
    }

    /**
     * Must be called after showPlacement, which resets this flag.
     */
    public void setIsRVShownAsIT(boolean val) {
        isRvShownAsIT = val;
    }

    /**
     * True only when the ad's placement is VIDEO_1 or VIDEO_2 and the video is being shown as an
     * interstitial.
     */
    public boolean ilrdItCaching(MaxAd maxAd) {
        if (maxAd.getPlacement().equals("VIDEO_1") || maxAd.getPlacement().equals("VIDEO_2")) {
            if (getIsRvShownAsIT()) {
                return true;
            }
        }

        return false;
    }

}
