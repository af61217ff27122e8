/*
 * Sends events to three places: counters to Dart through Track, events to Firebase Analytics, and
 * events to Adjust. Firebase calls need a context, which comes from init or else from
 * Track.context. Messages to Dart go through FlutterBridge, so whether one survives while the
 * channel is not up depends on whether it is sent as critical.
 */
package in.mellavo.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.mellavo.Constants;
import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

/**
 * Events become counters for Dart (and Firebase events), Adjust events go to Adjust with the
 * tokens from Constants.
 */
public class Analytics {
    private static Context context = null;

    public static void init(Context c) {
        context = c;
    }

    private static Context getContext() {
        return context != null ? context : Track.context;
    }

    /**
     * The counter is the non-critical kind, so an exception logged before the channel is up
     * reaches only the device log.
     */
    public static void logException(Exception e) {
        Log.w("wordsearchtrip", "exception: " + e, e);
        Track.trackCounter("exception", "native", "" + e, "", "", "", "", "1", "");
    }

    /**
     * Dart gets all nine fields as a critical counter. Firebase gets only p, c and g, with g
     * stored under the name family. If Firebase fails, the failure is logged here and the Dart
     * counter still stands.
     */
    public static void logEvent(String k, String p, String c, String o, String f, String g, String s, String v, String e) {
        Track.trackCounterImmediate(k, p, c, o, f, g, s, v, e);
        try {
            Bundle params = new Bundle();
            params.putString("phylum", p);
            params.putString("class", c);
            params.putString("family", g);
            FirebaseAnalytics.getInstance(getContext()).logEvent(k, params);
        } catch (Exception ex) {
            Log.w("wordsearchtrip", "firebase: event not logged " + ex);
        }
    }

    public static void sendReport(String message) {
        Log.i("wordsearchtrip", "report: " + message);
    }

    public static void invite(String type, String to, int count) {
        Track.trackCounter("invite", type, to, "", "", "", "", "" + count, "");
    }

    public static void install(String installerId, String source, String medium, String term, String content, String campaign) {
        // installerId fills the kingdom slot and the five campaign values fill the next five
        // slots, with a value of 1.
        Track.trackCounterImmediate(installerId, source, medium, term, content, campaign, "", "1", "");
    }

    public static void installEvent(String refId, String syncId) {
        AdjustEvent event = new AdjustEvent(Constants.ADJUST_CUSTOM_INSTALL_TOKEN);
        event.addCallbackParameter("refid", refId);
        event.addCallbackParameter("syncId", syncId);
        Adjust.trackEvent(event);
    }

    public static void triggerAdjustEvent(String refId, String eventToken, String duration) {
        AdjustEvent event = new AdjustEvent(eventToken);
        // A null refId or duration becomes an empty string, so the callback always carries both
        // keys.
        event.addCallbackParameter("refid", refId == null ? "" : refId);
        event.addCallbackParameter("duration", duration == null ? "" : duration);
        Adjust.trackEvent(event);
    }

    /**
     * The id reaches Dart once Firebase answers.
     */
    public static void fetchFirebaseAppInstanceId() {
        // Only success is handled, so if Firebase fails Dart never hears of the id. The message is
        // critical, so an id that arrives before the channel is up waits for it.
        FirebaseAnalytics.getInstance(getContext()).getAppInstanceId().addOnSuccessListener(id -> {
            JSONObject msgInfo = new JSONObject();
            try {
                msgInfo.put("route", "native");
                msgInfo.put("action", "firebaseAppInstanceId");
                msgInfo.put("id", id);
            } catch (Exception e) {
            }
            FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false, true);
        });
    }
}
