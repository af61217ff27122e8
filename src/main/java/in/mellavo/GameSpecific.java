/*
 * Adapts the shared native layer to this Flutter-based word game through static hooks: lifecycle
 * callbacks, notification and shortcut intents, local file storage, background downloads, consent
 * and permission callbacks, and calls arriving from Dart. setActivity must run first. It sets the
 * context for Controller, Game and Util, then loads the Game instance that onStop and
 * handleDartCall read. Most outgoing messages are JSON strings passed to
 * FlutterBridge.sendDataToFlutterModule. onStop and endAppPauseTimer share the static
 * appPauseTimer. onStop starts it, and onRestart or setCurrentActivity cancel it before it can
 * exit the process.
 */
package in.mellavo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.applovin.mediation.ads.MaxAdView;

import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.pspn.XPromoUtil;
import in.mellavo.wordtripsearch.MainActivity;
import in.mellavo.wordtripsearch.R;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSpecific {
    private static final String GOOGLE_OAUTH_CLIENT_ID = "";
    /**
     * Loaded in setActivity. It stays null if Game.get threw, and every reader checks for null
     * before using it.
     */
    private static Game game;
    private static Context context = null;
    private static MainActivity activity = null;
    /**
     * Non-null only between onStop starting the exit timer and endAppPauseTimer cancelling it.
     */
    private static Timer appPauseTimer = null;

    /**
     * The order of these calls matters. Game.setContext must come before Game.get, which throws
     * without a context. Game.init must come after Game.get, because it reads the isFirstLaunch
     * flag that get's load sets.
     */
    public static void setActivity(MainActivity act){
        context=act;
        activity = act;
        XPromoUtil.setActivity(activity);
        Controller.setContext(activity);
        Game.setContext(activity);
        Util.setContext(act);
        AlarmReceiver.setAppLive(true);
        // A failure is only logged. game then stays null, and later code treats the app as not
        // installed from a DT build.
        try{
            game = Game.get();
        }catch(Exception e){
            Log.d("wordsearchtrip", "game: exception while getting: "+e.getMessage());
        }

        Util.init();
        Game.init(activity);
    }

    public static MainActivity getActivity(){
        return activity;
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static void onCreate() {
    }

    /**
     * Requires the keys "s", "c", "a" and "d" with the expected types. The unused reads still
     * throw when a key is missing, and that exception goes to Analytics.logException. Only a
     * controller other than "track" is logged as unknown.
     */
    public static void processResponse(String response) {
        try {
            Log.i("wordsearchtrip", "Got response:" + response);

            JSONObject res = new JSONObject(response);
            res.getBoolean("s");
            String controller = res.getString("c");
            res.getString("a");
            res.getJSONObject("d");

            if(!controller.equals("track")) {
                Log.i("wordsearchtrip", "Unknown controller received from server:" + response);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static int getPushNotifLayout(boolean big) {
        return 0;
    }

    public static int getPushNotifImage(boolean normal) {
        return 0;
    }

    public static int getPushNotifIcon(){
        return R.mipmap.icon_notif;
    }

    public static String getPushNotifChannelName(){
        return null;
    }

    public static void saveUpdatedFirebaseToken(String token) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getGoogleSignInClient(){
        return GOOGLE_OAUTH_CLIENT_ID;
    }

    public static boolean initLocalStorage(Context c) {
        return false;
    }

    /**
     * Reads the file of that name in the files dir; null when there is none.
     */
    public static String loadFromLocalStorage(String key) {
        // Any read failure returns null, including a missing file, a permission error or a stream
        // error. The key is used directly as the file name inside the files directory.
        try (FileInputStream in = new FileInputStream(new File(PSUtil.getFilesDirPath(), key))) {
            return Util.convertStreamToString(in);
        } catch (Exception e) {
            Log.d("wordsearchtrip", "storage: nothing to load for " + key);
            return null;
        }
    }

    /**
     * Overwrites the file named by the key in the files directory with the UTF-8 bytes of data, so
     * loadFromLocalStorage with the same key returns this text. Any failure is logged and reported
     * as false.
     */
    public static boolean saveToLocalStorage(String key, String data) {
        try (FileOutputStream out = new FileOutputStream(new File(PSUtil.getFilesDirPath(), key))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Log.d("wordsearchtrip", "storage: could not save " + key);
            return false;
        }
    }

    /**
     * Both overloads forward data to Flutter with the same flags and always report true. The
     * result does not depend on whether delivery succeeded.
     */
    public static boolean sendCallBack(String controller, String data) {
        FlutterBridge.sendDataToFlutterModule(data, false, true);
        return true;
    }

    public static boolean sendCallBack(String data) {
        FlutterBridge.sendDataToFlutterModule(data, false, true);
        return true;
    }

    /**
     * url holds "url,file;url,file;...": each url is fetched in the background into that file in
     * the files dir.
     */
    public static void downloadFile(String path, String url, String controller, String action, String data){
        // The directory is resolved once on the calling thread, and every download thread reuses
        // it.
        final String filesDir = PSUtil.getFilesDirPath();
        // For example, "u1,a.json;u2,b.png" starts two threads that write a.json and b.png. There
        // is no ordering between them and no completion signal.
        for (String pair : url.split(";")) {
            final String[] urlAndFile = pair.split(",");
            // An entry without a comma, such as "u3", is skipped. Anything after a second comma is
            // ignored, so "u,f,x" downloads u into f.
            if (urlAndFile.length < 2) continue;
            // Each download runs on its own thread. An error is logged through Analytics, and the
            // file may be left partly written.
            new Thread(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(urlAndFile[0]).openConnection();
                    try (InputStream in = connection.getInputStream();
                         FileOutputStream out = new FileOutputStream(new File(filesDir, urlAndFile[1]))) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }).start();
        }
    }

    /**
     * Points Util at the stored context first, because the alarm setup needs one.
     */
    public static void setupDailyAlarm() {
        Util.setContext(context);
        Util.setupDailyAlarm();
    }

    public static boolean platformInitCompleted() {
        return FlutterBridge.isChannelsInitialized();
    }

    public static void onStart() {

    }

    /**
     * Asks the Flutter side to share its quest data before the app leaves the foreground. onResume
     * sends the matching request to fetch the shared data.
     */
    public static void onPause() {
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route",  "pspn");
            msgInfo.put("controller",  "quests");
            msgInfo.put("action",  "shareDataBetweenGames");
        } catch (Exception e){
        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Marks the app as foreground and clears any shown notifications before asking Flutter for the
     * shared quest data.
     */
    public static void onResume() {
        AlarmReceiver.setAppInBackground(false);
        Util.cancelAllNotifications();
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route",  "pspn");
            msgInfo.put("controller",  "quests");
            msgInfo.put("action",  "gettingSharedData");
        } catch (Exception e){
        }
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Coming back to the app cancels the pending exit timer that onStop started.
     */
    public static void onRestart(Context context) { endAppPauseTimer();}

    /**
     * Only apps installed from a DT build get the exit timer. Other apps just record the
     * background time, which shouldGameRestart compares against later.
     */
    public static void onStop() {
        // The time stored here is the reference point shouldGameRestart uses.
        setActivityBackgroundTime(PSUtil.getCurrentTimestamp());
        AlarmReceiver.setAppInBackground(true);
        // game is null when setActivity could not load it; the app then counts as not from a DT build.
        if (game != null && game.isInstalledFromDtBuild()) {
            appPauseTimer = new Timer();
            Log.d("wordsearchtrip", "battery log: starting timer ");
            // After 5 minutes in the background, close secondary activities and exit the process
            appPauseTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Activities whose local class name is "MainActivity" (ignoring case) or
                        // contains "com.facebook" are left open. Every other tracked activity is
                        // finished before the process exits.
                        for (Activity lastActiveActivity : PSUtil.activityList) {
                            String activityName = lastActiveActivity.getLocalClassName();
                            if(!activityName.equalsIgnoreCase("MainActivity") && !activityName.contains("com.facebook")){
                                try {
                                    lastActiveActivity.finish();
                                    Log.d("wordsearchtrip", "battery log: killing the activity, " + activityName);

                                } catch (Exception e){
                                    e.getStackTrace();
                                }
                            } else {
                                Log.d("wordsearchtrip", "battery log: skip killing the activity, " + activityName);
                            }

                        }
                        Log.d("wordsearchtrip", "battery log: exiting the game");
                        // Ends the process with status 1. This is reached only if neither
                        // onRestart nor setCurrentActivity cancelled the timer within the delay.
                        System.exit(1);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 300000L);
        }else{
            Log.d("wordsearchtrip", "battery log: not installed from DT build");
        }
    }

    /**
     * Any activity becoming current counts as the app being in use again, so the pending exit is
     * cancelled. The activity argument is not read.
     */
    public static void setCurrentActivity(Activity activity) { endAppPauseTimer(); }

    /**
     * Safe to call repeatedly. The null check and the reset to null make a second call do nothing.
     */
    public static void endAppPauseTimer() {
        if(appPauseTimer != null) {
            appPauseTimer.cancel();
            Log.d("wordsearchtrip", "battery log: cancelling timer ");
            appPauseTimer = null;
        }
    }

    public static void onDestroy() {

    }

    public static void onBackPressed() {
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Two independent extras are checked, so one intent can be both a local notification click and
     * a shortcut launch.
     */
    public static void handleIntent(Intent intent, FlutterEngine engine){
        Bundle b = intent.getExtras();
        if(b != null){
            String from = b.getString("from");
            // Only intents marked as coming from local notifications are tracked as notification
            // clicks.
            if(from != null && from.equals("local")){
                handleNotifClick(b);
            }
            String shortcutIconType = b.getString("shortcutIconType");
            if (shortcutIconType != null) {
                // Clears the channels-ready flag before rebinding the bridge to the given engine.
                // After that, the shortcut press is tracked under the intent's trackingFamily.
                FlutterBridge.setChannelsInitialized(false);
                FlutterBridge.setActivity(activity, engine);
                Log.d("wordsearchtrip", "long press shortcut - type "+shortcutIconType);
                String trackingFamily = b.getString("trackingFamily");
                Track.trackCounter("dialog", "", "", "long_press", trackingFamily, "", "", "", "");
            }
        }
    }

    /**
     * Reads the tracking fields from the bundle immediately, then tracks the click after a delay,
     * because tracking needs the Flutter channels to be ready.
     */
    public static void handleNotifClick(Bundle b){
        final String from = b.getString("from");
        final String trackDay = b.getString("day");
        final String notifTrackingName = b.getString("notifName");
        final String notifSlot = b.getString("notifSlot");
        String textOrImage = b.getString("textOrImage");
        // Retry tracking until the Flutter channels are ready
        new CountDownTimer(20000L, 2000){
            // Ensures the click is counted at most once, even though both onTick and onFinish call
            // tryToTrack.
            boolean trackingDone = false;

            @Override
            public void onTick(long millisUntilFinished) {
                tryToTrack();
            }

            @Override
            public void onFinish() {
                tryToTrack();
            }

            // Polls about every 2 seconds for 20 seconds, plus once in onFinish. If the channels
            // never become ready in that window, the click is never tracked. After a successful
            // track, cancel stops any further ticks.
            private void tryToTrack(){
                if(!trackingDone && FlutterBridge.isChannelsInitialized()){
                    Log.i("wordsearchtrip", "notif: Tracking notif click:"+notifTrackingName);
                    Track.trackCounter(from, "click", trackDay, notifTrackingName, notifSlot, textOrImage, "", "1", "");
                    trackingDone = true;
                    cancel();
                }
            }
        }.start();
    }

    public static void chatMessageReceived(String from, String fromName, String text) {
        Log.i("wordsearchtrip", "chat: message received - "+from+" - "+fromName+" - "+text);
    }

    public static void chatUserConnectedCallback(boolean isConnected) {
        Log.i("wordsearchtrip", "chat: user connected - "+isConnected);
    }


    public static void setActivityBackgroundTime(long currentBackgroundTime) {
        MainActivity.setBackGroundTime(currentBackgroundTime);
    }

    public static long getActivityBackgroundTime() {
        return MainActivity.getBackGroundTime();
    }

    /**
     * Uses the time recorded by onStop. A value of 0 means no stop has been recorded, and the
     * method returns false.
     */
    public static boolean shouldGameRestart(){
        long currentTime = PSUtil.getCurrentTimestamp();
        long backgroundTime = getActivityBackgroundTime();
        // abs also counts a clock that moved backwards. For example, background 1000 and now 1301
        // give 301, so the result is true, while now 1300 gives false.
        return backgroundTime != 0 && Math.abs(currentTime - backgroundTime) > 300L;
    }

    /**
     * Schedules the app's launch intent 100 ms ahead through AlarmManager, then kills the process
     * with status 2, so the alarm starts the app again.
     */
    public static void restartGame(Context mContext){
        Intent launchIntent = mContext.getPackageManager()
                .getLaunchIntentForPackage(mContext.getPackageName());
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from API 23 (M), so older devices build the PendingIntent
        // without it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(mContext, 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getActivity(mContext, 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        int restartDelay = 100;

        // Uses the millisecond clock, which is what AlarmManager.RTC expects. The app relaunches
        // about 100 ms after this call.
        mgr.set(AlarmManager.RTC, PSUtil.getCurrentTimestampMs() + restartDelay, pendingIntent);
        System.exit(2);
    }

    public static void updateUserPrivacyDataFromDart(String data){
        Util.sendJSCallBack("gameSpecificObj.updateUserPrivacyDataFromDart", data);
    }

    public static int getRemoteConfigsXMLDefaults(){
        return -1;
    }

    public static Map<String, Object> getRemoteConfigsMapDefaults(){
        return new HashMap<>();
    }

    public static void remoteConfigFetchOnSuccess(){

    }

    public static void remoteConfigFetchOnFailure(){

    }

    /**
     * Encodes the payload as "flag:reason", with the flag as 1 or 0. For example, true with "user"
     * sends "1:user".
     */
    public static void updateUserChosenConsentStatusToGame(boolean isUserOptedOut, String chosenReason){
        Log.d("wordsearchtrip", "CCPA: DATA_PRIVACY: CONSENT: sending consent data to game "+ isUserOptedOut +":"+ chosenReason);
        Util.sendJSCallBack("psPrivacyObj.updateUserChosenConsentStatusToGame", (isUserOptedOut ? 1:0)+":"+chosenReason);
    }

    public static void updateCurrentConsentStatusToGame(boolean isOptOut){
        Log.d("wordsearchtrip", "CCPA: DATA_PRIVACY: CONSENT: sending consent status to game"+isOptOut);
        Util.sendJSCallBack("psPrivacyObj.setCurrentConsentStatus", isOptOut ? "1":"0");
    }

    /**
     * The action comes from the "a" argument. An action no case matches returns null, while each
     * handled action returns "true".
     */
    public static String handleDartCall(MethodCall call) {
        String action = call.argument("a");
        String response = null;

        Log.i("wordsearchtrip", "flutter GameSpecific handle Dart Call - action:"+ action);
        // The two adjust* cases store the incoming refid as the tracking ref only while the stored
        // one is still the empty string, so the first reported refid is kept.
        switch (action) {
            case "setupDailyAlarm":
                Util.setupDailyAlarm();
                response = "true";
                break;
            case "sendTestNotif":
                Util.sendTestNotif();
                response = "true";
                break;
            case "adjustPurchaseVerification":
                Util.adjustPurchaseVerification((String) call.argument("sku"), (String) call.argument("purchaseToken"),
                                (String) call.argument("developerPayload"));
                response = "true";
                break;
            case "adjustEvent":
                if(game != null && game.getTrackingRefId().equals("")){
                    game.setTrackingRefId(call.argument("refid"));
                }
                Analytics.triggerAdjustEvent(call.argument("refid"),
                        call.argument("eventToken"), call.argument("duration"));
                Track.trackCounterImmediate("runtime", "adjust_event", call.argument("eventName"), "native", "", "", "", "", "");
                response = "true";
                break;
            case "adjustCustomInstall":
                String syncId = call.argument("syncId");
                // Missing arguments become empty strings, so Analytics.installEvent never receives
                // null here.
                if(syncId == null) syncId ="";
                String refId = call.argument("refid");
                if(refId == null) refId ="";
                if(game != null && game.getTrackingRefId().equals("")){
                    game.setTrackingRefId(refId);
                }
                Analytics.installEvent(refId, syncId);
                Track.trackCounterImmediate("runtime", "adjust_event", call.argument("eventName"), "native", "", "", "", "", "");
                response = "true";
                break;
        }
        return response;
    }

    public static boolean getIsFlutterGame(){
        return true;
    }

    public static String getForceUpdateString(){
        return "2";
    }

    /**
     * Needs setActivity to have run, since it reads the colour from activity's resources.
     */
    public static void setFlutterBannerBackgroundColor(MaxAdView flutterBannerView){
        flutterBannerView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
    }

    public static boolean getDTFlag(){
        return false;
    }

    /**
     * If building the message fails, the error is only logged and a message without "permStatus"
     * is still sent. A null permissionStatus fails that way when it is unboxed.
     */
    public static void callBackOnRequestPermissionResult(Boolean permissionStatus, String grantedValue, String deniedValue){
        try{
            JSONObject msgInfo = new JSONObject();
            try {
                msgInfo.put("route",  "notifPermission");
                msgInfo.put("action", "callBackOnRequestPermissionResult");
                // Sends the caller's granted or denied string as is, so the values Flutter sees
                // are whatever the caller passed in.
                msgInfo.put("permStatus", permissionStatus ? grantedValue : deniedValue);
            }catch(Exception e){
                Log.d("wordsearchtrip", "call back request permission issue -> " + e);
            }
            FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
        }catch (Exception e){
            Analytics.logException(e);
        }

    }

    public static int getBuildNum() {
        return PSUtil.getVersionCode();
    }

}
