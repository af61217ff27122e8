/*
 * Declares what a mediation provider must supply: consent handling, session data shared with Dart,
 * the set of AdUnits, showing, hiding and loading placements, ad tracking, banner and interstitial
 * price settings, and the activity lifecycle. Placements are addressed by name. Ad units are
 * looked up by network id or by placement name, and both lookups give AdUnit objects that carry
 * the counters and timestamps. Several methods take a MethodCall straight from the Dart channel
 * and read its arguments themselves.
 */
package in.mellavo.admon.src.model;

import android.app.Activity;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

/**
 * What an ad mediation provider offers to the controller (Mediation) and to Dart. Mediation ad
 * types: 1 interstitial, 2 banner, 3 rewarded video.
 */
public interface MediationInterface {

    void init();

    // privacy
    void grantConsent(boolean isUpdate);

    void revokeConsent(boolean isUpdate);

    boolean checkIfConsentChecked();

    // session and ad units
    JSONObject getSessionData(JSONObject msgInfo);

    void updateSessionDataReceivedFromDart(MethodCall call);

    void updateAdUnits(String adUnits);

    void updateBannerAdUnitWithCPMCeil(String bannerAdUnit, String cpmCeil);

    void checkAndInitAdUnits();

    AdUnit getAdUnitForAdUnitId(String adUnitId);

    /**
     * PSXpromoAds passes this result straight to AdsGameSpecific.getIndexForPlacementName, so it
     * decides whether a placement counts as rewarded there.
     */
    AdUnit getAdUnitForPlacementName(String placementName);

    // placements
    boolean isPlacementAvailable(String placementName);

    boolean isAnyPlacementAvailable(String colonSeparatedPlacementNames);

    boolean showAnyPlacementAvailable(String[] placementNames, String screen, String puzzleInfo,
                                      boolean rvCachingEnabled, boolean itCachingEnabled);

    boolean showPlacement(String placementName, String screen, String puzzleInfo,
                          boolean rvCachingEnabled, boolean itCachingEnabled);

    boolean hidePlacement(String placementName, String screen, String puzzleInfo);

    /**
     * Both codes are passed because one mediation type can serve another count type, as an
     * interstitial unit does for a rewarded backfill.
     */
    boolean loadMediationAdType(int mediationAdType, int psAdType);

    boolean isPlacementPlaying(int mediationAdType);

    void loadAdForPlacement(String placementName);

    void loadAdForPlacements(String colonSeparatedPlacementNames);

    void resetRetryCount(int mediationAdType);

    // tracking
    void sendITAvailableTracking(String placementName, String puzzleType, boolean userInCoolDown);

    void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String trackClass);

    void sendAdTrackingWithAdUnitId(AdUnit adUnit, String trackClass);

    void sendAdTrackingWithAdUnitId(AdUnit adUnit, String trackClass, String trackFamily, String trackGenus);

    boolean getShouldAdjustTrackRevenue();

    void setShouldAdjustTrackRevenue(boolean value);

    // banner
    void setShouldShowFlutterBanner(boolean flutterBanner);

    boolean getShouldShowFlutterBanner();

    void addBannerToFlutterView(Activity activity);

    void setBannerPriceCeilingCPM(String adUnit, String cpmCeil);

    void newCPMCeilAfterBannerImpressionReceived(String cpmCeil);

    // interstitial
    void setInterstitialPriceCeilingCPM(MethodCall call);

    void setTimeForNextInterstitial(String timeInSeconds);

    void updateCPMBucketReceivedFromDart(MethodCall call);

    void setMediationUid(String uid);

    void showMediationDebugger();

    // activity lifecycle
    void onCreate();

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();
}
