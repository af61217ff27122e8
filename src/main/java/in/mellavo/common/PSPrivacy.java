/*
 * Sends data-privacy requests to the Flutter module on the "data_privacy" route and passes privacy
 * state returned by Dart on to the game. Each outgoing method builds a route plus action JSON,
 * adding the player's refId and gid for the login check, and sends it even if building failed.
 */
package in.mellavo.common;

import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

public class PSPrivacy {
    private static final String FLUTTER_ROUTE_NAME = "data_privacy";

    public static void triggerCancelDeleteRequestOnDart() {
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route", FLUTTER_ROUTE_NAME);
            msgInfo.put("action", "sendCancelDeletionRequest");
        } catch (Exception e) {}
        // The catch is empty, so the message is sent with whatever keys were set before any
        // failure.
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    public static void triggerStatusUpdateForDataPrivacyRequestsOnDart() {
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route", FLUTTER_ROUTE_NAME);
            msgInfo.put("action", "updateDataRequestStatus");
        } catch (Exception e) {}
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    public static void checkAndCancelDeleteRequestOnLogin(String refId, String gid) {
        // asks dart to check and send a cancel deletion request for the logged in player
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route", FLUTTER_ROUTE_NAME);
            msgInfo.put("action", "checkAndSendCancelDeletionRequestOnLogin");
            msgInfo.put("refId", refId);
            msgInfo.put("gid", gid);
        } catch (Exception e) {}
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    public static void sendDataPrivacyStatesToGame(String privacyData) {
        Log.d("wordsearchtrip", "Flutter call back to native:" + privacyData);
        // Dart's privacy data is passed to the game as the raw string, without parsing here.
        GameSpecific.updateUserPrivacyDataFromDart(privacyData);
    }


}
