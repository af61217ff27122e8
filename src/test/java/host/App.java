/*
 * Drives the real MainActivity inside Robolectric so that scripts and tests can act as Dart, the
 * OS and the user. start builds the activity and installs a Dart handler that records each message
 * the native side sends into toDart; call and callBeforeIdle send method calls the other way.
 * Every step ends in idle or advance, which run the main looper and then report, which prints each
 * new alarm, notification and toast once through the out consumer. The static helpers prepare
 * state before start. The instance steps use controller, so start must run first.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import in.mellavo.AlarmReceiver;
import in.mellavo.Util;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.wordtripsearch.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, for the start runner and the tests: starts MainActivity under Robolectric,
 * plays Dart on the channel, the OS (clock, alarms, notification taps, intents, activity and
 * permission results, exit records), the Play Store and the user.
 */
public class App {
    /** System.exit, which the app calls by design, ends no run: called from the app, it throws this instead. */
    public static class ExitTrapped extends SecurityException {
        /**
         * The status the app passed to System.exit; foreground prints it.
         */
        public final int status;

        ExitTrapped(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    /**
     * Every message sent towards Dart, in arrival order, parsed from its JSON string argument.
     * Tests clear it to look only at what comes after a given step.
     */
    public final List<JSONObject> toDart = new ArrayList<>();
    /**
     * Null until start runs.
     */
    public ActivityController<MainActivity> controller;
    private final Consumer<String> out;
    /**
     * Lines already printed. report adds each line and prints it only when the set did not hold it
     * yet, so an alarm that stays scheduled is printed once.
     */
    private final Set<String> reportedAlarms = new HashSet<>();
    private final Set<String> reportedNotifications = new HashSet<>();
    /**
     * How many toasts have already been printed, compared in report against ShadowToast's running
     * count.
     */
    private int reportedToasts = 0;
    /**
     * Set by background and cleared by foreground; bringUp reads it to resume a backgrounded
     * activity when an intent arrives.
     */
    private boolean inBackground = false;

    public App(Consumer<String> out) {
        this.out = out;
        keepClockAtLeastReal();
        // Installed for the whole JVM before any step runs, so an exit called during start is
        // trapped too.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Walks the current stack. An exit is trapped only if some frame belongs to a
                // class under in.mellavo.; exits from anywhere else, such as the host package or
                // the test framework, go ahead.
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().startsWith("in.mellavo.")) throw new ExitTrapped(status);
                }
            }

            // Left empty so that every other permission check passes; installing this manager
            // filters exit calls and nothing else.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }

