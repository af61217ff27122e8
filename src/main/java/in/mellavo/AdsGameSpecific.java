/*
 * Registers the MAX rewarded, interstitial and banner ad units and then serves as the native end
 * of a channel to the Flutter module. Each event method builds a JSON object with route
 * "mediation", action "flutterNativeCall" and a method name, sometimes adding the unit's JSON or
 * name, and hands its string to FlutterBridge. initAdUnitMaps must run first, because it fills
 * VIDEO_MAP and adLoadForced and only then sends nativeInitDone. The rest is static state for
 * banner position and mediation type plus fixed answers to feature queries; two answers are read
 * at call time from Game and PSRuntime. Every message-building method catches its own exceptions,
 * so a failure prints a stack trace and sends nothing.
 */
package in.mellavo;

import android.util.Log;
import android.widget.FrameLayout;

import in.mellavo.admon.src.admonNetwork.max.model.MaxMediationBanners;
import in.mellavo.admon.src.admonNetwork.max.model.MaxMediationInterstitials;
import in.mellavo.admon.src.admonNetwork.max.model.MaxMediationRewardedVideos;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSRuntime;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AdsGameSpecific {

    /**
     * Read only through getIsBannerAtTop; since it is final and false, that getter always reports
     * the banner as not at the top.
     */
    private static final boolean BANNER_IS_AT_TOP = false;

    public static final String EXP_RENDER_RATE_INTERSTITIAL = "psciRenderRateInterstitials";
    public static final String RUNTIME_MAX_RV2 = "psciMaxRv2";

    public static final String POSITION_TOP = "TOP";
    public static final String POSITION_BOTTOM = "BOTTOM";

    /**
     * Maps rewarded unit names to an index and stays empty until initRewardedVideoMap runs, so
     * getIndexForPlacementName returns -1 for every unit before initialisation.
     */
    private static final HashMap<String,Integer> VIDEO_MAP = new HashMap<>();
    /**
     * Keyed by the same names given to the AdUnits in initAdUnitMaps; it is public and mutable, so
     * other code can flip entries, and initAdLoadedForced puts every one back to false.
     */
    public static HashMap<String, Boolean> adLoadForced = new HashMap<>();

    public static String previousBannerPos = POSITION_TOP;
    /**
     * shouldDisplayBannerAtBottom compares only this field, so starting at BOTTOM makes it return
     * true until something assigns another value.
     */
    public static String currentBannerPos = POSITION_BOTTOM;

    /**
     * Not final, so getAdMediationType returns whatever was last assigned, starting from
     * Mediation.AD_MEDIATION_MAX.
     */
    public static String mediationType = Mediation.AD_MEDIATION_MAX;

    /**
     * The four fixed units are registered before the RV2 check, so they exist even if that check
     * throws; RV_BACKFILL goes to the interstitial object, not the rewarded object whose map
     * checkRewardedPlacementsToLoadAd walks.
     */
    public static void initAdUnitMaps(){
        //max : defining all types of ad units needed
        //VIDEO_1
        MaxMediationRewardedVideos.maxRVObj.initAdUnit(new AdUnit(0,"VIDEO_1",3, Constants.APPLOVIN_MAX_VIDEO_1 ,"w2e", "max_1",3));
        //INTERSTITIAL
        MaxMediationInterstitials.maxITObj.initAdUnit(new AdUnit(1,"INTERSTITIAL",1, Constants.APPLOVIN_MAX_INTERSTITIAL ,"interstitial", "max_vi",1));
        //RV_BACKFILL
        MaxMediationInterstitials.maxITObj.initAdUnit(new AdUnit(2,"RV_BACKFILL",1,Constants.APPLOVIN_MAX_RV_BACKFILL,"w2e","max_rv_backfill", 3));
        //BANNER
        MaxMediationBanners.maxBNObj.initAdUnit(new AdUnit(3,"BANNER",2,Constants.APPLOVIN_MAX_BANNER, "banner", "max_banner",2));
        //init rv2
        try {
            // An exception from Game.get, load or shouldUseRV2 is caught below, so VIDEO_2 is
            // simply left out and initialisation carries on.
            Game game = Game.get();
            game.load();
            if (game.shouldUseRV2()) {
                MaxMediationRewardedVideos.maxRVObj.initAdUnit(new AdUnit(4, "VIDEO_2", 3, Constants.APPLOVIN_MAX_VIDEO_2, "w2e", "max_2", 3));
            }
        }catch (Exception e){
            Log.d(Constants.TAG,"mediation log: max: not using of RV2 due to exception");
        }
        // Both maps are filled before nativeInitDone, so any lookup made after that message finds
        // VIDEO_1 and VIDEO_2 indexed and all five flags present.
        initRewardedVideoMap();
        initAdLoadedForced();
        nativeInitDone();
    }

    public static boolean getIsBannerAtTop() {
        return BANNER_IS_AT_TOP;
    }

    /**
     * Only the method name is sent; the payload carries nothing about which unit earned the
     * reward.
     */
    public static void grantVideoReward() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("route", "mediation");
            jsonObject.put("action", "flutterNativeCall");
            jsonObject.put("method", "grantVideoReward");

            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void rewardedVideoClosed(String msg) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("route", "mediation");
            jsonObject.put("action", "flutterNativeCall");

            // "INTERSTITIAL" reports a dismissal and any other text, such as "VIDEO_1", reports
            // rewardedVideoClosed; a null msg throws here, is caught, and nothing is sent.
            if(msg.equals("INTERSTITIAL")){
                jsonObject.put("method", "interstitialAdDismiss");
            }
            else{
                jsonObject.put("method", "rewardedVideoClosed");
            }

            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void afterImpression(AdUnit adUnit) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("route", "mediation");
            jsonObject.put("action", "flutterNativeCall");
            jsonObject.put("method", "afterImpression");
            // Embeds the unit's full JSON form; a null adUnit throws at this call and the message
            // is dropped.
            jsonObject.put("adUnit", adUnit.getJSONObject());

            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void afterView(AdUnit adUnit) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("route", "mediation");
            jsonObject.put("action", "flutterNativeCall");
            jsonObject.put("method", "afterView");
            jsonObject.put("adUnit", adUnit.getJSONObject());

            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void afterViewFail(int psAdType) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("route", "mediation");
            jsonObject.put("action", "flutterNativeCall");

            // Only 1 selects the interstitial failure; any other value, 0 or 3 for example, is
            // reported as rewardedVideoViewFail.
            if(psAdType == 1){
                jsonObject.put("method", "interstitialAdViewFail");
            }
            else{
                jsonObject.put("method", "rewardedVideoViewFail");
            }
            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void afterClick(AdUnit adUnit) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("route", "mediation");
            jsonObject.put("action", "flutterNativeCall");
            jsonObject.put("method", "afterClick");
            jsonObject.put("adUnit", adUnit.getJSONObject());

            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updatePlacementLoadStatus(boolean success, AdUnit adUnit) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("route", "mediation");
            jsonObject.put("action", "flutterNativeCall");
            jsonObject.put("method", "updatePlacementLoadStatus");
            jsonObject.put("success", success);
            // Unlike the impression, view and click messages, this sends just the unit name and
            // the success flag, not the unit's JSON.
            jsonObject.put("adUnitName", adUnit.getName());

            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void nativeInitDone() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("route", "mediation");
            jsonObject.put("action", "flutterNativeCall");
            jsonObject.put("method", "nativeInitDone");

            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces the same payload as rewardedVideoClosed("INTERSTITIAL").
     */
    public static void interstitialAdDismiss() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("route", "mediation");
            jsonObject.put("action", "flutterNativeCall");
            jsonObject.put("method", "interstitialAdDismiss");

            FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static FrameLayout getFrameLayout() {
        // android.R.id.content is the root view of the activity's content area, where banner views
        // can be added.
        return GameSpecific.getActivity().findViewById(android.R.id.content);
    }

    public static int getIndexForPlacementName(AdUnit adUnit) {
        Log.d(Constants.TAG,"max log: getIndexForPlacementName: "+adUnit);
        // The log line runs before this check, so a null unit is logged as "null" and then -1 is
        // returned.
        if(adUnit == null){
            return -1;
        }
        String adName = adUnit.getName();
        // Example: "VIDEO_2" gives 1, while "INTERSTITIAL" or "BANNER" is not in the map and gives
        // -1.
        if(VIDEO_MAP.containsKey(adName)){
            Log.i(Constants.TAG, "max log: getIndexForPlacementName: - 1 - " + adName+" - "+VIDEO_MAP.get(adName));
            return VIDEO_MAP.get(adName);
        }
        else {
            return -1;
        }
    }

    public static void initRewardedVideoMap(){
        VIDEO_MAP.put("VIDEO_1",0);
        VIDEO_MAP.put("VIDEO_2",1);
    }

    //max
    public static void checkRewardedPlacementsToLoadAd(int psAdType) {
        // HashMap iteration order is undefined, so load requests go out in no fixed order.
        HashMap<String, AdUnit> adUnitsMap = MaxMediationRewardedVideos.maxRVObj.getAdUnitsMap();

        Iterator hmIterator = adUnitsMap.entrySet().iterator();

        while (hmIterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry) hmIterator.next();
            AdUnit adUnit = (AdUnit) mapElement.getValue();

            // psAdType 0 acts as a wildcard and loads every rewarded unit; any other value, say 3,
            // passes only units whose getPsAdType is 3 to checkAndLoad.
            if (psAdType == 0 || adUnit.getPsAdType() == psAdType) {
                MaxMediationRewardedVideos.maxRVObj.checkAndLoad(adUnit);
            }
        }
    }

    public static String getIsPayer() {
        return "0";
    }

    /**
     * The VIDEO_2 entry is created even when that unit was not registered, and put overwrites, so
     * calling this again resets every flag to false.
     */
    public static void initAdLoadedForced() {
        adLoadForced.put("VIDEO_1", false);
        adLoadForced.put("VIDEO_2", false);
        adLoadForced.put("INTERSTITIAL", false);
        adLoadForced.put("RV_BACKFILL", false);
        adLoadForced.put("BANNER", false);
    }

    public static String getAdMediationType(){
        return mediationType;
    }

    public static boolean getGamePrivacyPolicyStatus() {
        return true;
    }

    public static void cleanGarbageBeforeAdLoad() {
        // Runtime.gc only suggests a collection; the runtime may ignore it, and when it does run
        // it can pause the calling thread.
        Runtime.getRuntime().gc();
    }

    public static boolean isConsentInfoAvailable() {
        return true;
    }

    public static boolean shouldDisplayBannerAtBottom() {

        // Example: "TOP" gives false; the match is exact, so "bottom" in lower case also gives
        // false.
        if (currentBannerPos.equals(POSITION_BOTTOM)) {
            return true;
        }
        return false;
    }

    /**
     * Returns a boxed Boolean that is always false, so callers never see a position change
     * requested.
     */
    public static Boolean shouldChangeBannerPosition() {
        return false;
    }

    public static boolean shouldInitRewardedVideos() {
        return true;
    }

    public static boolean shouldInitInterstitials() {
        return true;
    }

    public static void mediationDartConfigLoaded() {
    }

    /**
     * These switches and the loadAdmon methods below return constants without consulting any
     * runtime configuration.
     */
    public static boolean getShouldAdjustTrackRevenue(){
        return false;
    }

    public static boolean getIsPriceCeilingBannerFeatureEnabled() {
        return false;
    }

    public static boolean getIsDTBuildFeatureEnabled() {
        return false;
    }

    public static boolean getIsEarlyCohortFeatureEnabled() { return false; }

    public static String loadAdmonMaxPCBRuntime() { return ""; }

    public static String loadAdmonMaxDTBuildRuntime() { return "";}

    public static String loadAdmonMaxECRuntime() { return "";}

    public static boolean getIsItImpsDauImprovementFeatureEnabled(){
        return false;
    }

    public static String loadAdmonItImpsDauImprovementRuntime(){
        return "";
    }

    public static boolean shouldEnableAPSTestMode(){
        try {
            Game game = Game.get();
            // True only when the environment string is exactly "staging"; a null environment
            // throws at equals, is logged, and gives false.
            return game.getGameEnv().equals("staging");
        }catch (Exception e){
            Analytics.logException(e);
            return false;
        }
    }

    public static boolean getIsPriceCeilingInterstitialFeatureEnabled() {
        return false;
    }

    public static String loadAdmonMaxPCFITRuntime() { return "";}

    public static boolean getIsHistoricalClientDataFeatureEnabled() {return false;}

    public static void calculateAndStoreAdRevenueOnClientForMax(String networkPlacement, String placement, String
            adUnitId, String adGroupName, String revenue, String adFormat) {
    }

    public static int getRuntimeAdmonRvCachingSwitch(){
        try {
            // The runtime string must be a plain decimal integer: "1" gives 1, while a missing
            // value or text such as "on" or " 1" throws NumberFormatException, which is logged and
            // yields 0.
            return Integer.parseInt(PSRuntime.getRawRuntimeString("rv1Switch"));
        }catch (Exception e){
            Analytics.logException(e);
            return 0;
        }
    }

    public static void checkAndGrantOdeeoConsent(boolean grantConsent) {
        return;
    }

    public static void handleActivityStateForOdeeo(boolean isResume) {
        return;
    }
}
