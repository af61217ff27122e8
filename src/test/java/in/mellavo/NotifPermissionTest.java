/*
 * Checks the notifPermission route: asking Android for POST_NOTIFICATIONS, passing the answer back
 * to Dart, the "don't allow" rationale, and whether notifications are enabled at app or channel
 * level. The shadow PackageManager and NotificationManager set the system state each answer
 * depends on.
 */
package in.mellavo;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import host.App;

import in.mellavo.wordtripsearch.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifPermissionTest {
    /**
     * The permission list given to onRequestPermissionsResult, matching the one the app requests.
     */
    private static final String[] PERMS = {POST_NOTIFICATIONS};

    /**
     * Sends one notifPermission action and returns the bridge's answer.
     */
    static Object ask(App app, String action) throws Exception {
        return app.call("notifPermission", "{a:'" + action + "'}");
    }

    /**
     * Feeds a permission result to the activity and returns the permStatus of the newest callback.
     * If the result sent nothing, toDart keeps its size and "nothing" is returned.
     */
    static String answered(App app, MainActivity activity, int requestCode, int... grantResults) {
        int before = app.toDart.size();
        activity.onRequestPermissionsResult(requestCode, PERMS, grantResults);
        app.idle();
        return app.toDart.size() == before ? "nothing" : app.lastToDart("action", "callBackOnRequestPermissionResult").optString("permStatus");
    }

    @Test
    public void requestAsksAndroidAndTheAnswerReachesDart() throws Exception {
        App app = new App().start();
        MainActivity activity = app.controller.get();
        assertEquals("false", ask(app, "isNotifPermGrantedAndroid"));
        assertEquals("true", ask(app, "requestNotifPermissionPopup"));
        // The popup asks with request code 3225; the results below are matched against it.
        assertEquals(3225, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("0", answered(app, activity, 3225, PERMISSION_DENIED));
        // An empty grantResults, as when the dialog is dismissed, also reports "0".
        assertEquals("0", answered(app, activity, 3225));
        // A result under any other request code sends nothing to Dart.
        assertEquals("nothing", answered(app, activity, 7, PERMISSION_GRANTED));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        // After the permission is granted, the check answers true and the popup call returns
        // false.
        assertEquals("1", answered(app, activity, 3225, PERMISSION_GRANTED));
        assertEquals("true", ask(app, "isNotifPermGrantedAndroid"));
        assertEquals("false", ask(app, "requestNotifPermissionPopup"));
    }

    @Test
    public void dontAllowOnceAndBlockedNotificationsAreAnswered() throws Exception {
        App app = new App().start();
        // The answer follows shouldShowRequestPermissionRationale for POST_NOTIFICATIONS.
        assertEquals("false", ask(app, "tappedOnDontAllowOnce"));
        shadowOf(App.context().getPackageManager()).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true);
        assertEquals("true", ask(app, "tappedOnDontAllowOnce"));

        NotificationManager nm = App.notificationManager();
        assertEquals("true", ask(app, "areNotificationsEnabled"));
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals("false", ask(app, "areNotificationsEnabled"));
        shadowOf(nm).setNotificationsEnabled(true);
        // A channel at IMPORTANCE_NONE makes the answer false even while app-level notifications
        // are on.
        nm.createNotificationChannel(new NotificationChannel("muted", "muted", NotificationManager.IMPORTANCE_NONE));
        assertEquals("false", ask(app, "areNotificationsEnabled"));
    }
}
