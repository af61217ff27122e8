/*
 * Checks how the activity lifecycle reaches Dart and the notification receiver, how a long absence
 * restarts the game, and how exit reasons are reported. The tests move the host App between
 * background and foreground and fire alarms through Notifs. Restarts are detected through
 * App.ExitTrapped and the activity alarm left in the shadow AlarmManager. Exit records are seeded
 * into the shadow ActivityManager before start.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import host.App;

import in.mellavo.common.PSUtil;
import in.mellavo.wordtripsearch.MainActivity;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @After
    public void restoreZone() {
        TimeZone.setDefault(Notifs.ZONE);
    }

    @Test
    public void pauseAndResumeReachDartResumeClearsNotificationsAndTheReceiverFollowsFrontAndBack() throws Exception {
        Notifs.localTime(12, 0);
        App app = new App().start();
        // Going to the background sends shareDataBetweenGames on the "pspn" route; coming back
        // sends gettingSharedData.
        app.background();
        assertEquals("shareDataBetweenGames", app.lastToDart("route", "pspn").getString("action"));
        // While the app is in the background, the receiver posts the notification.
        assertEquals("sent C0 brain", Notifs.fire(app, 1));

        app.foreground();
        assertEquals("gettingSharedData", app.lastToDart("route", "pspn").getString("action"));
        // Resuming removes the shown notifications.
        assertNull(Notifs.shown());
        // Clearing notifPrefs resets the daily gap and count, so the next decision depends only on
        // the app being in front.
        Notifs.prefs().edit().clear().commit();
        // With the app in front, the receiver skips with reason app_open.
        assertEquals("not_sent C0 app_open", Notifs.fire(app, 1));
        app.background();
        assertEquals("sent C0 brain", Notifs.fire(app, 1));
    }

    /**
     * Finds the alarm whose PendingIntent starts an activity with request code 0, which tells it
     * apart from the broadcast alarms that Notifs.alarm looks up. Returns null when there is none.
     */
    private static ScheduledAlarm restartAlarm() {
        for (ScheduledAlarm a : shadowOf(App.alarmManager()).getScheduledAlarms()) {
            if (shadowOf(a.operation).isActivity() && shadowOf(a.operation).getRequestCode() == 0) return a;
        }
        return null;
    }

    @Test
    public void resumingAfterMoreThanFiveMinutesInTheBackgroundRestartsTheGame() {
        App app = new App().start();
        app.background();
        // 290 seconds is under the five-minute limit, so resuming sets no restart alarm.
        app.waitSeconds(290);
        app.foreground();
        assertNull(restartAlarm());

        app.background();
        // 305 seconds passes the limit.
        app.waitSeconds(305);
        try {
            // The resume after the long absence exits the process; App.ExitTrapped carries the
            // exit status so the test can go on, and the status here is 2.
            app.controller.restart().resume();
            fail("the process goes on");
        } catch (App.ExitTrapped e) {
            assertEquals(2, e.status);
        }
        ScheduledAlarm alarm = restartAlarm();
        // The restart alarm is due about 100 ms from now, within 10 ms.
        assertEquals(100.0, alarm.getTriggerAtMs() - PSUtil.getCurrentTimestampMs(), 10);
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void startTracksTheLatestRecordedExitReason() throws Exception {
        ActivityManager am = (ActivityManager) App.context().getSystemService(Context.ACTIVITY_SERVICE);
        // Two exit records: an older low-memory exit at time 1000 and a newer crash at 2000.
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setReason(ApplicationExitInfo.REASON_LOW_MEMORY).setTimestamp(1000).setDescription("old").build());
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setReason(ApplicationExitInfo.REASON_CRASH).setTimestamp(2000).setDescription("boom").build());
        App app = new App().start();

        int reasons = 0;
        for (JSONObject m : app.toDart) reasons += m.optString("phylum").equals("app_close_reason") ? 1 : 0;
        // Only one exit reason is sent, even though two were recorded.
        assertEquals(1, reasons);
        JSONObject reason = app.lastToDart("phylum", "app_close_reason");
        // The newest record is reported: 4 is the value of REASON_CRASH, with its timestamp 2000
        // and its description.
        assertEquals("debug 4 2000 boom", reason.getString("kingdom") + " " + reason.getString("class") + " "
                + reason.getString("order") + " " + reason.getString("family"));
    }
}
