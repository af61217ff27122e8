/*
 * Drives the native "setupDailyAlarm" request through the host App and checks the broadcast alarms
 * it leaves in the shadow AlarmManager, each found by request code through Notifs. Each test first
 * pins the local clock with Notifs.localTime so the slot times are predictable. It then writes the
 * game data the scheduler reads with App.writeData and compares trigger times, in seconds, with
 * Notifs.at. Later writes and calls in the same test show how rescheduling replaces or drops
 * alarms.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;

import host.App;

import in.mellavo.common.PSUtil;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DailyAlarmTest {
    /**
     * Reused for every call, so each writeData followed by this request reschedules from the new
     * data.
     */
    private static final String SETUP = "{\"a\":\"setupDailyAlarm\"}";

    @After
    public void restoreZone() {
        // Notifs.localTime replaces the JVM-wide default zone, so without this the next test would
        // read a shifted clock.
        TimeZone.setDefault(Notifs.ZONE);
    }

    @Test
    public void setupDailyAlarmSchedulesTheSlotsAndTheTournamentAlarmsStillAhead() throws Exception {
        Notifs.localTime(15, 0);
        App app = new App().start();
        // The end is ten hours ahead, so both the end alarm (code 7) and the one four hours before
        // it (code 6) still lie in the future.
        long end = PSUtil.getCurrentTimestamp() + 36000;
        App.writeData("{\"nrm\":7,\"wtv\":true,\"wtsu\":true,\"wtet\":" + end + "}");
        // Puts a one-shot test alarm under code 5, so the second round can show that rescheduling
        // leaves it alone.
        app.call("native", "{\"a\":\"sendTestNotif\"}");
        assertEquals("true", app.call("native", SETUP));

        // With the clock at 15:00 and "nrm" 7, each slot lands 7 minutes past its hour; 13:07 is
        // already behind, so it moves to tomorrow, while 17:07, 18:07 and 19:07 stay today.
        assertEquals("13:07 has passed: tomorrow", Notifs.at(1, 13, 7), Notifs.alarmAt(1));
        assertEquals(Notifs.at(0, 17, 7), Notifs.alarmAt(2));
        assertEquals(Notifs.at(0, 18, 7), Notifs.alarmAt(3));
        assertEquals(Notifs.at(0, 19, 7), Notifs.alarmAt(4));
        // Slot alarms repeat every day.
        assertEquals(AlarmManager.INTERVAL_DAY, Notifs.alarm(1).getIntervalMs());
        // Alarm 6 is due exactly 4 * 3600 seconds before the end time written above.
        assertEquals(end - 4 * 3600, Notifs.alarmAt(6));
        assertEquals(end, Notifs.alarmAt(7));

        // two hours left: the about-to-end time has passed, so the old alarm 6 goes and is not set again
        end = PSUtil.getCurrentTimestamp() + 7200;
        App.writeData("{\"nrm\":7,\"wtv\":true,\"wtsu\":true,\"wtet\":" + end + "}");
        app.call("native", SETUP);
        assertNull(Notifs.alarm(6));
        assertEquals(end, Notifs.alarmAt(7));
        assertNotNull("the test alarm is left alone", Notifs.alarm(5));

        // With "wtsu" false the end alarm is cancelled, but the daily slots are still set.
        App.writeData("{\"wtsu\":false}");
        app.call("native", SETUP);
        assertNull(Notifs.alarm(7));
        assertEquals(Notifs.at(0, 19, 7), Notifs.alarmAt(4));
    }

    @Test
    public void optsVariantMovesSlotsAndASlotInTheCurrentHourRollsOnceItsMinuteIsReached() throws Exception {
        // At 17:10 with "nov" true, the slots become 9:30, 17:00, 13:00 and 19:00, each shifted by
        // nrm minutes, as the assertions below show.
        Notifs.localTime(17, 10);
        App app = new App().start();
        App.writeData("{\"nrm\":40,\"nov\":true}");
        app.call("native", SETUP);
        assertEquals("9:30 + 40 carries into the hour", Notifs.at(1, 10, 10), Notifs.alarmAt(1));
        assertEquals("17:40 is still ahead", Notifs.at(0, 17, 40), Notifs.alarmAt(2));
        assertEquals(Notifs.at(1, 13, 40), Notifs.alarmAt(3));
        assertEquals(Notifs.at(0, 19, 40), Notifs.alarmAt(4));

        App.writeData("{\"nrm\":10,\"nov\":false}");
        app.call("native", SETUP);
        // A slot whose minute equals the current minute counts as passed, so 17:10 at 17:10 rolls
        // to tomorrow.
        assertEquals("17:10 is reached", Notifs.at(1, 17, 10), Notifs.alarmAt(2));
        assertEquals(Notifs.at(0, 18, 10), Notifs.alarmAt(3));
    }

    @Test
    public void testNotifFiresAboutFiveSecondsLaterAndShowsWithTheAppInFront() throws Exception {
        Notifs.localTime(12, 0);
        App app = new App().start();
        assertEquals("true", app.call("native", "{\"a\":\"sendTestNotif\"}"));
        // Measured against the same Calendar clock; the window (3000, 5000] ms leaves room for the
        // time spent between scheduling and reading.
        long in = Notifs.alarm(5).getTriggerAtMs() - Calendar.getInstance().getTimeInMillis();
        assertTrue("fires in " + in + " ms", in > 3000 && in <= 5000);
        // An interval of 0 marks a one-shot alarm.
        assertEquals("once", 0, Notifs.alarm(5).getIntervalMs());

        // Waiting past the trigger lets the receiver run, so its decision counter and the shown
        // notification can be read.
        app.waitSeconds(6);
        assertEquals("sent C0 brain", Notifs.decision(app));
        assertEquals("Train your brain|A few words a day keep your mind sharp.", Notifs.text(Notifs.shown()));
    }
}
