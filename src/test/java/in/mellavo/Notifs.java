/*
 * Shared helpers for the notification tests. They fake the local time by swapping the default
 * zone, compute expected trigger seconds, and look up broadcast alarms by request code. They also
 * fire one alarm type and read back the receiver's decision and the shown notification. fire
 * clears toDart before the alarm runs, so decision sees only that firing. Callers restore ZONE
 * after changing the clock.
 */
package in.mellavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;

import host.App;

import in.mellavo.common.PSUtil;

import java.util.Calendar;
import java.util.Iterator;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Steps the notification tests share (not a test class). */
class Notifs {
    /**
     * Read once, when the class loads and before any localTime call, so restoring it brings back
     * the real zone.
     */
    static final TimeZone ZONE = TimeZone.getDefault();

    /** Calendar reads the real clock: a zone of the right offset makes it read this local time. */
    static void localTime(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // Offset in minutes, wrapped into [-720, 720). Example: UTC 10:30 (630) with a target of
        // 15:00 (900) gives (900 - 630 + 720) mod 1440 - 720 = 270, so the zone is +4:30.
        int offset = Math.floorMod(hour * 60 + minute - now + 720, 1440) - 720;
        // Seconds and milliseconds still come from the real clock; only hours and minutes are
        // pinned.
        TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "test"));
    }

    /** As above, on the coming day of the week (Calendar.MONDAY...): the zone's offset may pass whole days. */
    static void localTime(int dayOfWeek, int hour, int minute) {
        localTime(hour, minute);
        // Days ahead to the wanted weekday, from 0 to 6. Example: on Wednesday (4), asking for
        // Monday (2) gives floorMod(-2, 7) = 5.
        int days = Math.floorMod(dayOfWeek - Calendar.getInstance().get(Calendar.DAY_OF_WEEK), 7);
        TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() + days * 86400000, "test"));
    }

    /** Seconds of the local time that many days from today. */
    static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Adding before setting lets the date roll across month and year ends.
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        // Milliseconds are not reset, so the division drops the real clock's milliseconds instead
        // of rounding.
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Returns the first broadcast alarm with that request code, or null; alarmAt then fails on
     * null, so it must only be used when the alarm exists.
     */
    static ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm a : shadowOf(App.alarmManager()).getScheduledAlarms()) {
            if (shadowOf(a.operation).isBroadcast() && shadowOf(a.operation).getRequestCode() == requestCode) return a;
        }
        return null;
    }

    static long alarmAt(int requestCode) {
        return alarm(requestCode).getTriggerAtMs() / 1000;
    }

    static int today() {
        // One less than Util.getDayOfYear(), as the basis for lastLogin.
        return Util.getDayOfYear() - 1;
    }

    /** The "ll" that makes a player that many days away (never 0, which counts as current). */
    static int lastLogin(int lapsedDays) {
        // Example: today() 10 with 3 lapsed days gives 6. The result wraps modulo 365, and a
        // result of 0 becomes 365 so it never reads as current.
        int ll = Math.floorMod(today() - 1 - lapsedDays, 365);
        return ll == 0 ? 365 : ll;
    }

    static SharedPreferences prefs() {
        return App.context().getSharedPreferences("notifPrefs", 0);
    }

    /** Writes base with step over it, clears the gap and the day's count, fires the alarm. */
    static String fire(App app, int type, String base, String step) throws Exception {
        App.writeData(merge(base, step));
        // Removing the last send and the day's count lets the alarm decide without the daily
        // limits from earlier firings.
        prefs().edit().remove("last_daily_notif").remove("times_sent").commit();
        return fire(app, type);
    }

    /**
     * Keys from step overwrite those in base; base can be any object whose toString is JSON, such
     * as a JSONObject.
     */
    static String merge(Object base, String step) throws Exception {
        JSONObject data = new JSONObject(base.toString());
        JSONObject over = new JSONObject(step);
        for (Iterator<String> keys = over.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, over.get(key));
        }
        return data.toString();
    }

    /** The alarm of that type falls due and fires; returns the receiver's decision. */
    static String fire(App app, int type) {
        // Idling first lets earlier messages arrive before the clear, so decision only sees what
        // this firing sends.
        app.idle();
        app.toDart.clear();
        // Due one second from now with interval 0; waiting two seconds carries the clock past it
        // so the receiver runs.
        Util.setTimestampNotifAlarm(type, PSUtil.getCurrentTimestampMs() + 1000, 0);
        app.waitSeconds(2);
        return decision(app);
    }

    /** "sent <day> <copy>" or "not_sent <day> <reason>" from the newest decision counter. */
    static String decision(App app) {
        // Scans from the newest message back, so the latest decision wins.
        for (int i = app.toDart.size() - 1; i >= 0; i--) {
            JSONObject m = app.toDart.get(i);
            String p = m.optString("phylum");
            if (m.optString("kingdom").equals("local") && (p.equals("sent") || p.equals("not_sent"))) {
                // A "sent" row names the copy in "order", while a "not_sent" row gives its reason
                // in "species".
                return p + " " + m.optString("class") + " " + m.optString(p.equals("sent") ? "order" : "species");
            }
        }
        return "none";
    }

    static Notification shown() {
        StatusBarNotification[] active = shadowOf(App.notificationManager()).getActiveNotifications();
        // The last of the active notifications, or null when none is shown.
        return active.length == 0 ? null : active[active.length - 1].getNotification();
    }

    static String text(Notification n) {
        // Title and text joined by '|'.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }
}
