/*
 * Central ads controller: start stores the activity on the static mediation object, picks the
 * provider for the mediation type and initializes it, and handleDartCall then routes each Dart
 * action to that provider, converting its arguments and results. The same static object keeps
 * state that Dart calls set and providers read, such as screen, puzzle info and the caching and
 * session flags. Providers subclass this class and reach the game through its callback methods,
 * which forward to AdsGameSpecific and GameSpecific. start must run before handleDartCall, which
 * otherwise drops every call.
 */
package in.mellavo.admon.src.controller;

import android.app.Activity;
import android.util.Log;

import in.mellavo.AdsGameSpecific;
import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.admon.src.admonNetwork.max.MaxMediationProvider;
import in.mellavo.admon.src.model.AdUnit;
import in.mellavo.admon.src.model.MediationInterface;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import io.flutter.plugin.common.MethodCall;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The ads controller. Its static instance `mediation` holds the state shared by every provider
 * class (activity, current screen, Dart flags) and the chosen provider; Dart's "mediation" route
 * arrives in handleDartCall. Providers extend this class for the callbacks to the game below.
 */
public class Mediation {

    /**
     * Compared with the mediationType passed to start; only this value selects a provider.
     */
    public static final String AD_MEDIATION_MAX = "max";

    /**
     * The single shared controller; provider classes reach it through this field, so its instance
     * fields act as global state.
     */
    public static Mediation mediation = new Mediation();

    private Activity mActivity;
    private String screen = "";
    private String puzzleInfo = "";
    /**
     * Set by the updateAdUnits and dartUnitsComputed actions and never cleared.
     */
    private boolean dartUnitsComputed = false;
    private boolean sessionDataReceived = false;
    /**
     * Both caching flags change only when the session-data call carries the matching key; a
     * missing key keeps the previous value.
     */
    private boolean itCachingEnabledForUser = false;
    private boolean rvCachingEnabledForUser = false;
    private MediationInterface provider;

    /**
     * Picks the provider for the mediation type and starts it. An unknown type leaves ads off.
     */
    public static void start(Activity activity, String mediationType) {
        // The activity is stored before the type is checked, so it is kept even when the type is
        // unknown and no provider is set.
        mediation.setMActivity(activity);
        switch (mediationType) {
            case AD_MEDIATION_MAX:
                mediation.provider = MaxMediationProvider.maxMediationProvider;
                break;
            default:
                Log.i("wordsearchtrip", "mediation log: unknown mediation type " + mediationType);
                Track.trackCounter("ad_tracking", "mediation_start", "unknown", mediationType, "", "", "", "", "");
                return;
        }
        Track.trackCounter("ad_tracking", "mediation_start", mediationType, "", "", "", "", "", "");
        // init runs only once provider is assigned; calling start again runs init again on the
        // same provider.
        mediation.provider.init();
    }

