/*
 * Decides whether a cross-promotion can stand in for an ad request, and asks Dart to play it. A
 * promotion is possible only once XPromoUtil has a listed game that is not installed.
 */
package in.mellavo.common;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.pspn.XPromoUtil;

import org.json.JSONObject;

/**
 * Cross-promotion fallback for rewarded requests: the promo of one of the maker's games that is not
 * installed, played by Dart.
 */
public class PSXpromoAds {
    public static boolean canShowPSXpromoAds() {
        return XPromoUtil.getGameToPromote() != null;
    }

    /**
     * True when every name is a rewarded placement.
     */
    public static boolean checkIfOnlyRewardedVideosReq(String[] placementNames) {
        // An empty array passes, and the loop stops at the first name whose index is -1.
        for (String placementName : placementNames) {
            if (AdsGameSpecific.getIndexForPlacementName(Mediation.mediation.getAdUnitForPlacementName(placementName)) == -1) {
                return false;
            }
        }
        return true;
    }

    public static void showPlacement() {
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route", "mediation");
            msgInfo.put("action", "flutterNativeCall");
            msgInfo.put("method", "showXpromoAd");
            // The game is looked up again here, so Dart gets whichever listed game is first
            // uninstalled at send time.
            msgInfo.put("game", XPromoUtil.getGameToPromote());
        } catch (Exception e) {
            Analytics.logException(e);
        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false, true);
    }
}
