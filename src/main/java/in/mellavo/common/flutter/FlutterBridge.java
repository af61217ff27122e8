/*
 * Owns the single MethodChannel between the native layer and Dart and carries calls in both
 * directions. setActivity builds the channel on the engine's messenger, installs the handler that
 * routes incoming calls through handleDartCall and its route helpers, and marks the channel up,
 * which replays any critical messages queued before then. Outgoing messages go through
 * sendDataToFlutterModule, which drops or queues them while the channel is down and otherwise
 * invokes fromNative on the UI thread. The channel, the activity, the ready flag and the pending
 * list are static state shared by every caller in the process.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.PSPNGameSpecific;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;
import in.mellavo.common.FacebookWrapper;
import in.mellavo.common.Friends;
import in.mellavo.common.PSMiniGames;
import in.mellavo.common.PSNotifPermAndroid;
import in.mellavo.common.PSPrivacy;
import in.mellavo.common.PSRuntime;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The one method channel between native and Dart. Dart calls native with the route as the
 * channel method and the action in argument "a"; native sends Dart JSON messages that carry their
 * own route, on the UI thread.
 */
public class FlutterBridge {
    /**
     * This must match the channel name Dart opens, or neither direction connects.
     */
    public static final String CHANNEL_NAME = "in.mellavo/native";
    public static final String METHOD_TO_DART = "fromNative";

    private static Activity activity = null;
    private static MethodChannel channel = null;
    private static boolean channelsInitialized = false;
    private static boolean flutterBannerPositionTop = false;
    /** Critical messages sent while the channel is not up; they go out once it is. */
    private static final List<String> pendingMessages = new ArrayList<>();