    /**
     * Dart's calls on the "mediation" route; the action is argument "a". Returns the result as a
     * Boolean or String, "true" for actions without one, and null for an unknown action, before
     * start() or on an exception.
     */
    public static Object handleDartCall(MethodCall call) {
        String action = call.argument("a");
        MediationInterface p = mediation.provider;
        Log.i("wordsearchtrip", "mediation log: handle Dart Call - action: " + action);
        // A null provider means start() has not chosen one, so every action returns null.
        if (action == null || p == null) {
            Log.i("wordsearchtrip", "mediation log: Dart call dropped, action or provider missing: " + action);
            return null;
        }

        try {
            switch (action) {
                case "grantConsent":
                    p.grantConsent(getBoolean(call, "isUpdate"));
                    return "true";
                case "revokeConsent":
                    p.revokeConsent(getBoolean(call, "isUpdate"));
                    return "true";
                case "updateAdUnits":
                    // The flag is set before checkAndInitAdUnits, so that call already sees
                    // dartUnitsComputed as true.
                    p.updateAdUnits(call.argument("adUnits"));
                    mediation.dartUnitsComputed = true;
                    p.checkAndInitAdUnits();
                    return "true";
                case "dartUnitsComputed":
                    mediation.dartUnitsComputed = true;
                    p.checkAndInitAdUnits();
                    return "true";
                case "updateBannerAdUnitWithCPMCeil":
                    p.updateBannerAdUnitWithCPMCeil(call.argument("bannerAdUnit"), call.argument("cpmCeil"));
                    return "true";
                case "updateSessionDataReceivedFromDart":
                    mediation.sessionDataReceived = true;
                    // hasArgument tells an absent key from false: only a present key changes the
                    // flag, and a present non-Boolean value sets it to false.
                    if (call.hasArgument("itCaching")) {
                        mediation.itCachingEnabledForUser = getBoolean(call, "itCaching");
                    }
                    if (call.hasArgument("rvCaching")) {
                        mediation.rvCachingEnabledForUser = getBoolean(call, "rvCaching");
                    }
                    // The flags here are updated before the provider receives the same call.
                    p.updateSessionDataReceivedFromDart(call);
                    return "true";
                case "updateCPMBucketReceivedFromDart":
                    p.updateCPMBucketReceivedFromDart(call);
                    return "true";
                case "getSessionData":
                    // The provider's JSON is returned as a string, built on the base message for
                    // getSessionData.
                    return p.getSessionData(mediation.getBaseParamsForDartCall("getSessionData", null)).toString();
                case "isPlacementAvailable":
                    // Actions like this return the provider's Boolean to Dart, unlike the "true"
                    // string of the others.
                    return p.isPlacementAvailable(call.argument("placement"));
                case "isAnyPlacementAvailable":
                    return p.isAnyPlacementAvailable(call.argument("placements"));
                case "showPlacement":
                    return p.showPlacement(call.argument("placement"), call.argument("screen"), call.argument("puzzleInfo"),
                            getBoolean(call, "rvCaching"), getBoolean(call, "itCaching"));
                case "showAnyPlacementAvailable":
                    // The list is colon-separated: "A:B" becomes [A, B] in that order.
                    String placements = call.argument("placements");
                    return p.showAnyPlacementAvailable(placements.split(":"), call.argument("screen"), call.argument("puzzleInfo"),
                            getBoolean(call, "rvCaching"), getBoolean(call, "itCaching"));
                case "hidePlacement":
                    return p.hidePlacement(call.argument("placement"), call.argument("screen"), call.argument("puzzleInfo"));
                case "loadAdForPlacement":
                    p.loadAdForPlacement(call.argument("placement"));
                    return "true";
                case "loadAdForPlacements":
                    p.loadAdForPlacements(call.argument("placements"));
                    return "true";
                case "loadMediationAdType":
                    // getInt unboxes the argument; a missing key throws and the catch below
                    // returns null.
                    return p.loadMediationAdType(getInt(call, "mediationAdType"), getInt(call, "psAdType"));
                case "isPlacementPlaying":
                    return p.isPlacementPlaying(getInt(call, "mediationAdType"));
                case "resetRetryCount":
                    p.resetRetryCount(getInt(call, "mediationAdType"));
                    return "true";
                case "setTimeForNextInterstitial":
                    p.setTimeForNextInterstitial(call.argument("time"));
                    return "true";
                case "setInterstitialPriceCeilingCPM":
                    p.setInterstitialPriceCeilingCPM(call);
                    return "true";
                case "setBannerPriceCeilingCPM":
                    p.setBannerPriceCeilingCPM(call.argument("adUnit"), call.argument("cpmCeil"));
                    return "true";
                case "newCPMCeilAfterBannerImpressionReceived":
                    p.newCPMCeilAfterBannerImpressionReceived(call.argument("cpmCeil"));
                    return "true";
                case "setShouldShowFlutterBanner":
                    p.setShouldShowFlutterBanner(getBoolean(call, "show"));
                    return "true";
                case "addBannerToFlutterView":
                    p.addBannerToFlutterView(mediation.getMActivity());
                    return "true";
                case "sendITAvailableTracking":
                    p.sendITAvailableTracking(call.argument("placement"), call.argument("puzzleType"), getBoolean(call, "userInCoolDown"));
                    return "true";
                case "showMediationDebugger":
                    p.showMediationDebugger();
                    return "true";
                case "mediationDartConfigLoaded":
                    AdsGameSpecific.mediationDartConfigLoaded();
                    return "true";
                default:
                    Log.i("wordsearchtrip", "mediation log: unknown Dart action: " + action);
                    return null;
            }
        } catch (Exception e) {
            // Any exception, including one from a missing argument, ends in null, the same result
            // as an unknown action.
            Log.i("wordsearchtrip", "mediation log: exception in Dart action " + action + ": " + e.getMessage());
            Analytics.logException(e);
            return null;
        }
    }