    public App() {
        // A no-op output: tests read toDart and their own assertions instead of printed lines.
        this(line -> { });
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app's clock is Robolectric's, which only moves when the runner waits; java.util.Calendar
     * reads the real one. Keeping the app's clock at or past the real one keeps alarms that the
     * app sets through Calendar in its future.
     */
    private static void keepClockAtLeastReal() {
        // Called at the start of idle and waitSeconds, so real time that passed between steps, for
        // example during sleepSeconds, is taken up by the app's clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Starts MainActivity, then Dart listens on the channel. */
    public App start() {
        // setup runs create, start and resume. onCreate reaches configureFlutterEngine, so the
        // engine exists by the time it is read on the next line.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        DartExecutor dart = controller.get().getFlutterEngine().getDartExecutor();
        // Messages that native code sends towards Dart reach this handler. The argument is cast to
        // String and parsed as JSON, so a non-string or non-JSON argument fails the step with a
        // RuntimeException. A caller waiting for a reply gets success(null).
        dart.setDartHandler((channel, call, result) -> {
            try {
                toDart.add(new JSONObject((String) call.arguments));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            out.accept("to dart: " + call.arguments);
            if (result != null) result.success(null);
        });
        // Runs the work that start posted, so messages and alarms set during startup are reported
        // before start returns.
        idle();
        return this;
    }

    /** Dart calls native on the channel; returns the reply. */
    public Object call(String route, String json) throws Exception {
        Object reply = callBeforeIdle(route, json);
        idle();
        return reply;
    }

    /** Dart calls native before the main loop turns: what the call posted (e.g. ad loads) is still pending. */
    public Object callBeforeIdle(String route, String json) throws Exception {
        // A one-element array, because the anonymous Result can only write into an effectively
        // final variable. The array is read right after callNative returns, so it holds an answer
        // only if native replied during the call; otherwise null is printed and returned.
        final Object[] reply = new Object[1];
        DartExecutor dart = controller.get().getFlutterEngine().getDartExecutor();
        // The JSON is parsed with org.json's lenient reader, so the tests' {a:'adjustEvent',...}
        // with single quotes and bare keys works. An error reply comes back as the string "error
        // <code>: <message>".
        dart.callNative(FlutterBridge.CHANNEL_NAME, new MethodCall(route, new JSONObject(json)), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error " + errorCode + ": " + errorMessage;
            }

            @Override
            public void notImplemented() {
                reply[0] = "not implemented";
            }
        });
        out.accept("reply: " + reply[0]);
        return reply[0];
    }

    /** Dart writes its native data file, the one Game.load reads. */
    public static void writeData(String json) throws Exception {
        // Util needs a context before getFlutterFilePath can build the path. Because the method is
        // static, it also works before start.
        Util.setContext(context());
        File file = new File(Util.getFlutterFilePath("ws_native_data.json"));
        // Creates any missing folders and overwrites an earlier file, so each call replaces the
        // whole data set.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes());
    }

    /** Time passes: posted work runs and alarms that fall due fire, in order. */
    public void waitSeconds(double seconds) {
        keepClockAtLeastReal();
        // The end point is fixed once on the app's clock. For example, waitSeconds(4500) with one
        // alarm due in 3600 s advances 3600 s, fires the alarm and idles. It then loops: an alarm
        // rescheduled within the remaining 900 s fires too; otherwise the clock advances by the
        // rest and the method returns.
        long end = PSUtil.getCurrentTimestampMs() + (long) (seconds * 1000);
        while (true) {
            ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarmManager()).peekNextScheduledAlarm();
            long now = PSUtil.getCurrentTimestampMs();
            if (next != null && next.getTriggerAtMs() <= end) {
                // An alarm that is already overdue fires without moving the clock.
                if (next.getTriggerAtMs() > now) advance(next.getTriggerAtMs() - now);
                // Gives every firing a new AlarmReceiver, so no state carries from one firing to
                // the next.
                freshAlarmReceiver();
                shadowOf(alarmManager()).fireAlarm(next);
                idle();
            } else {
                // end - now can be negative when firing and idling moved the clock past the end;
                // advance clamps that to 0.
                advance(end - now);
                return;
            }
        }
    }

