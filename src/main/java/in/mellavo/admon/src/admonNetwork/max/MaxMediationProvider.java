/*
 * Connects the AppLovin MAX SDK to the app's mediation controller (`Mediation`). `init` starts the
 * SDK asynchronously. The SDK callback, `grantConsent`/`revokeConsent` and the controller all call
 * `checkAndInitAdUnits`, which starts the three format handlers (`maxITObj`, `maxBNObj`,
 * `maxRVObj`) only once every gate holds, whichever caller gets there last. After that, controller
 * requests such as show, hide, load and availability are routed by mediation ad type code: 1 goes
 * to the interstitial handler, 2 to the banner handler and 3 to the rewarded handler. SDK
 * callbacks are routed the same way by classifying the ad unit ID. Revenue callbacks fan out to
 * counters, to Dart through `FlutterBridge` and to Firebase Analytics.
 */
package in.mellavo.admon.src.admonNetwork.max;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.admon.src.admonNetwork.max.aps.MaxMediationAPS;
import in.mellavo.admon.src.admonNetwork.max.aps.MaxMediationAPSBanners;
import in.mellavo.admon.src.admonNetwork.max.aps.MaxMediationAPSRewardedVideos;
import in.mellavo.admon.src.admonNetwork.max.aps.MaxMediationAPSVideoInterstitials;
import in.mellavo.admon.src.admonNetwork.max.model.MaxMediationBanners;
import in.mellavo.admon.src.admonNetwork.max.model.MaxMediationInterstitials;
import in.mellavo.admon.src.admonNetwork.max.model.MaxMediationRewardedVideos;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.AdUnit;
import in.mellavo.admon.src.model.MediationInterface;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.PSXpromoAds;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One object implements both the controller interface and every MAX listener interface, so view,
 * full-screen, rewarded, revenue and review callbacks for all formats arrive here and must be
 * dispatched by ad unit ID.
 */