    private static boolean getBoolean(MethodCall call, String key) {
        // Only an actual Boolean true gives true; a missing key, null or any other type gives
        // false.
        return Boolean.TRUE.equals(call.argument(key));
    }

    private static int getInt(MethodCall call, String key) {
        // Reading through Number accepts both Integer and Long, either of which the Flutter codec
        // may deliver for a whole number.
        Number n = call.argument(key);
        return n.intValue();
    }

    public Activity getMActivity() {
        return mActivity;
    }

    public void setMActivity(Activity activity) {
        mActivity = activity;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        // Null becomes ""; setPuzzleInfo below keeps null as given.
        this.screen = screen == null ? "" : screen;
    }

    public String getPuzzleInfo() {
        return puzzleInfo;
    }

    public void setPuzzleInfo(String puzzleInfo) {
        this.puzzleInfo = puzzleInfo;
    }

    public boolean isDartUnitsComputed() {
        return dartUnitsComputed;
    }

    public boolean getIsSessionDataReceived() {
        return sessionDataReceived;
    }

    public boolean isITCachingEnabledForUser() {
        return itCachingEnabledForUser;
    }

    public boolean isRvCachingEnabledForUser() {
        return rvCachingEnabledForUser;
    }

    public MediationInterface getProvider() {
        return provider;
    }

    /**
     * Reaches the provider, which overrides this; null before start().
     */
    public AdUnit getAdUnitForPlacementName(String placementName) {
        // Goes through the static instance rather than this, so a provider subclass calling it
        // reaches the provider chosen in start.
        MediationInterface p = mediation.provider;
        return p == null ? null : p.getAdUnitForPlacementName(placementName);
    }

    // Callbacks from the providers to the game

    public void updatePlacementLoadStatus(boolean success, AdUnit adUnit) {
        // These forwarders are what provider subclasses call; each passes straight on to the game
        // classes.
        AdsGameSpecific.updatePlacementLoadStatus(success, adUnit);
    }

    public void updateForAdView(AdUnit adUnit) {
        // afterView always runs before afterImpression.
        AdsGameSpecific.afterView(adUnit);
        AdsGameSpecific.afterImpression(adUnit);
    }

    public void updateForAdClick(AdUnit adUnit) {
        AdsGameSpecific.afterClick(adUnit);
    }

    public void updateForAdViewFail(int psAdType) {
        // The interstitial provider passes 3 for RV_BACKFILL-type units and 1 otherwise.
        AdsGameSpecific.afterViewFail(psAdType);
    }

    public void updateCurrentConsentStatus(boolean consented) {
        // The game receives the negation of consented.
        GameSpecific.updateCurrentConsentStatusToGame(!consented);
    }

    /**
     * The player's id, "" when the game is not available.
     */
    public String getUid() {
        try {
            // An exception from Game.get() or getPsId is logged and yields "", the same as a null
            // id.
            String uid = Game.get().getPsId();
            return uid == null ? "" : uid;
        } catch (Exception e) {
            Analytics.logException(e);
            return "";
        }
    }

    /**
     * {"route":"mediation","action":"flutterNativeCall","method":method} plus the keys of params,
     * when given.
     */
    public JSONObject getBaseParamsForDartCall(String method, JSONObject params) {
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route", "mediation");
            msgInfo.put("action", "flutterNativeCall");
            msgInfo.put("method", method);
            if (params != null) {
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Keys of params are added after the three fixed ones, so a key named route,
                    // action or method replaces that value. Example: method getSessionData with
                    // params {"x":1} gives {route:mediation, action:flutterNativeCall,
                    // method:getSessionData, x:1}.
                    msgInfo.put(key, params.get(key));
                }
            }
        } catch (Exception e) {
            // A JSON exception midway still returns the object with whatever keys were put before
            // it.
            Analytics.logException(e);
        }
        return msgInfo;
    }
}