    public static void setActivity(Activity act, FlutterEngine engine) {
        activity = act;
        channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME);
        // Whatever handleDartCall returns, including null for an unhandled call, goes to Dart as a
        // success. Any exception becomes native_error with the exception text.
        channel.setMethodCallHandler((call, result) -> {
            try {
                result.success(handleDartCall(call));
            } catch (Exception e) {
                Analytics.logException(e);
                result.error("native_error", e.toString(), null);
            }
        });
        // This runs last, so the replayed pending messages go out on the channel just created.
        setChannelsInitialized(true);
    }

    public static boolean isChannelsInitialized() {
        return channelsInitialized;
    }

    public static void setChannelsInitialized(boolean initialized) {
        channelsInitialized = initialized;
        // Setting false only stops sending and leaves queued messages waiting. Setting true before
        // setActivity sends nothing, because channel is still null.
        if (initialized && channel != null) {
            // The list is copied and emptied first, so the loop runs over a snapshot and each
            // queued message is sent once. Replayed messages go without a callback, whatever
            // isWaitForCB was when they were queued.
            List<String> pending = new ArrayList<>(pendingMessages);
            pendingMessages.clear();
            for (String message : pending) {
                sendDataToFlutterModule(message, false, true);
            }
        }
    }

    public static void setFlutterBannerPositionTop(boolean isTop) {
        flutterBannerPositionTop = isTop;
    }

    public static boolean isFlutterBannerPositionTop() {
        return flutterBannerPositionTop;
    }

    public static boolean sendDataToFlutterModule(String message, boolean isWaitForCB) {
        // Not critical, so the message is lost if the channel is down.
        return sendDataToFlutterModule(message, isWaitForCB, false, false);
    }

    public static boolean sendDataToFlutterModule(String message, boolean isWaitForCB, boolean isCritical) {
        return sendDataToFlutterModule(message, isWaitForCB, isCritical, false);
    }

    /**
     * Returns whether the message went to Dart now. While the channel is not up, a critical message
     * is kept for later and any other is dropped. With isWaitForCB, Dart's answer is logged. Off the
     * UI thread, or when postToUiThread is set, the message is posted to the UI thread.
     */
    public static boolean sendDataToFlutterModule(final String message, final boolean isWaitForCB, boolean isCritical, boolean postToUiThread) {
        // Example: a critical message sent before setActivity is queued and the call returns
        // false; the message goes out when setActivity runs.
        if (!channelsInitialized || channel == null) {
            if (isCritical) pendingMessages.add(message);
            Log.d("wordsearchtrip", "flutter: channel not up, " + (isCritical ? "kept: " : "dropped: ") + message);
            return false;
        }
        // Captured so that a posted send uses the channel current at queue time, even if
        // setActivity replaces it in the meantime.
        final MethodChannel target = channel;
        Runnable send = () -> target.invokeMethod(METHOD_TO_DART, message, !isWaitForCB ? null : new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                Log.d("wordsearchtrip", "flutter: answer " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                Log.d("wordsearchtrip", "flutter: error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                Log.d("wordsearchtrip", "flutter: not implemented " + message);
            }
        });
        // Flutter channels must be used from the platform thread. From a background thread the
        // send is posted, and true then means queued on the looper, not delivered.
        if (postToUiThread || Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(send);
        } else {
            send.run();
        }
        return true;
    }

    /**
     * Routes a Dart call by its channel method. Returns what the handler answers, or null for a
     * route or action that nothing handles.
     */
    static Object handleDartCall(MethodCall call) throws Exception {
        // Argument a is null when Dart sends none. In the facebook and pspn routes a null action
        // makes the switch throw, and the channel handler reports that as native_error.
        String action = call.argument("a");
        Log.d("wordsearchtrip", "flutter: dart call " + call.method + " " + action);
        switch (call.method) {
            case "native":
                // processResponse is answered here and never reaches GameSpecific.handleDartCall.
                if ("processResponse".equals(action)) {
                    GameSpecific.processResponse((String) call.argument("response"));
                    // Handled actions answer with the string "true", not a boolean.
                    return "true";
                }
                return GameSpecific.handleDartCall(call);
            case "facebook":
                return handleFacebookCall(call, action);
            // The five mini-game routes share one handler, which gets the whole call, method
            // included.
            case PSMiniGames.WORD_SEARCH:
            case PSMiniGames.LETTER_RUSH:
            case PSMiniGames.BOGGLE:
            case PSMiniGames.LETTER_HUNT:
            case PSMiniGames.PSCONTENT:
                return PSMiniGames.handleDartCall(call);
            case "notifPermission":
                return PSNotifPermAndroid.handleDartCall(call);
            case "mediation":
                return Mediation.handleDartCall(call);
            case "data_privacy":
                PSPrivacy.sendDataPrivacyStatesToGame((String) call.argument("data"));
                return "true";
            case "pspn":
                return handlePspnCall(call, action);
            case "runtime":
                return PSRuntime.getRawRuntimeString((String) call.argument("key"));
        }
        return null;
    }

    private static Object handleFacebookCall(MethodCall call, String action) throws Exception {
        switch (action) {
            case "appRequests":
                FacebookWrapper.appRequests(new JSONObject(call.arguments.toString()).toString());
                return "true";
            case "shareLink":
                FacebookWrapper.shareLink((String) call.argument("link"));
                return "true";
            case "sharePhotoOnFb":
                FacebookWrapper.sharePhotoOnFb();
                return "true";
            case "shareVideo":
                FacebookWrapper.shareVideo();
                return "true";
            case "getPlayingFriends":
                FacebookWrapper.getPlayingFriends();
                return "true";
            case "onApi":
                FacebookWrapper.onApi((String) call.argument("path"), (String) call.argument("method"),
                        (String) call.argument("params"), (Integer) call.argument("apiId"));
                return "true";
            case "attemptFriendsUpdate":
                Friends.attemptUpdate();
                return "true";
            case "downloadTopKInvitableFriends":
                Friends.downloadTopKInvitableFriends((Integer) call.argument("k"));
                return "true";
        }
        // Actions not listed here fall through to FacebookWrapper.handleDartCall, which gets the
        // full call.
        return FacebookWrapper.handleDartCall(call);
    }

    private static Object handlePspnCall(MethodCall call, String action) {
        switch (action) {
            case "gettingSharedData":
                PSPNGameSpecific.gettingSharedData((String) call.argument("pkgs"), (String) call.argument("gameId"));
                return "true";
            case "shareDataBetweenGames":
                PSPNGameSpecific.shareDataBetweenGames((String) call.argument("allGamesData"), (String) call.argument("progress"));
                return "true";
            case "saveNotifData":
                PSPNGameSpecific.saveNotifData((Integer) call.argument("type"), (Boolean) call.argument("isRefreshed"), (Boolean) call.argument("isScheduled"));
                return "true";
            case "sendXpromoNotifTracking":
                PSPNGameSpecific.sendXpromoNotifTracking((String) call.argument("gameReceived"), (String) call.argument("gameShown"),
                        (Integer) call.argument("decision"), (Integer) call.argument("errorCode"));
                return "true";
            case "areAnyOfTheAppsAvailable":
                return PSPNGameSpecific.areAnyOfTheAppsAvailable((String) call.argument("apps"));
            case "saveFileAs":
                Object data = call.argument("data");
                // A byte array is stored as it is. Anything else is stored as the bytes of its
                // string form in the platform charset, so null data writes "null".
                PSPNGameSpecific.saveFileAs((String) call.argument("fileName"), data instanceof byte[] ? (byte[]) data : String.valueOf(data).getBytes());
                return "true";
        }
        // An unknown pspn action answers null, which reaches Dart as a success with no value.
        return null;
    }
}