public class MaxMediationProvider extends Mediation implements MediationInterface,
        MaxAdViewAdListener, MaxAdListener,  MaxRewardedAdListener,
        MaxAdRevenueListener, MaxAdReviewListener {

    /**
     * Session variants are static and start at 0. `updateSessionDataReceivedFromDart` overwrites
     * them, and other classes read them through the static getters, so the values are shared by
     * all instances.
     */
    private static int bannerVariant = 0;
    private static int interstitialVariant = 0;
    private static int videoVariant = 0;

    /**
     * Shared instance created at class load. `addBannerToFlutterView` registers this static
     * object, not the receiver, as the revenue and ad listener of the banner view it builds.
     */
    public static MaxMediationProvider maxMediationProvider = new MaxMediationProvider();
    /**
     * Set to true by both `grantConsent` and `revokeConsent`: it records that a decision was made,
     * not which one. It is one of the gates in the `initMax` callback and in
     * `checkAndInitAdUnits`.
     */
    private boolean consentChecked = false;

    /**
     * Defaults to true until `init` copies the game-specific setting into it.
     */
    private boolean shouldAdjustTrackRevenue = true;
    /**
     * Latch that makes the body of `checkAndInitAdUnits` run at most once. It is set before any
     * format is initialized.
     */
    private boolean adUnitsInitDone = false;

    public MaxMediationAPS maxMediationAPS;
    public MaxMediationAPSBanners maxMediationAPSBanners;
    public MaxMediationAPSVideoInterstitials maxMediationAPSVideoInterstitials;
    public MaxMediationAPSRewardedVideos maxMediationAPSRewardedVideos;


    /**
     * Written from the SDK initialization callback; both `checkAndInitAdUnits` and
     * `apsNetworkInit` refuse to proceed until it is true.
     */
    private boolean maxInitComplete = false;

    /**
     * Builds the four APS helper objects. Because the static `maxMediationProvider` field calls
     * this constructor, the helpers exist as soon as the class is loaded.
     */
    public MaxMediationProvider() {
        maxMediationAPS = new MaxMediationAPS();
        maxMediationAPSBanners = new MaxMediationAPSBanners();
        maxMediationAPSVideoInterstitials = new MaxMediationAPSVideoInterstitials();
        maxMediationAPSRewardedVideos = new MaxMediationAPSRewardedVideos();
    }

    /**
     * `initMax` only starts SDK initialization; its completion arrives later on the callback. The
     * APS variants and the revenue flag are therefore set while the SDK may still be initializing.
     */
    @Override
    public void  init() {
        initMax();
        this.maxMediationAPS.loadAdmonAPSEligibleVariants();
        setShouldAdjustTrackRevenue(AdsGameSpecific.getShouldAdjustTrackRevenue());
    }

    /**
     * Ad unit maps are built first so the format handlers have units to look up once init is
     * triggered. The user identifier and the mediation provider name are set before
     * `initializeSdk` so the SDK starts with them.
     */
    private void initMax() {
        AdsGameSpecific.initAdUnitMaps();

        checkAndSetUid();


        AppLovinSdk.getInstance( mediation.getMActivity() ).setMediationProvider( "max" );
        // On completion the SDK is marked ready and ad unit init is tried at once, but only if the
        // privacy policy status or an earlier consent decision allows it. Otherwise a later
        // `grantConsent` or `revokeConsent` call makes the attempt. Exceptions are logged so they
        // never escape the SDK callback.
        AppLovinSdk.initializeSdk( mediation.getMActivity(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                Log.i("wordsearchtrip", "mediation log: max: Ad SDK initialization finished");
                Track.trackCounter("ad_tracking_max", "", "init_callback", "", "success", "", "", "", "");
                maxInitComplete = true;
                try {
                    if (AdsGameSpecific.getGamePrivacyPolicyStatus() || consentChecked) {
                        checkAndInitAdUnits();
                    }
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }
        } );


    }

    /**
     * Records consent as given and do-not-sell as false, updates the controller's stored status
     * and marks consent as checked. `isUpdate` true means the decision changed after startup, so
     * ad unit init is not attempted again. With `isUpdate` false, `checkAndInitAdUnits` still
     * returns early if the SDK is not ready or init already ran.
     */
    @Override
    public void grantConsent(boolean isUpdate) {
        Log.d("wordsearchtrip", "mediation log: max: consent: grant consent getting called on native");
        Log.i("wordsearchtrip", "mediation log: " + " max: privacy: grant consent");

        // Forwards the same decision to the game-specific consent hook so other SDKs follow it.
        Track.trackCounter("consent", "max_mediation", "true", "", "", "", "", "", "");
        AppLovinPrivacySettings.setHasUserConsent(true, mediation.getMActivity());
        AppLovinPrivacySettings.setDoNotSell(false, mediation.getMActivity());

        updateCurrentConsentStatus(true);
        consentChecked = true;

        AdsGameSpecific.checkAndGrantOdeeoConsent(true);

        try {
            // Reads the value back from the SDK and tracks it, so the counter shows what the SDK
            // actually stored, not only what was requested.
            Track.trackCounter("consent_sdk", "max_mediation", "" + AppLovinPrivacySettings.hasUserConsent(mediation.getMActivity()), "", "", "", "", "", "");
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }

        if (!isUpdate) {
            checkAndInitAdUnits();
        }


    }

    /**
     * Mirror of `grantConsent` with consent false and do-not-sell true. `consentChecked` still
     * becomes true, so ad units are initialized after a revocation as well, just without consent.
     */
    @Override
    public void revokeConsent(boolean isUpdate) {
        Log.i("wordsearchtrip", "mediation log: " + "max: privacy: revoke consent");

        Track.trackCounter("consent", "max_mediation", "false", "", "", "", "", "", "");
        AppLovinPrivacySettings.setHasUserConsent(false, mediation.getMActivity());
        AppLovinPrivacySettings.setDoNotSell(true, mediation.getMActivity());

        updateCurrentConsentStatus(false);
        consentChecked = true;

        AdsGameSpecific.checkAndGrantOdeeoConsent(false);


        try {
            Track.trackCounter("consent_sdk", "max_mediation", "" + AppLovinPrivacySettings.hasUserConsent(mediation.getMActivity()), "", "", "", "", "", "");
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logException(e);
        }

        if (!isUpdate) {
            checkAndInitAdUnits();
        }


    }

    /**
     * Adds six entries to `msgInfo`. Each value is a JSON object serialized to a string, not a
     * nested object; for example `pcbInfo` becomes the text `{"initPCB":true,"pcbRuntimes":...}`.
     * An exception stops the remaining entries from being added, but the partly filled `msgInfo`
     * is still returned.
     */
    @Override
    public JSONObject getSessionData(JSONObject msgInfo) {
        try {
            JSONObject maxPCBObj = new JSONObject();
            maxPCBObj.put("initPCB", AdsGameSpecific.getIsPriceCeilingBannerFeatureEnabled());
            maxPCBObj.put("pcbRuntimes", AdsGameSpecific.loadAdmonMaxPCBRuntime());
            msgInfo.put("pcbInfo", maxPCBObj.toString());

            JSONObject maxDTObj = new JSONObject();
            maxDTObj.put("initDT", AdsGameSpecific.getIsDTBuildFeatureEnabled());
            maxDTObj.put("dtRuntimes", AdsGameSpecific.loadAdmonMaxDTBuildRuntime());
            msgInfo.put("dtInfo", maxDTObj.toString());

            JSONObject maxECObj = new JSONObject();
            maxECObj.put("initEC", AdsGameSpecific.getIsEarlyCohortFeatureEnabled());
            maxECObj.put("ecRuntimes", AdsGameSpecific.loadAdmonMaxECRuntime());
            msgInfo.put("ecInfo", maxECObj.toString());

            JSONObject maxPCFITObj = new JSONObject();
            maxPCFITObj.put("initPCFIT", AdsGameSpecific.getIsPriceCeilingInterstitialFeatureEnabled());
            maxPCFITObj.put("pcfitRuntimes", AdsGameSpecific.loadAdmonMaxPCFITRuntime());
            msgInfo.put("pcfitInfo", maxPCFITObj.toString());

            JSONObject historicInfo = new JSONObject();
            historicInfo.put("initHistoric", AdsGameSpecific.getIsHistoricalClientDataFeatureEnabled());
            msgInfo.put("historicClientInfo", historicInfo.toString());

            JSONObject itidiInfo = new JSONObject();
            itidiInfo.put("initITIDI", AdsGameSpecific.getIsItImpsDauImprovementFeatureEnabled());
            itidiInfo.put("itidiRuntimes", AdsGameSpecific.loadAdmonItImpsDauImprovementRuntime());
            msgInfo.put("itidiInfo", itidiInfo.toString());

        } catch (Exception e) {
            Analytics.logException(e);
        }
        return msgInfo;
    }

    @Override
    public boolean checkIfConsentChecked() {
        return consentChecked;
    }


    /**
     * Expects a JSON object that maps placement names to ad unit IDs. It loops over the placements
     * this provider already knows, not over the JSON keys, so unknown keys are ignored. A missing
     * key, an empty string or the literal text "null" keeps the old ID. For example,
     * `{"BANNER":"abc","VIDEO_1":"null"}` changes only BANNER. If parsing fails, it logs and
     * stops; units updated before the failure keep their new IDs.
     */
    @Override
    public void updateAdUnits(String adUnits) {
        Log.d("wordsearchtrip", "mediation log: max: updateAdUnits: " + adUnits);

        // "{}" is treated as no update and skips JSON parsing entirely.
        if (adUnits == null || adUnits.equals("{}")) {
            return;
        }

        try {
            JSONObject adUnitsObj = new JSONObject(adUnits);
            HashMap<String, AdUnit> adUnitsByName = getAdUnitsByName();
            for (String name : adUnitsByName.keySet()) {
                AdUnit adUnit = adUnitsByName.get(name);
                String adUnitId = "";
                if (adUnitsObj.has(name)) {
                    adUnitId = adUnitsObj.getString(name);
                }

                if (adUnit == null || adUnitId.equals("null") || adUnitId.equals("")) {
                    continue;
                }
                adUnit.setAdUnitId(adUnitId);
                Log.i("wordsearchtrip", "mediation max log: updated ad unit: " + adUnit.getName() + " " + adUnit.getAdUnitId());

                // The new ID is pushed into the handler that owns the unit's format so that
                // handler can react to it. Type codes other than 1, 2 and 3 only get the ID set on
                // the `AdUnit` object.
                switch (adUnit.getMediationAdType()) {
                    case 1:
                        MaxMediationInterstitials.maxITObj.updateAdUnit(adUnit);
                        break;
                    case 2:
                        MaxMediationBanners.maxBNObj.updateAdUnit(adUnit);
                        break;
                    case 3:
                        MaxMediationRewardedVideos.maxRVObj.updateAdUnit(adUnit);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("wordsearchtrip", "mediation log: " + "max: updateAdUnits - Unable to parse as json - " + adUnits);
        }
    }

    /**
     * Same matching rules as `updateAdUnits`, but only banner units are considered. The one
     * `cpmCeil` value is stored against each newly assigned banner ID, keyed by that ID rather
     * than by placement name.
     */
    @Override
    public void updateBannerAdUnitWithCPMCeil(String bannerAdUnit, String cpmCeil) {
        Log.d("wordsearchtrip", "mediation log: max: updateBannerAdUnitWithCPMCeil: " + bannerAdUnit);

        if (bannerAdUnit == null || bannerAdUnit.equals("{}")) {
            return;
        }

        try {
            JSONObject adUnitObj = new JSONObject(bannerAdUnit);
            HashMap<String, AdUnit> adUnitsByName = MaxMediationBanners.maxBNObj.getAdUnitsMap();
            for (String name : adUnitsByName.keySet()) {
                AdUnit adUnit = adUnitsByName.get(name);
                String adUnitId = "";
                if (adUnitObj.has(name)) {
                    adUnitId = adUnitObj.getString(name);
                }

                if (adUnit == null || adUnitId.equals("null") || adUnitId.equals("")) {
                    continue;
                }
                adUnit.setAdUnitId(adUnitId);
                Log.d("wordsearchtrip", "mediation max log: updateBannerAdUnit: " + adUnit.getName() + " " + adUnit.getAdUnitId());
                if (adUnit.getMediationAdType() == 2) {
                    MaxMediationBanners.maxBNObj.updateAdUnit(adUnit);
                    MaxMediationBanners.maxBNObj.setPriceCeilingCPM(adUnitId, cpmCeil);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("wordsearchtrip", "mediation max log: updateBannerAdUnit - Unable to parse as json - " + bannerAdUnit);
        }
    }

    /**
     * May be reached from the SDK callback, from either consent method or from the controller. It
     * proceeds only when Dart ad units are computed, the SDK is ready, consent is checked or the
     * privacy policy status allows it, and init has not already run. The latch is set before any
     * work so re-entrant calls return early. APS init runs on the calling thread; the three format
     * inits are posted to the UI thread in the order banners, interstitials, rewarded.
     */
    @Override
    public void checkAndInitAdUnits() {
        Log.d("wordsearchtrip", "mediation log: max: checkAndInitAdUnits " + mediation.isDartUnitsComputed() + " " + maxInitComplete + " " + consentChecked);

        if (!(mediation.isDartUnitsComputed() && maxInitComplete && (consentChecked || AdsGameSpecific.getGamePrivacyPolicyStatus()) && !adUnitsInitDone)) { //if any of these four condition doesn't work, return.
            return;
        }
        adUnitsInitDone = true;
        apsNetworkInit();

        mediation.getMActivity().runOnUiThread(() -> {
            MaxMediationBanners.maxBNObj.init();
            MaxMediationInterstitials.maxITObj.init();
            MaxMediationRewardedVideos.maxRVObj.init();
        });
    }

    /**
     * Also requires session data from Dart. It is called both here and at the end of
     * `updateSessionDataReceivedFromDart`, so APS starts on whichever of the two calls finds all
     * three conditions true.
     */
    public void apsNetworkInit() {
        if (mediation.getIsSessionDataReceived() && mediation.isDartUnitsComputed() && maxInitComplete){
            maxMediationAPS.init(mediation.getMActivity());
        }
    }

    /**
     * Searches rewarded, then interstitial, then banner, and returns the first match. It returns
     * null when no handler knows the ID.
     */
    @Override
    public AdUnit getAdUnitForAdUnitId(String adUnitId) {
        AdUnit adUnit = MaxMediationRewardedVideos.maxRVObj.getAdUnitForAdUnitId(adUnitId);

        if (adUnit == null) {
            adUnit = MaxMediationInterstitials.maxITObj.getAdUnitForAdUnitId(adUnitId);
            if (adUnit == null) {
                adUnit = MaxMediationBanners.maxBNObj.getAdUnitForAdUnitId(adUnitId);
            }
        }

        return adUnit;
    }

    /**
     * Builds a fresh merged map on each call. `putAll` order is rewarded, interstitial, banner, so
     * on a duplicate placement name the banner unit wins, which is the reverse of the precedence
     * used by `getAdUnitForAdUnitId`.
     */
    @Override
    public AdUnit getAdUnitForPlacementName(String placementName) {
        HashMap<String, AdUnit> adUnits = new HashMap<>();
        adUnits.putAll(MaxMediationRewardedVideos.maxRVObj.getAdUnitsMap());
        adUnits.putAll(MaxMediationInterstitials.maxITObj.getAdUnitsMap());
        adUnits.putAll(MaxMediationBanners.maxBNObj.getAdUnitsMap());
        return adUnits.get(placementName);
    }

    /**
     * An unknown placement or an unrecognized type code gives false. A known banner placement
     * always counts as available. A rewarded placement also counts as available when the promo ads
     * can be shown, even if MAX has nothing loaded.
     */
    @Override
    public boolean isPlacementAvailable(String placementName) {
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if (adUnit == null) {
            return false;
        }
        boolean adUnitAvailable = false;
        switch (adUnit.getMediationAdType()) {
            case 1:
                adUnitAvailable = MaxMediationInterstitials.maxITObj.isPlacementAvailable(placementName);
                break;
            case 2:
                adUnitAvailable = true;
                break;
            case 3:
                adUnitAvailable = MaxMediationRewardedVideos.maxRVObj.isPlacementAvailable(placementName) || PSXpromoAds.canShowPSXpromoAds();
                break;
        }
        return adUnitAvailable;
    }

    /**
     * For example, "VIDEO_1:VIDEO_2" checks VIDEO_1 and then VIDEO_2, stopping at the first true.
     * If none is available, it still returns true when promo ads can show and
     * `checkIfOnlyRewardedVideosReq` accepts the list.
     */
    @Override
    public boolean isAnyPlacementAvailable(String colonSeparatedPlacementNames) {
        String[] placementNames = colonSeparatedPlacementNames.split(":");
        for (String placementName: placementNames) {
            if (isPlacementAvailable(placementName)) {
                return true;
            }
        }

        return PSXpromoAds.canShowPSXpromoAds() && PSXpromoAds.checkIfOnlyRewardedVideosReq(placementNames);
    }

    /**
     * Placements are tried in array order. One that reports available but fails to show falls
     * through to the next, and the promo fallback is tried only after every placement has failed.
     */
    @Override
    public boolean showAnyPlacementAvailable(String[] placementNames, String screen, String puzzleInfo,
                                             boolean rvCachingEnabled, boolean itCachingEnabled) {
        for (String placementName: placementNames) {
            if (isPlacementAvailable(placementName) && showPlacement(placementName, screen, puzzleInfo, rvCachingEnabled, itCachingEnabled)) {
                return true;
            }
        }

        //fall back to promo ads when only rewarded videos were requested and none could be shown
        if (PSXpromoAds.canShowPSXpromoAds() && PSXpromoAds.checkIfOnlyRewardedVideosReq(placementNames)) {
            PSXpromoAds.showPlacement();
            return true;
        }

        return false; //false is returned to indicate ad didn't play
    }

    /**
     * Returns whether the format handler reports that it displayed the ad. The caching flags only
     * mark how a successful show should be classified later in `onAdRevenuePaid`; they never
     * change which handler shows the ad.
     */
    @Override
    public boolean showPlacement(String placementName, String screen, String puzzleInfo,
                                 boolean rvCachingEnabled, boolean itCachingEnabled) {
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if (adUnit == null) {
            return false;
        }

        boolean adShown = false;
        switch (adUnit.getMediationAdType()) {
            case 1:
                adShown =  MaxMediationInterstitials.maxITObj.showPlacement(placementName, screen, puzzleInfo);

                //marking the interstitial as shown in place of a rewarded video when rv caching is enabled
                if (rvCachingEnabled && adShown && placementName.equals("INTERSTITIAL")) {
                    MaxMediationInterstitials.maxITObj.setIsInterstitialShownAsRewardedVideo(true);
                }

                //marking the rv backfill as shown as an interstitial when it caching is enabled
                else if (itCachingEnabled && adShown && placementName.equals("RV_BACKFILL")) {
                    MaxMediationInterstitials.maxITObj.setIsRvBackFillShownAsIT(true);
                }
                break;
            case 2:
                // Banner units with `psAdType` 4 are skipped here, in `hidePlacement` and in both
                // load methods, so this returns false for them.
                if (adUnit.getPsAdType() == 4) {
                    break;
                }

                adShown = MaxMediationBanners.maxBNObj.showPlacement(screen, puzzleInfo);
                break;
            case 3:
                adShown = MaxMediationRewardedVideos.maxRVObj.showPlacement(placementName, screen, puzzleInfo);

                //marking the rv as shown as an interstitial when only it caching is enabled
                if (adShown && itCachingEnabled && !rvCachingEnabled) {
                    MaxMediationRewardedVideos.maxRVObj.setIsRVShownAsIT(true);
                }
                break;
        }

        return adShown;
    }

    /**
     * An unknown placement also clears the banner's show flag before returning false. Only banner
     * units can actually be hidden; interstitial and rewarded placements always return false.
     */
    @Override
    public boolean hidePlacement(String placementName, String screen, String puzzleInfo) {
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if (adUnit == null) {
            MaxMediationBanners.maxBNObj.setShouldShowPlacement(false);
            return false;
        }

        boolean adHidden = false;
        switch (adUnit.getMediationAdType()) {
            case 1:
                break;
            case 2:
                if (adUnit.getPsAdType() == 4) {
                    break;
                }

                adHidden = MaxMediationBanners.maxBNObj.hidePlacement(screen, puzzleInfo);
                break;
            case 3:
                break;
        }

        return adHidden;
    }

    /**
     * The stored CPM is multiplied by 1000 and printed with two decimals using the US locale. For
     * example, `getCpm` 0.0025 with a load time of 1800 gives the genus "2.50@1800". The family
     * joins availability, cooldown and online state, for example "available@false@true".
     */
    @Override
    public void sendITAvailableTracking(String placementName, String puzzleType, boolean userInCoolDown) {
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if (adUnit == null) {
            return;
        }

        double cpm = adUnit.getCpm() * 1000;
        long timeSinceReq = adUnit.getAdTimeToLoad();
        String trackGenus = String.format(Locale.US, "%.2f", cpm) + "@" + timeSinceReq;

        String trackFamily = isPlacementAvailable(placementName) ? "available" : "not_available";
        trackFamily += (userInCoolDown ? "@true" : "@false");
        trackFamily += "@" + PSUtil.isOnline();

        Track.trackCounter("ad_tracking_max", adUnit.getTrackP(), "puzzle_clear", puzzleType, trackFamily, trackGenus, adUnit.getAdUnitId(), "", "");
    }

    /**
     * Sends to the "debug" counter instead of "ad_tracking_max"; the field layout is otherwise the
     * same as the two-argument tracking overload.
     */
    @Override
    public void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String trackClass) {

        if (adUnit == null) {
            Log.i("wordsearchtrip", "mediation log: " + "max BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        Track.trackCounter("debug", adUnit.getTrackP(), trackClass, mediation.getScreen(),  "" + PSUtil.isOnline(), adUnit.getTrackG(), adUnit.getAdUnitId(), "", "");
    }

    /**
     * Family is the online flag and genus is the unit's `getTrackG`. The current screen is read
     * from the controller at the time of the call.
     */
    @Override
    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String trackClass) {

        if (adUnit == null) {
            Log.i("wordsearchtrip", "mediation log: " + "max: BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        Track.trackCounter("ad_tracking_max", adUnit.getTrackP(), trackClass, mediation.getScreen(),  "" + PSUtil.isOnline(), adUnit.getTrackG(), adUnit.getAdUnitId(), "", "");
    }


    /**
     * Same as the two-argument form but with the caller's family and genus.
     * `addBannerToFlutterView` uses it with family "" and genus "request".
     */
    @Override
    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String trackClass, String trackFamily, String trackGenus) {

        if (adUnit == null) {
            Log.i("wordsearchtrip", "mediation log: " + "max: BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        Track.trackCounter("ad_tracking_max", adUnit.getTrackP(), trackClass, mediation.getScreen(), trackFamily, trackGenus, adUnit.getAdUnitId(), "", "");
    }


    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String trackClass, String trackFamily, String trackGenus, String trackSpecies) {

        if (adUnit == null) {
            Log.i("wordsearchtrip", "mediation log: " + "max: BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        Track.trackCounter("ad_tracking_max", adUnit.getTrackP(), trackClass, mediation.getScreen(), trackFamily, trackGenus, trackSpecies, "", "");
    }

    /**
     * Asks the matching handler for bids and returns its result. Banner `getBids` takes no
     * `psAdType`. Type 2 with `psAdType` 4, or any other type code, returns false without a
     * request.
     */
    @Override
    public boolean loadMediationAdType(int mediationAdType, int psAdType) {
        boolean res = false;
        switch (mediationAdType)  {
            case 1:
                res = MaxMediationInterstitials.maxITObj.getBids(psAdType);
                break;
            case 2:
                if (psAdType == 4) {
                    break;
                }
                res = MaxMediationBanners.maxBNObj.getBids();
                break;
            case 3:
                res = MaxMediationRewardedVideos.maxRVObj.getBids(psAdType);
                break;
        }
        return res;
    }

    /**
     * Only interstitial and rewarded handlers track playback; banners and unknown codes always
     * report false.
     */
    @Override
    public boolean isPlacementPlaying(int mediationAdType) {
        boolean res = false;
        switch (mediationAdType)  {
            case 1:
                res = MaxMediationInterstitials.maxITObj.getIsPlacementPlaying();
                break;
            case 3:
                res = MaxMediationRewardedVideos.maxRVObj.getIsPlacementPlaying();
                break;
        }
        return res;
    }

    /**
     * Unknown placements are ignored. Banners load through the handler's single `load` call, which
     * does not take the unit.
     */
    @Override
    public void loadAdForPlacement(String placementName) {
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if (adUnit == null) {
            return;
        }

        switch (adUnit.getMediationAdType()) {
            case 1:
                MaxMediationInterstitials.maxITObj.loadAdForPlacement(adUnit);
                break;
            case 2:
                if (adUnit.getPsAdType() == 4) {
                    break;
                }
                MaxMediationBanners.maxBNObj.load();
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.loadAdForPlacement(adUnit);
                break;
        }
    }

    /**
     * Splits on ":" and loads each name in order; unknown names are skipped by
     * `loadAdForPlacement`.
     */
    @Override
    public void loadAdForPlacements(String colonSeparatedPlacementNames) {
        String[] placementNames = colonSeparatedPlacementNames.split(":");
        for (String placementName: placementNames) {
            loadAdForPlacement(placementName);
        }
    }

    /**
     * Only the interstitial handler keeps a retry count; every other code does nothing.
     */
    @Override
    public void resetRetryCount(int mediationAdType) {
        switch (mediationAdType)  {
            case 1:
                MaxMediationInterstitials.maxITObj.resetRetryCount();
                break;
        }
    }

    @Override
    public boolean getShouldAdjustTrackRevenue() {
        return shouldAdjustTrackRevenue;
    }

    @Override
    public void setShouldAdjustTrackRevenue(boolean value) {
        shouldAdjustTrackRevenue = value;
    }

    @Override
    public void setShouldShowFlutterBanner(boolean flutterBanner) {
        MaxMediationBanners.maxBNObj.setShouldShowFlutterBanner(flutterBanner);
    }

    @Override
    public boolean getShouldShowFlutterBanner() {
        return MaxMediationBanners.maxBNObj.getShouldShowFlutterBanner();
    }

    /**
     * The three variant arguments must be present, because they are unboxed into `int` fields. The
     * banner ceiling is applied only when both banner arguments are present. The interstitial
     * ceiling needs ad unit, ceiling and floor, and then receives the whole call. APS init is
     * tried last, since session data has now arrived.
     */
    @Override
    public void updateSessionDataReceivedFromDart(MethodCall call) {
        bannerVariant = call.argument("bannerVariant");
        interstitialVariant = call.argument("interstitialVariant");
        videoVariant = call.argument("videoVariant");

        Log.d("wordsearchtrip", "mediation log: max: updateSessionDataReceivedFromDart: " + bannerVariant + " " + interstitialVariant + " " + videoVariant);

        String bannerAdUnit =  call.argument("bannerAdUnit");
        String bannerCPMCeil =  call.argument("bannerCPMCeil");
        if (bannerAdUnit != null && bannerCPMCeil != null) {
            setBannerPriceCeilingCPM(bannerAdUnit, bannerCPMCeil);
        }

        String interstitialAdUnit = call.argument("interstitialAdUnit");
        String interstitialCPMCeil = call.argument("interstitialCPMCeil");
        String interstitialCPMFloor = call.argument("interstitialCPMFloor");
        if (interstitialAdUnit != null && interstitialCPMCeil != null && interstitialCPMFloor != null) {
            setInterstitialPriceCeilingCPM(call);
        }

        apsNetworkInit();
    }

    @Override
    public void setInterstitialPriceCeilingCPM(MethodCall call) {
        MaxMediationInterstitials.maxITObj.setInterstitialPriceCeilingCPM(call);
    }

    @Override
    public void setTimeForNextInterstitial(String timeInSeconds) {
        MaxMediationInterstitials.maxITObj.setTimeForNextInterstitial(timeInSeconds);
    }

    /**
     * Left empty: this provider takes no CPM bucket data from Dart.
     */
    @Override
    public void updateCPMBucketReceivedFromDart(MethodCall call) { }

    @Override
    public void setBannerPriceCeilingCPM(String adUnit, String cpmCeil) {
        MaxMediationBanners.maxBNObj.setPriceCeilingCPM(adUnit, cpmCeil);
    }

    @Override
    public void newCPMCeilAfterBannerImpressionReceived(String cpmCeil) {
        MaxMediationBanners.maxBNObj.newCPMCeilAfterBannerImpressionReceived(cpmCeil);
    }

    /**
     * Static accessors for the variants stored by `updateSessionDataReceivedFromDart`; each is 0
     * until that call runs.
     */
    public static int getMaxBannerVariant() {
        return bannerVariant;
    }

    public static int getMaxInterstitialVariant() {
        return interstitialVariant;
    }

    public static int getMaxVideoVariant() {
        return videoVariant;
    }


    /**
     * Same merge order as `getAdUnitForPlacementName`, so banner entries override same-named
     * rewarded or interstitial entries. It is used by `updateAdUnits` to find every known
     * placement.
     */
    public HashMap<String, AdUnit> getAdUnitsByName() {
        HashMap<String, AdUnit> adUnitsByName = new HashMap<>();

        adUnitsByName.putAll(MaxMediationRewardedVideos.maxRVObj.getAdUnitsMap());
        adUnitsByName.putAll(MaxMediationInterstitials.maxITObj.getAdUnitsMap());
        adUnitsByName.putAll(MaxMediationBanners.maxBNObj.getAdUnitsMap());

        return adUnitsByName;
    }

    /**
     * Overwrites the SDK user identifier unconditionally; `checkAndSetUid` is the path that first
     * checks for an existing one.
     */
    @Override
    public void setMediationUid(String uid) {
        AppLovinSdk.getInstance( mediation.getMActivity() ).setUserIdentifier(uid);
    }


    /**
     * Builds a new adaptive banner view for the "BANNER" unit on each call and adds it to the
     * activity's content root; without that unit it returns early. The adaptive height is in dp
     * and is converted to pixels for the layout parameters. Gravity works because the content
     * container is a `FrameLayout`. The unit ID is neither rewarded nor interstitial, so its
     * callbacks classify as banner.
     */
    @Override
    public void addBannerToFlutterView(final Activity activity) {
        HashMap<String, AdUnit> adUnitsMap = MaxMediationBanners.maxBNObj.getAdUnitsMap();
        String placementName = "BANNER";
        AdUnit adUnit = adUnitsMap.get(placementName);
        if (adUnit == null) {
            return;
        }

        final MaxAdView flutterBannerView = new MaxAdView(adUnit.getAdUnitId(), activity);
        GameSpecific.setFlutterBannerBackgroundColor(flutterBannerView);

        flutterBannerView.setExtraParameter("adaptive_banner", "true");

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx( activity, heightDp );

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, heightPx);
        if (AdsGameSpecific.getIsBannerAtTop()) {
            layoutParams.gravity = Gravity.TOP;
        } else {
            layoutParams.gravity = Gravity.BOTTOM;
        }
        flutterBannerView.setLayoutParams(layoutParams);

        ViewGroup rootView = activity.findViewById(android.R.id.content);
        rootView.addView(flutterBannerView);

        flutterBannerView.setRevenueListener(maxMediationProvider);
        flutterBannerView.setListener(maxMediationProvider);

        // The request is tracked before `loadAd` so a load counter always has a preceding request
        // counter.
        sendAdTrackingWithAdUnitId(adUnit, "", "", "request");

        flutterBannerView.loadAd();
    }


    /**
     * Keeps any identifier the SDK already has and only sets `getUid()` when there is none or it
     * is empty. It runs before `initializeSdk` in `initMax`.
     */
    private void checkAndSetUid() {
        final String existingUserIdentifier = AppLovinSdk.getInstance(mediation.getMActivity()).getUserIdentifier();
        if (existingUserIdentifier == null || existingUserIdentifier.equals("")) {
            setMediationUid(getUid());
        }
    }

    /**
     * `adUnit` is used only for the null check and `getTrackP`; the other fields are passed
     * through as given to the "ad_tracking_creative" counter.
     */
    public void sendAdTrackingCreative(AdUnit adUnit, String trackClass, String trackO, String trackFamily, String trackGenus, String trackS) {
        if (adUnit == null) {
            Log.i("wordsearchtrip", "mediation log: " + "max: BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        Track.trackCounter("ad_tracking_creative", adUnit.getTrackP(), trackClass, trackO, trackFamily, trackGenus, trackS, "", "");
    }

    /**
     * Rewarded IDs are checked first, then interstitial IDs. Any other ID, including an unknown
     * one, is treated as a banner, so every callback for an unrecognized ID reaches the banner
     * handler.
     */
    private int getMediationAdTypeForAdUnitId(String adUnitId) {
        if (MaxMediationRewardedVideos.maxRVObj.isRewardedVideoAdUnit(adUnitId)) {
            return 3;
        } else if (MaxMediationInterstitials.maxITObj.isInterstitialAdUnit(adUnitId)) {
            return 1;
        } else { //anything else is treated as a banner
            return 2;
        }
    }

    /**
     * Resolves the unit by the ad's placement name and treats `psAdType` 3 as played as rewarded.
     * An unknown placement gives false.
     */
    private boolean isPlacementPlayedAsPSRewarded(MaxAd maxAd) {
        AdUnit adUnit = getAdUnitForPlacementName(maxAd.getPlacement());
        if (adUnit != null) {
            return adUnit.getPsAdType() == 3;
        }

        return false;
    }

    private void fireViewCPMCachingTracking(MaxAd maxAd) {
        String trackF = "INTERSTITIAL" + "@" + "VIDEO_1" + "@" + "VIDEO_2" + "@" + "RV_BACKFILL";

        String placementName = maxAd.getPlacement();
        double revenue = maxAd.getRevenue();
        double cpmIT = ((placementName.equals("INTERSTITIAL") ? revenue : mediation.getAdUnitForPlacementName("INTERSTITIAL").getCpm()) * 1000);
        double cpmRV1 = ((placementName.equals("VIDEO_1") ? revenue : mediation.getAdUnitForPlacementName("VIDEO_1").getCpm()) * 1000);
        double cpmRV2 = ((placementName.equals("VIDEO_2") ? revenue : mediation.getAdUnitForPlacementName("VIDEO_2").getCpm()) * 1000);
        double cpmRVB = ((placementName.equals("RV_BACKFILL") ? revenue : mediation.getAdUnitForPlacementName("RV_BACKFILL").getCpm()) * 1000);

        String trackG = String.format(Locale.US, "%.2f", cpmIT) + "@" + String.format(Locale.US, "%.2f", cpmRV1) + "@"
                + String.format(Locale.US, "%.2f", cpmRV2) + "@" + String.format(Locale.US, "%.2f", cpmRVB);
        // Species joins ad unit ID, network placement and waterfall name with "@".
        String trackS = maxAd.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@" + maxAd.getWaterfall().getName();
        Track.trackCounter("ad_tracking_max", placementName, "view_caching_cpm", mediation.getScreen(), trackF, trackG, trackS, "", "");
    }

    /**
     * Prefers the encrypted CPM string for the counter. Only when it is empty is the plain revenue
     * used and `revenueReceived` set, and only that path notifies Dart. For example, with an empty
     * encrypted value and revenue 0.0012, `trackS` is "0.0012" and Dart is told. Any exception
     * after the null check stops the remaining steps and is only printed.
     */
    @Override
    public void onAdRevenuePaid(final MaxAd maxAd) {
        String encryptedCpm = "";

        try {
            if (maxAd != null) {
                encryptedCpm = maxAd.getAdValue("encrypted_cpm", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            boolean revenueReceived = false;
            String trackS = "";
            if (!encryptedCpm.equals("")) {
                trackS = encryptedCpm;
            } else if (maxAd != null) {
                revenueReceived = true;
                trackS = maxAd.getRevenue() + "";
            }

            // trackS is computed before this check, so a null ad still passes through the lines
            // above without dereferencing it.
            if (maxAd == null){
                return;
            }

            // Family is "<network>.<screen>". The ".w2e" and ".inter" suffixes are checked
            // independently, so both can be appended.
            String trackFamily = maxAd.getNetworkName() + "." + mediation.getScreen();

            if (maxAd.getPlacement() != null && MaxMediationInterstitials.maxITObj.ilrdRvCaching(maxAd)) {
                trackFamily += ".w2e";
            }
            if (maxAd.getPlacement() != null && (MaxMediationInterstitials.maxITObj.ilrdItCaching(maxAd) || MaxMediationRewardedVideos.maxRVObj.ilrdItCaching(maxAd))) {
                trackFamily += ".inter";
            }

            Track.trackCounter("max_ilrd", maxAd.getNetworkPlacement(), maxAd.getPlacement(), maxAd.getAdUnitId(),
                    trackFamily, maxAd.getAdReviewCreativeId(), trackS, "", "");

            // Interstitial caching counts if the ad was the INTERSTITIAL placement or a rewarded
            // ad shown as an interstitial. Rewarded caching counts if the placement is a
            // rewarded-type unit or an interstitial was shown as a rewarded video. Banners never
            // fire the caching CPM counter.
            boolean isPlacementPlayedUnderITCaching = mediation.isITCachingEnabledForUser() &&
                    (maxAd.getPlacement().equals("INTERSTITIAL") || MaxMediationRewardedVideos.maxRVObj.getIsRvShownAsIT());
            boolean isPlacementPlayedUnderRVCaching = mediation.isRvCachingEnabledForUser() &&
                    (isPlacementPlayedAsPSRewarded(maxAd) || MaxMediationInterstitials.maxITObj.isInterstitialShownAsRewardedVideo());
            if (!maxAd.getPlacement().equals("BANNER") && (isPlacementPlayedUnderITCaching || isPlacementPlayedUnderRVCaching)) {
                fireViewCPMCachingTracking(maxAd);
            }

            //getting ad revenue value string in decimal form
            Formatter fm = new Formatter();
            fm.format("%.12f", maxAd.getRevenue());
            String rev = fm.toString();
            fm.close();

            AdsGameSpecific.calculateAndStoreAdRevenueOnClientForMax(maxAd.getNetworkPlacement(),
                    maxAd.getPlacement(), maxAd.getAdUnitId(), maxAd.getNetworkName() + "." + mediation.getScreen(), rev, maxAd.getFormat().getLabel());


            // Only these five placement names are forwarded to Dart as `onImpressionReceived`; any
            // other placement is dropped here. A failure while filling `msgInfo` is logged, and
            // the partial message is still sent.
            if (revenueReceived) {
                try {
                    String placementType = maxAd.getPlacement();

                    if (placementType != null) {
                        JSONObject jObj = new JSONObject();
                        jObj.put("placementType", placementType);
                        Log.d("wordsearchtrip", "mediation log: max: " + maxAd.getRevenue());
                        jObj.put("revenue", maxAd.getRevenue());
                        switch (placementType) {
                            case "BANNER":
                            case "VIDEO_1":
                            case "VIDEO_2":
                            case "INTERSTITIAL":
                            case "RV_BACKFILL":
                                JSONObject msgInfo = this.getBaseParamsForDartCall("onImpressionReceived", null);
                                try {
                                    msgInfo.put("impressionInfo", jObj.toString());
                                    msgInfo.put("mediationType", AdsGameSpecific.getAdMediationType());
                                } catch (Exception e) {
                                    Analytics.logException(e);
                                }
                                FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
                                break;
                        }

                    }

                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            // The Firebase event carries the plain revenue as a string even when the counter used
            // the encrypted value; currency and precision are sent empty.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mediation.getMActivity());
            Bundle params = new Bundle();
            params.putString("adunit_id", maxAd.getAdUnitId());
            params.putString("adunit_name", maxAd.getPlacement());
            params.putString("publisher_revenue", "" + maxAd.getRevenue());
            params.putString("currency", "");
            params.putString("network_name", maxAd.getNetworkName());
            params.putString("precision", "");
            firebaseAnalytics.logEvent("ad_impression_shown", params);

            Log.d("wordsearchtrip", "mediation log: max: " + "impression data received: " + maxAd.getNetworkName() + " - " + maxAd.getAdUnitId() + " - " + maxAd.getAdReviewCreativeId() + " - " + maxAd.getRevenue() + " - " + maxAd.getNetworkPlacement() + " - " + maxAd.getPlacement() + " - " + mediation.getScreen());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expand and collapse are forwarded only to banner and rewarded handlers; an interstitial ID
     * matches neither case and is ignored.
     */
    @Override
    public void onAdExpanded(MaxAd maxAd) {
        Log.d("wordsearchtrip", "mediation log: max: onAdExpanded " + maxAd.getPlacement());

        switch (getMediationAdTypeForAdUnitId(maxAd.getAdUnitId())) {
            case 2:
                MaxMediationBanners.maxBNObj.onAdExpanded(maxAd);
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onAdExpanded(maxAd);
                break;
        }
    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {
        Log.d("wordsearchtrip", "mediation log: max: onAdCollapsed " + maxAd.getPlacement());
        switch (getMediationAdTypeForAdUnitId(maxAd.getAdUnitId())) {
            case 2:
                MaxMediationBanners.maxBNObj.onAdCollapsed(maxAd);
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onAdCollapsed(maxAd);
                break;
        }
    }

    /**
     * As with every `MaxAd` callback here, the handler is chosen from the ad unit ID via
     * `getMediationAdTypeForAdUnitId`, not from the placement name.
     */
    @Override
    public void onAdLoaded(MaxAd maxAd) {
        Log.d("wordsearchtrip", "mediation log: max: onAdLoaded " + maxAd.getPlacement() + " " + maxAd.getNetworkName());
        switch (getMediationAdTypeForAdUnitId(maxAd.getAdUnitId())) {
            case 1:
                MaxMediationInterstitials.maxITObj.onAdLoaded(maxAd);
                break;
            case 2:
                MaxMediationBanners.maxBNObj.onLoaded(maxAd);
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onAdLoaded(maxAd);
                break;
        }
    }

    /**
     * Banners get no display or hide handling here, so only full-screen formats react to these two
     * callbacks.
     */
    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        Log.d("wordsearchtrip", "mediation log: max: onAdDisplayed " + maxAd.getPlacement() + " " + maxAd.getNetworkName());
        switch (getMediationAdTypeForAdUnitId(maxAd.getAdUnitId())) {
            case 1:
                MaxMediationInterstitials.maxITObj.onAdDisplayed(maxAd);
                break;
            case 2:
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onAdDisplayed(maxAd);
                break;
        }
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        Log.d("wordsearchtrip", "mediation log: max: onAdHidden " + maxAd.getPlacement());
        switch (getMediationAdTypeForAdUnitId(maxAd.getAdUnitId())) {
            case 1:
                MaxMediationInterstitials.maxITObj.onAdHidden(maxAd);
                break;
            case 2:
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onAdHidden(maxAd);
                break;
        }
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        Log.d("wordsearchtrip", "mediation log: max: onAdClicked " + maxAd.getPlacement());
        switch (getMediationAdTypeForAdUnitId(maxAd.getAdUnitId())) {
            case 1:
                MaxMediationInterstitials.maxITObj.onAdClicked(maxAd);
                break;
            case 2:
                MaxMediationBanners.maxBNObj.onAdClicked(maxAd);
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onAdClicked(maxAd);
                break;
        }
    }

    /**
     * This callback carries only the ad unit ID, so it is classified directly; an unknown ID goes
     * to the banner handler.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        Log.d("wordsearchtrip", "mediation log: max: onAdLoadFailed " + adUnitId + ", " + maxError.getMessage());
        switch (getMediationAdTypeForAdUnitId(adUnitId)) {
            case 1:
                MaxMediationInterstitials.maxITObj.onAdLoadFailed(adUnitId, maxError);
                break;
            case 2:
                MaxMediationBanners.maxBNObj.onAdLoadFailed(adUnitId, maxError);
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onAdLoadFailed(adUnitId, maxError);
                break;
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        Log.d("wordsearchtrip", "mediation log: max: onAdDisplayFailed " + maxAd.getPlacement());
        switch (getMediationAdTypeForAdUnitId(maxAd.getAdUnitId())) {
            case 1:
                MaxMediationInterstitials.maxITObj.onAdDisplayFailed(maxAd, maxError);
                break;
            case 2:
                MaxMediationBanners.maxBNObj.onAdDisplayFailed(maxAd, maxError);
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onAdDisplayFailed(maxAd, maxError);
                break;
        }
    }

    /**
     * These three callbacks go straight to the rewarded handler without classifying the ad unit
     * ID.
     */
    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {
        Log.d("wordsearchtrip", "mediation log: max: onRewardedVideoStarted " + maxAd.getPlacement());
        MaxMediationRewardedVideos.maxRVObj.onRewardedVideoStarted(maxAd);
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {
        Log.d("wordsearchtrip", "mediation log: max: onRewardedVideoCompleted " + maxAd.getPlacement());
        MaxMediationRewardedVideos.maxRVObj.onRewardedVideoCompleted(maxAd);
    }

    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        Log.d("wordsearchtrip", "mediation log: max: onUserRewarded " + maxAd.getPlacement());
        MaxMediationRewardedVideos.maxRVObj.onUserRewarded(maxAd, maxReward);
    }

    /**
     * The creative ID parameter is only logged. The counter uses the ad's `getAdReviewCreativeId`
     * as class, the network name as `trackO`, the network placement as family,
     * "onCreativeIdGenerated" as genus and the revenue as species.
     */
    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd maxAd) {
        Log.i("wordsearchtrip", "mediation log: max: onCreativeIdGenerated " + creativeId);
        sendAdTrackingCreative(getAdUnitForAdUnitId(maxAd.getAdUnitId()), maxAd.getAdReviewCreativeId(),
                maxAd.getNetworkName(),
                maxAd.getNetworkPlacement(), "onCreativeIdGenerated", "" + maxAd.getRevenue());
    }

    /**
     * Lifecycle hooks are empty: this provider takes no action on activity lifecycle changes or
     * back presses.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Opens the SDK's built-in mediation debugger for the controller's current activity.
     */
    @Override
    public void showMediationDebugger() {
        AppLovinSdk.getInstance(mediation.getMActivity()).showMediationDebugger();
    }
}
