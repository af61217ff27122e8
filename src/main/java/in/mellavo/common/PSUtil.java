/*
 * Static helpers for time, connectivity, toasts, file paths, screen size, version info and random
 * numbers, plus fetchAdvId, which sends an id to Dart. Every helper that needs a context reads
 * Track.context, so that must be set before any of them run. Only isOnline turns a missing context
 * into a plain false.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.wordtripsearch.BuildConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Plain helpers over Android. They use the context given to Track.setContext.
 */
public class PSUtil {
    /**
     * The activities that are alive, oldest first. MainActivity adds itself when it is created and
     * leaves when it is destroyed.
     */
    public static List<Activity> activityList = new ArrayList<>();
    private static final Random random = new Random();

    public static long getCurrentTimestamp() {
        return getCurrentTimestampMs() / 1000;
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    /**
     * There is no game server on the native side, so server time is the device time in seconds.
     */
    public static long getCurrentServerTime() {
        return getCurrentTimestamp();
    }

    public static boolean isOnline() {
        try {
            // Any exception, including the one from a null context before setup, reads as offline.
            ConnectivityManager cm = (ConnectivityManager) Track.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static void showMessage(final String message) {
        // The toast is posted to the main looper, so this can be called from any thread; Toast
        // needs a looper thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(Track.context, message, Toast.LENGTH_LONG).show());
    }

    public static String getFilesDirPath() {
        return Track.context.getFilesDir().getAbsolutePath();
    }

    public static boolean isTablet() {
        // This uses the smallest width, which stays the same when the device rotates, so the
        // answer does not change with orientation.
        return Track.context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * Both bounds are included: (0, 10) gives 0 to 10.
     */
    public static int getRandomIntInRange(int min, int max) {
        // max must be at least min, because nextInt throws when its bound is not positive: (5, 4)
        // fails.
        return min + random.nextInt(max - min + 1);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Without the Play services advertising id, the device's Android id stands for it. It goes to
     * Dart, which keeps the player's ids.
     */
    public static void fetchAdvId() {
        try {
            String advId = Settings.Secure.getString(Track.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            JSONObject msgInfo = new JSONObject();
            msgInfo.put("route", "native");
            msgInfo.put("action", "advId");
            msgInfo.put("advId", advId == null ? "" : advId);
            // The message is critical, so the id waits for the channel. Any failure is logged and
            // nothing is sent.
            FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false, true);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
