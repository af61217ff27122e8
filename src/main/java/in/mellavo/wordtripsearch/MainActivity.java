/*
 * Hosts the Flutter game, wires native services to its engine, and passes every lifecycle event,
 * intent and result on to GameSpecific. onCreate registers the activity and gives tracking and
 * analytics their context before super.onCreate, which builds the engine and calls
 * configureFlutterEngine. That method hands the activity and engine to the bridge, the permission,
 * ads and referrer code, and then handles the launch intent. Later intents take the same route
 * through onNewIntent. backGroundTime is static, shared through its accessors, and cleared to 0 on
 * every resume.
 */
package in.mellavo.wordtripsearch;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.common.Analytics;
import in.mellavo.common.FacebookWrapper;
import in.mellavo.common.InstallReferrer;
import in.mellavo.common.PSNotifPermAndroid;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The start: the Flutter activity that joins the native layer to the engine and hands the
 * lifecycle on to GameSpecific.
 */
public class MainActivity extends FlutterActivity {
    /**
     * Only permission results that carry this request code are forwarded to PSNotifPermAndroid;
     * results with other codes stop at super.
     */
    private static final int PERMISSION_POST_NOTIFICATIONS = 3225;
    /**
     * Static, so it outlives any one activity instance; onResume sets it back to 0 after the
     * restart check.
     */
    private static long backGroundTime = 0;

    public static void setBackGroundTime(long time) {
        backGroundTime = time;
    }

    public static long getBackGroundTime() {
        return backGroundTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added here and removed in onDestroy, so PSUtil.activityList holds each activity from its
        // creation to its destruction.
        PSUtil.activityList.add(this);
        Track.setContext(this);
        Analytics.init(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        GameSpecific.setActivity(this);
        FlutterBridge.setActivity(this, flutterEngine);
        PSNotifPermAndroid.init(this);
        FacebookWrapper.setActivity(this);
        Mediation.start(this, AdsGameSpecific.getAdMediationType());
        new InstallReferrer().startConnection(getApplicationContext());
        Util.trackLastSessionCloseReason();
        // Handled last, once GameSpecific, the bridge and the other services above already have
        // the activity and engine.
        GameSpecific.handleIntent(getIntent(), flutterEngine);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see this intent rather than the one that launched
        // the activity.
        setIntent(intent);
        GameSpecific.handleIntent(intent, getFlutterEngine());
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameSpecific.onPause();
    }

    /**
     * After a long time in the background the game starts again from scratch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GameSpecific.setCurrentActivity(this);
        // The restart check runs before backGroundTime is cleared below, so it still sees the
        // value from the background period.
        if (GameSpecific.shouldGameRestart()) {
            GameSpecific.restartGame(this);
        }
        setBackGroundTime(0);
        GameSpecific.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GameSpecific.onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameSpecific.onStop();
    }

    @Override
    protected void onDestroy() {
        // GameSpecific is told first, while the activity is still listed and before
        // super.onDestroy tears it down.
        GameSpecific.onDestroy();
        PSUtil.activityList.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback manager can be null; then only GameSpecific sees the result.
        if (FacebookWrapper.getCallbackManager() != null) {
            FacebookWrapper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
        GameSpecific.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_POST_NOTIFICATIONS) {
            // An empty result array, which Android delivers when the prompt is dismissed, counts
            // as denied; only the first permission's result is read.
            PSNotifPermAndroid.callBackOnRequestPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
