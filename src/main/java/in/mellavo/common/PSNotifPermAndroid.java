/*
 * Answers notification-permission questions from Dart using a static Activity handed in through
 * init. Permission checks and the permission request run against that activity and return false
 * when it has not been set or a call throws, logging the exception. areNotificationsEnabled
 * instead uses Track.context and also counts a blocked notification channel as disabled.
 * handleDartCall maps an "a" action name to one of these checks and returns the boolean as a
 * string.
 */
package in.mellavo.common;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import in.mellavo.GameSpecific;

import io.flutter.plugin.common.MethodCall;

import java.util.List;

public class PSNotifPermAndroid extends AppCompatActivity {
    /**
     * Stays null until init runs; every method that reads it returns false while it is null.
     */
    private static Activity activity = null;
    /**
     * Status codes passed to GameSpecific when the permission result comes back.
     */
    private static final String PERMISSION_GRANTED = "1";
    private static final String PERMISSION_DENIED = "0";

    public static void init(Activity unityPlayerActivity) {
        try {
            activity = unityPlayerActivity;
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static boolean isNotifPermGrantedAndroid() {
        try {
            if (activity != null) {
                return ContextCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }

    public static boolean requestNotifPermissionPopup() {
        // Returns false without prompting when already granted, so a true result always means a
        // fresh request was issued.
        if (isNotifPermGrantedAndroid()) {
            Log.d("wordsearchtrip", "notif permission: requestNotifPermissionPopup: permission already granted");
            return false;
        }
        try {
            if (activity != null) {
                // request code for the POST_NOTIFICATIONS permission request
                final int PERMISSION_POST_NOTIFICATIONS = 3225;
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_POST_NOTIFICATIONS);
                Log.d("wordsearchtrip", "notif permission: requestNotifPermissionPopup: requesting permission");
                return true;
            }
        } catch (Exception e) {
            Log.d("wordsearchtrip", "notif permission: requestNotifPermissionPopup: exception " + e.getMessage());
            Analytics.logException(e);
        }
        Log.d("wordsearchtrip", "notif permission: requestNotifPermissionPopup: in general false");
        return false;
    }

    public static boolean tappedOnDontAllowOnce() {
        try {
            if (activity != null ) {
                // True after the user has denied the request once without choosing never to be
                // asked again; false before any request and when no activity is set.
                return ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.POST_NOTIFICATIONS); // true if user had tapped on dont allow once option.
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }

    public static void callBackOnRequestPermissionResult(boolean isPermissionGranted) {
        // Forwards the result together with the "1" and "0" codes so the game side can map the
        // boolean to its own status value.
        GameSpecific.callBackOnRequestPermissionResult(isPermissionGranted, PERMISSION_GRANTED, PERMISSION_DENIED);
    }

    public static boolean areNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // for android 8.0 (api 26) or above
            NotificationManager notificationManager = (NotificationManager) Track.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On API 26 and above, disabled app-level notifications or any single channel set to
            // IMPORTANCE_NONE makes the result false; an empty channel list gives true.
            if (!notificationManager.areNotificationsEnabled()) {
                return false;
            }
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            for (final NotificationChannel channel : channels) {
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
            }
            return true;
        }
        // before android 8.0
        return NotificationManagerCompat.from(Track.context).areNotificationsEnabled();
    }

    @Nullable
    public static String handleDartCall(@NonNull MethodCall call) {
        String action = (String)call.argument("a");
        String result = null;
        Log.d("wordsearchtrip", "flutter handle Dart Call PSNotifPermAndroid - action:"+action);
        // Results come back as "true" or "false"; an action matching no case returns null.
        switch (action) {
            case "tappedOnDontAllowOnce":
                result = ""+tappedOnDontAllowOnce();
                break;
            case "isNotifPermGrantedAndroid":
                result = ""+isNotifPermGrantedAndroid();
                break;
            case "requestNotifPermissionPopup":
                result = ""+requestNotifPermissionPopup();
                break;
            case "areNotificationsEnabled":
                result = ""+areNotificationsEnabled();
                break;
        }
        return result;
    }
}
