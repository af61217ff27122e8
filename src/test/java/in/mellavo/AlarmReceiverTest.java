/*
 * Exercises AlarmReceiver's choice of notification from end to end. Each test writes the game data
 * file, fires an alarm type through the Notifs helpers and compares the decision string. That
 * string is sent or not_sent, followed by a segment such as C1 or L3 and a copy name or reason,
 * and the title and text are checked where one was posted. Notifs.localTime runs before the app
 * starts, and the default zone is set back to Notifs.ZONE after each test so zone changes do not
 * leak. Most tests background the app first, since an open app is refused with app_open.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import host.App;

import in.mellavo.common.PSUtil;
import in.mellavo.wordtripsearch.MainActivity;
import in.mellavo.wordtripsearch.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private App app;

    @Before
    public void start() {
        // Runs before start, so the app's startup already sees this setting.
        Notifs.localTime(12, 0);
        app = new App().start();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(Notifs.ZONE);
    }

    @Test
    public void slotAlarmPostsItsCopyWithTheIconAndATapIntentToMainActivity() throws Exception {
        // The alarm is set through the channel and the app is backgrounded. toDart is then
        // cleared, so the decision read afterwards comes from the firing; 4500 s, or 75 minutes,
        // covers the time until the set alarm posts.
        App.writeData("{\"nrm\":7,\"ll\":" + Notifs.today() + ",\"cl\":3}");
        app.call("native", "{\"a\":\"setupDailyAlarm\"}");
        app.background();
        app.toDart.clear();
        app.waitSeconds(4500);

        assertEquals("sent C3 brain", Notifs.decision(app));
        Notification n = Notifs.shown();
        assertEquals("Time for a word break|Relax with a quick puzzle.", Notifs.text(n));
        assertEquals(R.mipmap.icon_notif, n.getSmallIcon().getResId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("local C3 brain 1 text", tap.getStringExtra("from") + " " + tap.getStringExtra("day") + " "
                + tap.getStringExtra("notifName") + " " + tap.getStringExtra("notifSlot") + " " + tap.getStringExtra("textOrImage"));
    }

    @Test
    public void alarmsAreHeldBackInQuietHoursInFrontWithinTwelveHoursAndAfterFourADay() throws Exception {
        App.writeData("{\"ll\":0,\"cl\":1}");
        // 6:30 and 23:00 are refused as early_or_late. At 7:00 the time check passes, but the app
        // is still in front, so the reason becomes app_open.
        Notifs.localTime(6, 30);
        assertEquals("not_sent C1 early_or_late", Notifs.fire(app, 1));
        Notifs.localTime(23, 0);
        assertEquals("not_sent C1 early_or_late", Notifs.fire(app, 5));
        Notifs.localTime(7, 0);
        assertEquals("not_sent C1 app_open", Notifs.fire(app, 1));

        app.background();
        assertEquals("sent C1 brain", Notifs.fire(app, 1));
        assertEquals("not_sent C1 sent_recently", Notifs.fire(app, 3));
        SharedPreferences prefs = Notifs.prefs();
        // The recency window is twelve hours, 43200 s. A stamp 43195 s old is still refused, while
        // one exactly 43200 s old is sent, so the hold lasts strictly less than twelve hours.
        long now = PSUtil.getCurrentTimestamp();
        prefs.edit().putLong("last_daily_notif", now - 43200 + 5).commit();
        assertEquals("not_sent C1 sent_recently", Notifs.fire(app, 3));
        prefs.edit().putLong("last_daily_notif", now - 43200).commit();
        assertEquals("sent C1 brain", Notifs.fire(app, 3));
        // Type 5 is sent twice in a row right after type 3, so the twelve-hour hold does not apply
        // to it.
        assertEquals("sent C1 brain", Notifs.fire(app, 5));
        assertEquals("sent C1 brain", Notifs.fire(app, 5));
        // Removing the stamp lifts the recency hold. Four sends have been made today (types 1, 3,
        // 5 and 5), so the next type 1 is the fifth and hits the daily limit.
        prefs.edit().remove("last_daily_notif").commit();
        assertEquals("the fifth today", "not_sent C1 limit_reached", Notifs.fire(app, 1));
        assertEquals("the test notif is not capped", "sent C1 brain", Notifs.fire(app, 5));
    }

    @Test
    public void alarmIntentWithoutInfoIsCountedAndDropped() {
        Context context = App.context();
        // One broadcast has a type but no info, and the other has no extras at all. Each is
        // reported to Dart under its own phylum, nothing is posted and no alarm_received is sent.
        context.sendBroadcast(new Intent(context, AlarmReceiver.class).putExtra("type", 1));
        context.sendBroadcast(new Intent(context, AlarmReceiver.class));
        app.idle();
        assertNotNull(app.lastToDart("phylum", "info_null"));
        assertNotNull(app.lastToDart("phylum", "bundle_null"));
        assertNull(app.lastToDart("phylum", "alarm_received"));
        assertNull(Notifs.shown());
    }

    @Test
    public void currentPlayerCopyGoesDailyRewardWeeklyChallengeDailyChallengeStreakReturnDayThenBrain() throws Exception {
        app.background();
        long now = PSUtil.getCurrentTimestamp();
        // The starting data. Each step merges its changes into the running data, so a change
        // carries on to the later steps; for example, the repeated {} steps alternate between
        // daily_challenge_1 and daily_challenge_2.
        JSONObject data = new JSONObject("{\"cl\":2,\"drv\":true,\"drmrd\":true,\"drndr\":3,\"wcu\":true,\"wcp\":false,"
                + "\"sdcnc\":true,\"vds\":false,\"rne\":true,\"rnm\":1}").put("ll", Notifs.today()).put("drndt", now - 60);
        String[][] steps = {
            {"{}", "daily_reward_milestone"},
            {"{\"drmrd\":false}", "daily_reward_1"},
            {"{\"drndr\":4}", "daily_reward_2"},
            {"{\"drndt\":" + (now - 86400) + "}", "weekly_challenge_unlock_c"},
            {"{\"wcp\":true}", "daily_challenge_1"},
            {"{}", "daily_challenge_2"},
            {"{}", "daily_challenge_1"},
            {"{\"vds\":true,\"dcs\":0,\"sd\":3}", "dc_streak_zero"},
            {"{\"dcs\":2}", "dc_streak_motivation"},
            {"{\"dcs\":3}", "dc_post_shield_daytime"},
            {"{\"sdcnc\":false}", "d1_1"},
            {"{\"rnm\":0}", "brain"},
        };
        for (String[] step : steps) {
            data = new JSONObject(Notifs.merge(data, step[0]));
            assertEquals(step[0], "sent C2 " + step[1], Notifs.fire(app, 1, data.toString(), "{}"));
        }
    }

    @Test
    public void lapsedPlayerCopyFollowsTheDaysAway() throws Exception {
        app.background();
        // Unlike the current-player test, every step here starts again from base with ll set to
        // that many days ago, so the steps are independent.
        String base = "{\"cl\":2,\"drv\":false,\"wcu\":false,\"sdcnl\":false,\"dcs\":0,\"sd\":0}";
        // Day 3 with drv true picks daily_reward_1, but day 3 without it sends nothing. Days 15
        // and 30 have no copy at all.
        Object[][] steps = {
            {1, "{\"wcu\":true,\"dcs\":2,\"sd\":2}", "sent L1 weekly_challenge_unlock_l"},
            {1, "{\"dcs\":2,\"sd\":2}", "sent L1 dc_streak_lapser"},
            {1, "{}", "sent L1 hint"},
            {2, "{\"sdcnl\":true}", "sent L2 daily_challenge_1"},
            {3, "{\"drv\":true}", "sent L3 daily_reward_1"},
            {3, "{}", "not_sent L3 no_match"},
            {5, "{}", "sent L5 country"},
            {10, "{}", "sent L10 puzzle"},
            {15, "{}", "not_sent L15 no_match"},
            {30, "{}", "not_sent L30 no_match"},
            {34, "{}", "sent L34 hint"},
            {41, "{\"sdcnl\":true}", "sent L41 daily_challenge_2"},
        };
        for (Object[] step : steps) {
            String data = new JSONObject(base).put("ll", Notifs.lastLogin((Integer) step[0])).toString();
            assertEquals(step[2], Notifs.fire(app, 1, data, (String) step[1]));
        }
    }

    @Test
    public void returnAndTournamentAlarmsPickTheirCopies() throws Exception {
        app.background();
        long now = PSUtil.getCurrentTimestamp();
        String base = "{\"cl\":2,\"wcu\":false,\"wcp\":false,\"sdcnc\":false,\"vds\":false,\"rne\":false,\"ssdqn\":false,"
                + "\"idqc\":false,\"wtv\":true,\"wtsne\":true,\"wtsu\":true,\"tce\":true,\"tcet\":" + (now + 86400)
                + ",\"ll\":" + Notifs.today() + "}";
        String streak = "\"sdcnc\":true,\"vds\":true,\"sd\":3,";
        // Robolectric keeps one receiver for all broadcasts (Android makes one per alarm) and so
        // the copy picked last: the case that picks none goes first
        Object[][] steps = {
            {4, "{\"ssdqn\":true,\"idqc\":true}", "none"},
            {4, "{" + streak + "\"dcs\":1,\"wcu\":true}", "sent C2 weekly_challenge_reminder"},
            {4, "{" + streak + "\"dcs\":1}", "sent C2 dc_streak_urgent"},
            {4, "{" + streak + "\"dcs\":3}", "sent C2 dc_post_shield_eod"},
            {4, "{\"rne\":true,\"rnm\":0,\"ll\":" + Notifs.lastLogin(0) + "}", "sent C2 d1_2"},
            {4, "{\"ssdqn\":true}", "sent C2 daily_quest"},
            {6, "{\"wtet\":" + (now + 3600) + "}", "sent C2 event_about_to_end"},
            {6, "{\"wtet\":" + (now + 20000) + "}", "none"},
            {7, "{\"wtet\":" + (now - 10) + "}", "sent C2 event_end"},
            {7, "{\"wtet\":" + (now + 100) + "}", "none"},
            {7, "{\"wtet\":" + (now - 10) + ",\"wtv\":false}", "none"},
            {2, "{}", weeklyCopy()},
        };
        for (Object[] step : steps) {
            // Type 2's copy depends on the weekday, so its expected value comes from weeklyCopy,
            // which reads the same default calendar.
            assertEquals(step[1].toString(), step[2], Notifs.fire(app, (Integer) step[0], base, (String) step[1]));
        }
        // Fixing Wednesday makes type 2 deterministic and lets the tree-climb text be checked.
        Notifs.localTime(Calendar.WEDNESDAY, 12, 0);
        assertTrue(Notifs.fire(app, 2, base, "{}").endsWith(" tree_climb_day_2"));
        assertEquals("Keep climbing|Day two of the tree climb: solve a puzzle to climb higher.", Notifs.text(Notifs.shown()));
    }

    /**
     * Gives the type 2 decision for today's weekday in the default calendar; any day not listed
     * expects "none".
     */
    private static String weeklyCopy() {
        switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            case Calendar.FRIDAY: return "sent C2 event_start";
            case Calendar.SATURDAY: return "sent C2 event_motivation";
            case Calendar.TUESDAY: return "sent C2 tree_climb_day_1";
            case Calendar.WEDNESDAY: return "sent C2 tree_climb_day_2";
            default: return "none";
        }
    }

    @Test
    public void copyFileOverridesTheTextByVariantUnlessUnreadable() throws Exception {
        app.background();
        File file = new File(App.context().getFilesDir(), "copy.json");
        // fpn is the path of the copy file and tnv the variant to look up in it.
        String base = new JSONObject("{\"ll\":0,\"cl\":0,\"tnv\":2,\"uln\":false}").put("fpn", file.getPath()).toString();
        // The copy is keyed by variant and then by notification number, or flat by notification
        // number. tnv 2 finds "2" then "10" and gives Variant|two. tnv 3 has no entry, so the flat
        // "10" gives Flat|map. An entry without m, an unreadable file, or tnv 0 falls back to the
        // built-in text.
        String copy = "{\"2\":{\"10\":{\"t\":\"Variant\",\"m\":\"two\"}},\"10\":{\"t\":\"Flat\",\"m\":\"map\"}}";
        String builtIn = "Time for a word break|Relax with a quick puzzle.";
        String[][] steps = {
            {copy, "{}", "Variant|two"},
            {copy, "{\"tnv\":3}", "Flat|map"},
            {"{\"10\":{\"t\":\"No message\"}}", "{}", builtIn},
            {"not json", "{}", builtIn},
            {copy, "{\"tnv\":0}", builtIn},
            // the asset key flutter_assets/<fpn> is not in the test APK: the file is not read
            {copy, "{\"uln\":true}", builtIn},
        };
        for (String[] step : steps) {
            // The file is rewritten before each firing. The decision stays "sent C0 brain"
            // throughout, so only the text differs between steps.
            Files.write(file.toPath(), step[0].getBytes());
            assertEquals(step[1], "sent C0 brain", Notifs.fire(app, 1, base, step[1]));
            assertEquals(step[0] + " " + step[1], step[2], Notifs.text(Notifs.shown()));
        }
    }
}