    /** Android makes a receiver object for each broadcast; Robolectric keeps one: swap in a new one. */
    private static void freshAlarmReceiver() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof AlarmReceiver) {
                context().unregisterReceiver(wrapper.getBroadcastReceiver());
                // Re-registered with the same intent filter and not exported, so the alarm
                // broadcasts still reach it.
                context().registerReceiver(new AlarmReceiver(), wrapper.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            }
        }
    }

    private void advance(long millis) {
        // idleFor moves the clock forward and runs the tasks that fall due along the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(millis, 0)));
        report();
    }

    public void idle() {
        keepClockAtLeastReal();
        shadowOf(Looper.getMainLooper()).idle();
        report();
    }

    /** The user taps the newest notification: MainActivity comes up with its intent. */
    public void tap() {
        StatusBarNotification newest = null;
        for (StatusBarNotification n : shadowOf(notificationManager()).getActiveNotifications()) {
            // Because the comparison is >=, the later entry in the list wins when two
            // notifications share a post time.
            if (newest == null || n.getPostTime() >= newest.getPostTime()) newest = n;
        }
        if (newest == null) {
            out.accept("tap: no notification");
            return;
        }
        Intent intent = shadowOf(newest.getNotification().contentIntent).getSavedIntent();
        // Cancelled before bringing the activity up, so a second tap picks the next newest
        // notification.
        notificationManager().cancel(newest.getId());
        bringUp(intent);
    }

    /** A launcher shortcut brings MainActivity up with these string extras. */
    public void intent(String extrasJson) throws Exception {
        bringUp(withExtras(new Intent(context(), MainActivity.class), extrasJson));
    }

    private void bringUp(Intent intent) {
        controller.newIntent(intent);
        // newIntent delivers onNewIntent even to a stopped activity. foreground then restarts and
        // resumes it, as a tap from the background does.
        if (inBackground) foreground();
        idle();
    }

    /** The user answers the app's last permission prompt: Android grants or denies, then the activity hears it. */
    public void answerPermission(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (request == null) {
            out.accept("permission: no prompt");
            return;
        }
        // The answer is recorded in the shadow application first, so later permission checks by
        // the app see it. Then every requested permission gets the same result.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Calls the activity directly with the request code the app used. MainActivity acts only
        // on its notification permission code.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Real time passes: work on java.util.Timer runs, then what it posted and the alarms now due. */
    public void sleepSeconds(double seconds) throws InterruptedException {
        // The real sleep lets java.util.Timer threads, which run on real time, do their work.
        // waitSeconds(0) then runs what they posted and fires the alarms already due, without
        // moving the clock further.
        Thread.sleep((long) (seconds * 1000));
        waitSeconds(0);
    }

    /**
     * Before the start: the Play Store installed the app from a link with this referrer. It sends its
     * install broadcast and serves the install referrer service that the client binds to.
     */
    public static void install(String referrer) throws Exception {
        // URL-encoded once; the same encoded string goes to the broadcast extra and to the service
        // bundle.
        String encoded = URLEncoder.encode(referrer, "UTF-8");
        // In seconds; the click is stamped 60 s before the install began. For example, 1700000000
        // gives a click time of 1699999940.
        long installBegin = System.currentTimeMillis() / 1000;
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        pm.installPackage(store);
        ComponentName service = new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Recorded as the installer, so the app sees itself as installed by that store package.
        context().getPackageManager().setInstallerPackageName(context().getPackageName(), store.packageName);
        // Binding to this component returns this stub. Its method c answers every request with the
        // same bundle.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", encoded);
                details.putLong("referrer_click_timestamp_seconds", installBegin - 60);
                details.putLong("install_begin_timestamp_seconds", installBegin);
                return details;
            }
        });
        context().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", encoded));
        // Runs the main looper so the broadcast is delivered now, before the app starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Before the start: Android recorded how the app's last process ended. */
    public static void lastExit(int reason, String description) {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        // The record is stamped with the real clock; reason is passed through unchanged from the
        // script.
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setReason(reason).setTimestamp(System.currentTimeMillis()).setDescription(description).build());
    }

    public void background() {
        // Pause, then stop, as when the user leaves the app.
        controller.pause().stop();
        inBackground = true;
        idle();
    }

    public void foreground() {
        // Cleared before the restart, so the flag is false even when the restart ends in a trapped
        // exit.
        inBackground = false;
        try {
            // An exit the app calls while restarting or resuming surfaces here as ExitTrapped. It
            // is printed and the step goes on to idle, so the script continues.
            controller.restart().resume();
        } catch (ExitTrapped e) {
            out.accept("exit: " + e.status + " (the app ends its process here by design)");
        }
        idle();
    }

    /** The activity that the app started answers. */
    public void result(int requestCode, int resultCode, String extrasJson) throws Exception {
        // callOnActivityResult invokes MainActivity.onActivityResult with this request code,
        // result code and data.
        shadowOf(controller.get()).callOnActivityResult(requestCode, resultCode, withExtras(new Intent(), extrasJson));
        idle();
    }

    private static Intent withExtras(Intent data, String extrasJson) throws Exception {
        // With null the intent is returned with no extras added.
        if (extrasJson != null) {
            JSONObject extras = new JSONObject(extrasJson);
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = extras.get(key);
                // Each JSON value keeps its type: Integer, Long and Boolean map to typed extras,
                // and anything else is stored as a string. For example, {"day":3,"x":1.5} gives
                // the int extra day = 3 and the string extra x = "1.5".
                if (value instanceof Integer) data.putExtra(key, (Integer) value);
                else if (value instanceof Long) data.putExtra(key, (Long) value);
                else if (value instanceof Boolean) data.putExtra(key, (Boolean) value);
                else data.putExtra(key, String.valueOf(value));
            }
        }
        return data;
    }

    /** The newest message to Dart whose key holds that value, or null. */
    public JSONObject lastToDart(String key, String value) {
        // Scans from the end, so the first match found is the newest.
        for (int i = toDart.size() - 1; i >= 0; i--) {
            if (value.equals(toDart.get(i).optString(key))) return toDart.get(i);
        }
        return null;
    }

    public static AlarmManager alarmManager() {
        return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
    }

    public static NotificationManager notificationManager() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void report() {
        // Formatted in the default time zone, which the tests change.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            // An alarm is keyed by its PendingIntent request code and trigger time, so the same
            // code rescheduled for another time is printed again.
            String line = "alarm: " + shadowOf(alarm.operation).getRequestCode() + " at " + format.format(new Date(alarm.getTriggerAtMs()));
            if (reportedAlarms.add(line)) out.accept(line);
        }
        for (StatusBarNotification n : shadowOf(notificationManager()).getActiveNotifications()) {
            Notification notification = n.getNotification();
            String line = "notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            // The key includes the post time, so the same text posted again is reported again
            // while an unchanged notification is not.
            if (reportedNotifications.add(n.getPostTime() + line)) out.accept(line);
        }
        // Prints one line for each toast shown since the last report.
        while (reportedToasts < ShadowToast.shownToastCount()) {
            reportedToasts++;
            out.accept("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
