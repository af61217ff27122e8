/*
 * Turns each alarm broadcast into at most one local notification. onReceive reads the alarm JSON
 * from the intent extras and loads optional copy overrides. It then works out the player's login
 * state (current or lapsed, plus a day label) and drops most alarm types during quiet hours.
 * Finally it hands off by alarm type to a sender that picks a numeric notification type from Game
 * state. configureNotification maps that number to a title, message and tracking name.
 * sendNotification applies the app-open and daily-limit checks, records counters in the
 * "notifPrefs" shared preferences, and builds and posts the notification. The static appLive flag
 * set from outside also decides whether a timer later ends the process.
 */
package in.mellavo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.wordtripsearch.MainActivity;
import in.mellavo.wordtripsearch.R;

import io.flutter.FlutterInjector;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Static, so every receiver instance shares it through setAppLive; sendNotification reads it
     * for the app-open check, and scheduleAppExit reads it both when scheduling and when its timer
     * fires.
     */
    private static boolean appLive = false;
    /**
     * Set through setAppInBackground; an open app only blocks a notification when it is live and
     * not in the background.
     */
    private static boolean appInBackground = false;
    /**
     * Assigned first thing in onReceive; the senders, the preference helpers and the config loader
     * all use it, so they must run after that assignment.
     */
    private Context context = null;
    /**
     * Copy overrides keyed by notification type number; loadTextNotifConfig replaces it with at
     * least an empty object before configureNotification reads it.
     */
    private JSONObject textNotifConfig;
    /**
     * Alarm slot from the "type" key of the info JSON; it selects the sender, the quiet-hours
     * exemption, the brain fallback copy in sendActivePlayerNotif and whether the twelve-hour
     * timestamp is written.
     */
    private int alarmType = 0;

    /**
     * Stays false when Analytics.init throws, so reportException does not call Analytics.
     */
    public static boolean sdkInitialized = false;

    /**
     * Notification number chosen by a sender and turned into copy by configureNotification; it
     * starts at 0, which sendReturnNotif treats as nothing chosen.
     */
    private int notifType = 0;
    /**
     * Analytics label: "C" plus the consecutive login count for current players, or "L" plus
     * lapsedDays for lapsed ones, e.g. C5 or L3.
     */
    private String trackDay = "";
    private int lastLoginDay = 0;
    private int installDay = 0;
    private int currentDay = 0;
    /**
     * Days between the last login day and today, excluding both, wrapped across the year end;
     * computed in onReceive and used as the exact key in sendLapsedPlayerNotif.
     */
    private int lapsedDays = 0;
    /**
     * Chooses between sendActivePlayerNotif and sendLapsedPlayerNotif, and gates the streak and
     * daily quest branches of sendReturnNotif.
     */
    private boolean isCurrentPlayer = false;
    /**
     * When true, sendNotification skips the app-open and daily-limit checks. It starts true,
     * onReceive sets it false once the alarm is parsed, and sendBrainNotif sets it true again.
     */
    private boolean skipChecks = true;

    /**
     * Labels used in the log text when a notification is skipped; the analytics events carry their
     * own lowercase reason strings instead.
     */
    public enum SkipReason {
        SENT_RECENTLY,
        C_0,
        C_NO_MATCH,
        C_SENT_RECENTLY,
        L_0,
        L_NO_MATCH,
        L_SENT_RECENTLY,
        NO_LIVES,
        DB_GRANTED,
        PU_DIFFERENT,
        EARLY_OR_LATE,
    }

    /**
     * Game state fetched after Game.setContext in onReceive; every eligibility check below reads
     * from it.
     */
    Game gameState;

    /**
     * Sets the contexts, validates the extras, loads the copy config, computes the day state,
     * applies quiet hours and then dispatches. Exceptions are reported and logged, then the exit
     * timer is scheduled. The early returns for a missing bundle, missing info or quiet hours
     * leave before scheduleAppExit is reached.
     */
    @Override
    public void onReceive(Context context, Intent intent)    {
        try {
            this.context = context;

            // An Analytics failure must not stop the alarm, so it is swallowed here.
            try {
                Analytics.init(context);
                sdkInitialized = true;

            } catch (Exception e) {

            }

            // The helpers need the context before Game.get() and the preference reads that follow.
            Track.setContext(context);
            Game.setContext(context);
            Util.setContext(context);
            Analytics.init(context);

            gameState = Game.get();

            // The alarm data arrives as a JSON string under the "info" extra; without it nothing
            // can be dispatched, so the case is logged and the method returns.
            Bundle bundle = intent.getExtras();
            if(bundle == null){
                Analytics.logEvent("local", "bundle_null", "", "", "", "", "", "1", "");
                return;
            }
            String alarmInfo = bundle.getString("info");
            if (alarmInfo == null){
                Analytics.logEvent("local", "info_null", "", "", "", "", "", "1", "");
                return;
            }

            // Runs before any sender so configureNotification can apply overrides; it reads
            // gameState, which must already be set.
            loadTextNotifConfig();


            // getInt throws if "type" is missing or not numeric, which jumps to the outer catch so
            // nothing is sent.
            JSONObject info = new JSONObject(alarmInfo);
            alarmType = info.getInt("type");
            // time when the alarm was set
            String setTime;
            // setTime is only echoed into the alarm_received event; a missing, null or unreadable
            // value becomes an empty string rather than aborting the alarm.
            try {
                if (info.has("setTime")){
                    setTime = info.getString("setTime");
                    if(setTime == null){
                        setTime = "";
                    }
                } else {
                    setTime = "";
                }
            } catch (Exception e){
                Analytics.logException(e);
                setTime = "";
            }

            Analytics.logEvent("local", "alarm_received", setTime, "", alarmType+"", "", "", "1", "");
            Log.i("wordsearchtrip", "notif: alarm received: "+alarmType);

            // Set skip check to false
            skipChecks = false;

            // installDay holds Game's consecutive login count, not a calendar day; it only feeds
            // the C label.
            lastLoginDay = gameState.getLastLogin();
            installDay = gameState.getConsecutiveLogins();
            currentDay = Util.getDayOfYear() - 1;
            lapsedDays = currentDay - lastLoginDay - 1;

            // Wrap across the year end. Example: currentDay 2 and lastLoginDay 360 give 2 - 360 -
            // 1 = -359, plus 365 is 6. Without a wrap, currentDay 10 and lastLoginDay 7 give 2.
            if(lapsedDays < 0)
            {
                lapsedDays += 365;
            }

            // Current means no login on record (0), a login today or yesterday, or lapsedDays 0
            // after wrapping (e.g. currentDay 0, lastLoginDay 364). The same-day test is needed
            // because a login today gives -1, which wraps to 364.
            isCurrentPlayer = (lastLoginDay == 0) || (lastLoginDay == currentDay) || (lastLoginDay == currentDay-1) || (lapsedDays == 0);
            trackDay = isCurrentPlayer ? "C" + installDay : "L" + lapsedDays;

            Log.d("wordsearchtrip", "notif: lastLogin" + lastLoginDay + ", curDay" + currentDay + ", lapsedDays" + lapsedDays + ", curPlayer" +  isCurrentPlayer + ", trackDay" + trackDay );

            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Between 23:00 and 06:59 device time, only alarm types 8 and 9 get through; every
            // other type is logged as not sent and dropped.
            if(!isQuietHoursExemptAlarmType() && (hour >= 23 || hour < 7))
            {
                Log.d("wordsearchtrip", "notif: NO-NOTIF :: " + SkipReason.EARLY_OR_LATE);
                Analytics.logEvent("local", "not_sent", trackDay, "",  alarmType+"","", "early_or_late", "1", "");
                return;
            }

            Analytics.logEvent("local", "trigger_notif", trackDay, "",  alarmType+"","", "", "1", "");
            Log.d("wordsearchtrip", "notif: notif params: "+lastLoginDay+": "+installDay+": "+currentDay+": "+lapsedDays+": "+isCurrentPlayer+": "+trackDay);
            // Each case hands off to one sender, and an unknown type sends nothing; types 1 and 3
            // share the twelve-hour-gated daily flow.
            switch(alarmType)
            {
                case 1:
                    dispatchAlarmTypeOne();
                    break;
                case 2://Event
                    dispatchEventNotif();
                    break;
                case 3:
                    dispatchAlarmTypeThree();
                    break;
                case 4:
                    sendReturnNotif();
                    break;
                case 5://Brain Training
                    sendBrainNotif();
                    break;
                case 6://Wisdom tournament event about to end
                    sendEventAboutToEndNotif();
                    break;
                case 7: //Wisdom tournament event end
                    sendEventEndNotif();
                    break;
                case 8://River race
                    sendRiverRaceNotif();
                    break;
                case 9://Day 0
                    sendDay0Notif();
                    break;
                case 10:// Tree Climb end
                    sendTreeClimbEndNotif();
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {
            // reportException checks sdkInitialized before touching Analytics.
            reportException(e);
            Log.i("wordsearchtrip", "notif: exception " + e.getMessage());
        }
        // Reached after a dispatch or a caught exception; it starts the delayed exit check only
        // when the app is not live.
        scheduleAppExit();
    }

    /**
     * Dispatch a current or lapsed player notification based on the day
     */
    void dispatchAlarmTypeOne()
    {
        dispatchNotification();
    }

    /**
     * Same distribution as alarm type 1
     */
    void dispatchAlarmTypeThree()
    {
        dispatchNotification();
    }

    /**
     * River race and day 0 alarm types, which may fire during quiet hours.
     */
    public boolean isQuietHoursExemptAlarmType()
    {
        return alarmType == 8 || alarmType == 9;
    }

    /**
     * Route for alarm type 2; sendWeeklyEventNotif decides by weekday.
     */
    void dispatchEventNotif()
    {
        sendWeeklyEventNotif();
    }

    /**
     * A day 0 time of 0 in Game state sends nothing; otherwise copy 23 goes through the usual
     * sendNotification checks.
     */
    private void sendDay0Notif()
    {
        if(gameState.getDay0NotifTime() == 0)
        {
            return;
        }
        notifType = 23;
        NotificationParams content  = new NotificationParams(context);
        configureNotification(notifType, content);
        sendNotification(content);
    }

    /**
     * Requires the wisdom tournament variant even for the tree climb branch. At most one branch
     * fires, tested in order: Friday start reminder (11), Saturday motivation once the user has
     * started (12), then tree climb copy 29 on Tuesday or 30 on Wednesday. Other days only log.
     */
    private void sendWeeklyEventNotif()
    {
        if(!gameState.isInWisdomTournamentVariant())
        {
            Log.d("wordsearchtrip", "notif: not in wisdom tournament variant: " + notifType);
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // Weekday from the default Calendar, so in the device time zone.
        int day = calendar.get(Calendar.DAY_OF_WEEK);


        // Generic Wisdom tournament start time reminder
        if(gameState.isWisdomTournamentStartNotifEligible() && day == Calendar.FRIDAY) {
            notifType = 11;
            NotificationParams content  = new NotificationParams(context);
            configureNotification(notifType, content);
            sendNotification(content);
        }  else if(gameState.isWisdomTournamentStartedForUser() && day == Calendar.SATURDAY) {
            notifType = 12;
            NotificationParams content  = new NotificationParams(context);
            configureNotification(notifType, content);
            sendNotification(content);
        } else if(isTreeClimbActive() && (day == Calendar.TUESDAY || day == Calendar.WEDNESDAY)) {
            notifType = day == Calendar.TUESDAY ? 29 : 30;
            NotificationParams content  = new NotificationParams(context);
            configureNotification(notifType, content);
            sendNotification(content);
        } else {
            Log.d("wordsearchtrip", "notif: not friday or not saturday or event hasn't started for user or not puzzle eligible: " + notifType + " " + day + " " + gameState.isWisdomTournamentStartedForUser() + " " + gameState.isWisdomTournamentStartNotifEligible() );
        }

    }

    /**
     * A start time of 0 stops here; otherwise copy 22 goes out only while the current timestamp is
     * still before the race end time.
     */
    private void sendRiverRaceNotif()
    {
        if(gameState.getRiverRaceStartTime() == 0)
        {
            Log.d("wordsearchtrip", "notif: river race notif already send or event has not started" + notifType);
            return;
        }

        long curtime = PSUtil.getCurrentTimestamp();
        if(curtime < gameState.getRiverRaceEndTime() )
        {
            notifType = 22;
            NotificationParams content  = new NotificationParams(context);
            configureNotification(notifType, content);
            sendNotification(content);
        }
    }

    /**
     * The brain alarm sets skipChecks, so it bypasses the app-open and daily-limit checks, yet
     * incrementTimesSent still counts it toward the day's total.
     */
    private void sendBrainNotif()
    {
        skipChecks = true;

        notifType = 9;
        NotificationParams content  = new NotificationParams(context);
        configureNotification(notifType, content);
        sendNotification(content);
    }

    private void sendEventAboutToEndNotif()
    {
        if(!gameState.isInWisdomTournamentVariant())
        {
            return;
        }

        // four hours before the event end
        long endTime = gameState.getWisdomTournamentEndTime() - 14400L;
        long ct = PSUtil.getCurrentTimestamp();

        // Sends from four hours before the end onward, with no upper bound. Example: an end of
        // 100000 fires once the time is at or past 85600. An end time of 0 sends nothing.
        if(gameState.getWisdomTournamentEndTime() != 0 && ct >= endTime)
        {

            notifType = 13;
            NotificationParams content  = new NotificationParams(context);
            configureNotification(notifType, content);
            sendNotification(content);
        } else {
            Log.d("wordsearchtrip", "notif: event end timestamp is 0 or current timestamp is not greater than end time " + endTime);
        }

    }

    /**
     * Copy 31 is sent only while tree climb is enabled and its end time has not passed; no lower
     * time bound is checked.
     */
    private void sendTreeClimbEndNotif()
    {
        if(!isTreeClimbActive())
        {
            return;
        }

        notifType = 31;
        NotificationParams content  = new NotificationParams(context);
        configureNotification(notifType, content);
        sendNotification(content);
    }

    /**
     * Unlike the about-to-end alert, this one needs the end time itself to have passed. Neither
     * sender checks whether the alert was already sent.
     */
    private void sendEventEndNotif()
    {
        if(!gameState.isInWisdomTournamentVariant())
        {
            Log.d("wordsearchtrip", "notif: not in wisdom tournament variant: " + notifType);
            return;
        }

        long endTime = gameState.getWisdomTournamentEndTime();
        long ct = PSUtil.getCurrentTimestamp();

        if(endTime != 0 && ct >= endTime)
        {
            notifType = 14;
            NotificationParams content  = new NotificationParams(context);
            configureNotification(notifType, content);
            sendNotification(content);
        } else {
            Log.d("wordsearchtrip", "notif: event end timestamp is 0 or current timestamp is not greater than end time " + endTime);
        }

    }

    /**
     * Used for alarm types 1 and 3. The check compares now with last_daily_notif, which
     * updateLastDailyNotifTime writes after those types send. A value never written is 0, so the
     * gap equals the whole current timestamp and passes.
     */
    void dispatchNotification()
    {
        // at most one daily notif every twelve hours
        if (PSUtil.getCurrentTimestamp() - getLastDailyNotifTime() < Constants.TWELVE_HOURS) {
            Analytics.logEvent("local", "not_sent", trackDay, "",  alarmType+"","", "sent_recently", "1", "");
            Log.d("wordsearchtrip", "notif: NO-NOTIF ::" + SkipReason.L_SENT_RECENTLY + " NOTIF-TYPE :: "+trackDay);
            return;
        }

        if(isCurrentPlayer){
            sendActivePlayerNotif();
        } else {
            sendLapsedPlayerNotif();
        }
    }

    /**
     * First match wins: reward window (4, 5 or 6), weekly challenge unlocked but unplayed (27),
     * daily challenge streak (getDcNotifType), return-day copy (24). Otherwise brain copy 9 for
     * alarm type 3 or 10 for type 1.
     */
    void sendActivePlayerNotif()
    {
        NotificationParams content  = new NotificationParams(context);


        if(isDailyRewardWindow()) {
            notifType = getDailyRewardNotifType();
        } else if(isWeeklyChallengeUnlockedAndUnplayed()) {
            notifType = 27;
        } else if(isDcStreakActive()) {
            notifType = getDcNotifType();
            // Stores 1 after copy 7 and 0 after anything else, including streak types 16, 17 and
            // 19. It is written before sendNotification, so it changes even when a later check
            // suppresses the notification.
            saveLastDcNotifType(notifType == 7 ? 1 : 0); // alternate between the two daily challenge copies
        } else if(isReturnDayEligible()) {
            notifType = 24;
        } else {
            if(alarmType == 3) {
                notifType = 9;
            } else {
                notifType = 10;
            }
        }

        configureNotification(notifType, content);
        sendNotification(content);
        Log.d("wordsearchtrip", "notif: sending C notif: " + notifType);
    }

    /**
     * Mode 1 needs a login today. Mode 0 needs a login yesterday, with lapsedDays 0 covering the
     * year-end wrap. Any other mode value never qualifies.
     */
    boolean isReturnDayEligible()
    {
        if(!gameState.isReturnNotifEnabled())
        {
            return false;
        }

        return (gameState.getReturnNotifMode() == 1 && lastLoginDay == currentDay) || (gameState.getReturnNotifMode() == 0 && (lastLoginDay == currentDay-1 || lapsedDays == 0));
    }

    /**
     * A shield day of 0 means no shield, so the streak is never broken. Otherwise the streak is
     * broken once it reaches the shield day: streak 3 with shield day 3 gives true, streak 2 gives
     * false.
     */
    boolean isStreakBroken()
    {
        if(gameState.getDCShieldDay() == 0){
            return false;
        }


        return gameState.getDCStreak() >= gameState.getDCShieldDay();
    }

    boolean isDcStreakActive()
    {
        return gameState.shouldShowDailyChallengeNotifForCUsers();
    }

    /**
     * A one-day window starting at the next reward timestamp, with the upper bound excluded.
     * Example: next reward at 5000 gives true from 5000 up to 5000 plus DAY_IN_SECONDS minus one.
     */
    boolean isDailyRewardWindow()
    {
        long ct = PSUtil.getCurrentTimestamp();
        return gameState.isInDailyRewardsVariant() && ct >= gameState.getNextDailyRewardTimestamp() && ct < gameState.getNextDailyRewardTimestamp() + Constants.DAY_IN_SECONDS;
    }

    /**
     * Shared by the weekly event and tree climb end senders; the end time is compared in PSUtil
     * timestamp units.
     */
    boolean isTreeClimbActive()
    {
        return gameState.isTreeClimbEnabled() && (PSUtil.getCurrentTimestamp() < gameState.getTreeClimbEndTime());
    }

    boolean isWeeklyChallengeUnlockedAndUnplayed()
    {
        return gameState.isWeeklyChallengeUnlocked() && !gameState.isWeeklyChallengePlayed();
    }

    /**
     * A valid streak experiment gives streak-based copy; otherwise the copies alternate, with a
     * stored 0 giving copy 7 and any other stored value giving copy 8.
     */
    int getDcNotifType()
    {
        if(gameState.isValidDCStreakExp())
        {
            return getDcStreakNotifType();
        }

        int lastDcNotifTypeSent = getLastSentDcNotifType();
        if(lastDcNotifTypeSent == 0)
        {
            Log.d("wordsearchtrip", "notif: dc notif copy 1");
            return 7;
        } else {
            Log.d("wordsearchtrip", "notif: dc notif copy 2");
            return 8;
        }
    }

    /**
     * Streak 0 gives 16; a streak below the shield day gives 17; a streak at or above it gives 19.
     * A shield day of 0 with a positive streak therefore gives 19.
     */
    int getDcStreakNotifType()
    {
        if(gameState.getDCStreak() == 0){
            return 16;
        }
        if( gameState.getDCStreak() < gameState.getDCShieldDay()){
            return 17;
        }

        return 19;
    }

    /**
     * Used by sendReturnNotif: a streak below the shield day gives urgent copy 18, otherwise copy
     * 20.
     */
    int getDcPostShieldNotifType()
    {
        if(gameState.getDCStreak() < gameState.getDCShieldDay()){
            return 18;
        }
        return 20;
    }

    /**
     * A milestone day comes first (4); otherwise the parity of the next reward day decides, so day
     * 3 gives 5 and day 4 gives 6.
     */
    int getDailyRewardNotifType()
    {
        if(gameState.isMilestoneRewardDay()){
            return 4;
        }

        if(gameState.getNextDailyRewardDay() % 2 == 1){
            return 5;
        }

        return 6;
    }

    /**
     * Maps the exact lapsed-day count to a copy. Counts not listed, such as 15 to 21 or 26, log
     * no_match and send nothing. lapsedDays 0 never arrives here, because it makes the player
     * current.
     */
    void sendLapsedPlayerNotif()
    {
        switch(lapsedDays)
        {
            case 1:
                if(gameState.isWeeklyChallengeUnlocked()) {
                    notifType = 28;
                } else if(isStreakBroken()) {
                    notifType = 21;
                } else {
                    notifType = 1;
                }
                break;
            case 2:
                if(isStreakBroken()) {
                    notifType = 21;
                } else if(gameState.shouldShowDailyChallengeNotifForLUsers()) {
                    // Same alternation as getDcNotifType: a stored 0 gives copy 7, anything else
                    // gives copy 8.
                    notifType = getLastSentDcNotifType() == 0 ? 7 : 8;
                } else {
                    notifType = 1;
                }
                break;
            case 4:
                if(gameState.isWeeklyChallengeUnlocked()) {
                    notifType = 28;
                } else if(isStreakBroken()) {
                    notifType = 21;
                } else {
                    notifType = 1;
                }
                break;
            case 5:
                notifType = 3;
                break;
            case 3:
            case 11:
            case 8:
                // The notification type is only chosen here when daily rewards are enabled;
                // otherwise nothing is sent.
                if(gameState.isInDailyRewardsVariant())
                {
                    notifType = 5;
                } else {
                    Analytics.logEvent("local", "not_sent", trackDay, "", alarmType+"", "", "no_match", "1", "");
                    Log.d("wordsearchtrip", "notif: NO-NOTIF ::" + SkipReason.L_NO_MATCH + " NOTIF-TYPE :: " + trackDay);
                    return;
                }
                break;
            case 6:
            {
                if(isStreakBroken()) {
                    notifType = 21;
                } else {
                    notifType = 1;
                }
                break;
            }
            case 9:
            case 12:
            case 22:
            case 24:
            {
                notifType = 1;
                break;
            }
            case 10:
            case 14:
            case 25:
            {
                notifType = 2;
                break;
            }
            case 7:
            case 13:
            case 23:
            {
                if(gameState.shouldShowDailyChallengeNotifForLUsers())
                {
                    int lastDcNotifTypeSent = getLastSentDcNotifType();
                    if(lastDcNotifTypeSent == 0)
                    {
                        notifType = 7;
                    } else {
                        notifType = 8;
                    }
                } else {
                    notifType = 1;
                }
                break;
            }
            default:
                if(lapsedDays < 27) {
                    Analytics.logEvent("local", "not_sent", trackDay, "", alarmType+"", "", "no_match", "1", "");
                    Log.d("wordsearchtrip", "notif: NO-NOTIF ::" + SkipReason.L_NO_MATCH + " NOTIF-TYPE :: " + trackDay);
                    return;
                }
                // From day 27 on, a fortnightly cycle: offset 0 gets the daily challenge or hint
                // copy, offset 7 gets the hint copy, and every other day is skipped. Example: 41
                // gives 14 and mod 0; 34 gives mod 7; 30 gives mod 3 and is skipped.
                int cycleDays = lapsedDays - 27;
                int mod = cycleDays % 14;
                if(mod == 0) {
                    // Every two weeks
                    if(gameState.shouldShowDailyChallengeNotifForLUsers())
                    {
                        int lastDcNotifTypeSent = getLastSentDcNotifType();
                        if(lastDcNotifTypeSent == 0)
                        {
                            notifType = 7;
                        } else {
                            notifType = 8;
                        }
                    } else {
                        notifType = 1;
                    }
                } else if(mod == 7) {
                    // Every Week in between
                    notifType = 1;
                } else {
                    Analytics.logEvent("local", "not_sent", trackDay, "", alarmType+"", "", "no_match", "1", "");
                    Log.d("wordsearchtrip", "notif: NO-NOTIF ::" + SkipReason.L_NO_MATCH + " NOTIF-TYPE :: " + trackDay);
                    return;
                }
                break;
        }

        NotificationParams content  = new NotificationParams(context);
        // Only the two daily challenge copies advance the alternation, and it is saved before
        // sendNotification runs its checks.
        if(notifType == 7 || notifType == 8)
        {
            saveLastDcNotifType(notifType == 7 ? 1 : 0); // alternate between the two daily challenge copies
        }

        configureNotification(notifType, content);
        sendNotification(content);
        Log.d("wordsearchtrip", "notif: sending L notif: " + notifType);
    }

    /**
     * Alarm type 4, first match wins: 26 for a login today with the weekly challenge unlocked and
     * unplayed; 18 or 20 for a current player with an active daily challenge and a valid streak
     * experiment; then 25; then daily quest 15. With no match notifType is still 0 on a fresh
     * receiver instance, and nothing is sent.
     */
    void sendReturnNotif()
    {
        NotificationParams content  = new NotificationParams(context);

        if((lastLoginDay == currentDay) && gameState.isWeeklyChallengeUnlocked() && !gameState.isWeeklyChallengePlayed()) {
            notifType = 26;
        }
        else if(isCurrentPlayer && isDcStreakActive() && gameState.isValidDCStreakExp()) {
            notifType = getDcPostShieldNotifType();
        }
        else if(isReturnDayEligible()) {
            notifType = 25;
        } else if(shouldSendDailyQuestNotif()) {
            notifType = 15;
        }

        if(notifType != 0)
        {
            configureNotification(notifType, content);
            sendNotification(content);
        }
    }

    /**
     * True for current players with the quest notification flag on and the quest not yet
     * completed.
     */
    private boolean shouldSendDailyQuestNotif()
    {
        return isCurrentPlayer && gameState.shouldShowDailyQuestNotif() && !gameState.isDailyQuestCompleted();
    }

    /**
     * Order of steps: ensure the channel exists on O+, skip if the app is live in the foreground,
     * note whether notifications are disabled on N+, skip at the daily limit, build the tap
     * intent, count the send, then post. Both skips are bypassed by skipChecks. Returns false only
     * for those two skips; a blocked device still returns true.
     */
    private boolean sendNotification(NotificationParams content)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                // Runs on every send so the channel exists before notify; creating it again with
                // the same id does not add a second channel.
                NotificationChannel channel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
        }

        String notifName = content.getNotifTrackingName();
        // Type 1 is plain text; any other value is logged as image and built with custom views.
        String textOrImage = content.getNotifType() == 1 ? "text" : "image";

        if(!skipChecks && appLive && !appInBackground) {
            Log.i("wordsearchtrip", "notif:  Not sending notif as the app is open");
            Analytics.logEvent("local", "not_sent", trackDay, notifName,  alarmType+"",textOrImage, "app_open", "1", "");
            return  false;
        }

        String gameBlock = "not_blocked";
        // areNotificationsEnabled exists from API 24; on older devices the notification counts as
        // not blocked.
        if((sdk >= Build.VERSION_CODES.N ) && notificationManager != null && !notificationManager.areNotificationsEnabled()){
            gameBlock = "game_blocked";
            Log.d("wordsearchtrip", "notif: System notification status - blocked in this device :'-(");
        }

        if(!skipChecks && isDailyLimitReached())
        {
            // don't send any notification if daily limit reached
            Analytics.logEvent("local", "not_sent", trackDay, notifName, alarmType+"",textOrImage, "limit_reached", "1", "");
            return  false;
        }

        Intent myIntent = new Intent(context, MainActivity.class);

        // Open an activity
        myIntent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The extras repeat the tracking fields of the sent event, so a tap can be matched to the
        // day label, copy, alarm slot and format.
        Bundle bundleForIntent = new Bundle();
        bundleForIntent.putString("from", "local");
        bundleForIntent.putString("day", trackDay);
        bundleForIntent.putString("notifName", notifName);
        bundleForIntent.putString("notifSlot", alarmType + "");
        bundleForIntent.putString("textOrImage", textOrImage);
        myIntent.putExtras(bundleForIntent);
        Log.i("wordsearchtrip", "notif: Click tracking - on send:"+trackDay+":"+notifName+":"+alarmType+":"+textOrImage);

        // The timestamp cast to int gives a different request code per send, so
        // FLAG_UPDATE_CURRENT does not rewrite an earlier notification's intent.
        int requestCode = (int)PSUtil.getCurrentTimestamp();

        PendingIntent pendingIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // FLAG_IMMUTABLE exists from API 23, and Android 12 and later require a mutability
            // flag on PendingIntents.
            pendingIntent = PendingIntent.getActivity(context, requestCode, myIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, requestCode, myIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        }


        Notification notification = buildNotification(pendingIntent, content);

        // Counting and the twelve-hour timestamp happen before the blocked check, so a send to a
        // device with notifications disabled still uses up the daily limit and the gap.
        incrementTimesSent();
        updateLastDailyNotifTime();

        if(gameBlock.equals("game_blocked")){
            Analytics.logEvent("local", "not_sent", trackDay, notifName, alarmType+"",textOrImage, "trackBlock", "1", "");
        } else {
            // One fixed id for all of these, so a new local notification replaces the previous one
            // if it is still showing.
            notificationManager.notify(Constants.DAILY_NOTIF_ID, notification);
            Analytics.logEvent("local", "sent", trackDay, notifName, alarmType+"",textOrImage, "", "1", "");
        }

        return true;
    }

    /**
     * Static, so the value outlives individual receiver instances in the process; the exit timer
     * reads it again when it fires.
     */
    public static void setAppLive (boolean live)
    {
        appLive = live;
    }

    public static void setAppInBackground (boolean inBackground) {
        appInBackground = inBackground;
    }

    /**
     * Analytics is only used once its init has succeeded.
     */
    private void reportException(Exception e){
        if(sdkInitialized) {
            Analytics.logException(e);
        }
    }

    /**
     * After 120000 ms (two minutes) a timer rechecks appLive and, if it is still false,
     * System.exit ends the whole process. Because of the recheck, an app that comes up in between
     * keeps the process alive.
     */
    private void scheduleAppExit()
    {
        Log.d("wordsearchtrip", "exit application :: appLive: " + appLive);
        if(!appLive) {
            // exit the process after two minutes if the app is still not live
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if(!AlarmReceiver.appLive) {
                            Log.i("wordsearchtrip", "exit application");
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        AlarmReceiver.this.reportException(e);
                    }
                }
            }, 120000);
        }
    }

    /**
     * The count blocks only when date_sent matches today's dd/MM/yyyy string; a count stored under
     * an earlier date never blocks. Example: a count at the limit stored with yesterday's date is
     * not a limit reached.
     */
    private boolean isDailyLimitReached()
    {
        SharedPreferences pref = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);
        int timesSent = pref.getInt("times_sent", -1);
        String dateSent = pref.getString("date_sent", "01/01/2000"); // eg: 28/01/2020

        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // Uses the default locale and time zone; incrementTimesSent formats with the same pattern,
        // so the string comparison lines up.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = dateFormat.format(date);

        // add notif only if is not greater than the limit
        if(timesSent >= Constants.NOTIF_LIMIT_PER_DAY && dateSent.equals(currentDate))
        {
            Log.d("wordsearchtrip", "notif: notif limit: 4, times sent on " + dateSent + " is " + timesSent + ", limit reached");
            return  true;
        }

        Log.d("wordsearchtrip", "notif: notif limit: 4, times sent on " + dateSent + " is " + timesSent + ", limit reached not reached");
        return false;
    }

    /**
     * The default of 0 makes the next daily challenge copy 7.
     */
    private int getLastSentDcNotifType(){
        SharedPreferences pref = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);
        return pref.getInt("last_sent_dc_notif_type", 0);
    }

    private long getLastDailyNotifTime() {
        SharedPreferences pref = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);
        return pref.getLong("last_daily_notif", 0 );
    }

    private void saveLastDcNotifType(int type)
    {
        SharedPreferences pref = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);
        pref.edit().putInt("last_sent_dc_notif_type", type).apply();
    }

    /**
     * Resets the count to 0 when the stored date is not today, then adds one. Example: 3 stored
     * with yesterday's date becomes 1; 2 stored with today's date becomes 3. The date and count
     * are written in one edit.
     */
    private void incrementTimesSent()
    {
        SharedPreferences pref = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);
        int timesSent = pref.getInt("times_sent", -1);
        String dateSent = pref.getString("date_sent", "01/01/2000"); // eg: 28/01/2020

        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = dateFormat.format(date);

        // if notifs were sent on a previous date set times sent back to 0
        if(!(dateSent.equals(currentDate)))
        {
            timesSent = 0;
        }

        timesSent ++;
        Log.d("wordsearchtrip", "notif: notif limit: times sent on " + currentDate + " is " + timesSent);

        pref.edit().putString("date_sent", currentDate).putInt("times_sent", timesSent).apply();
    }

    /**
     * Only alarm types 1 and 3 write the timestamp, the same types whose dispatchNotification
     * reads it, so other alarm types do not push back the daily flow.
     */
    private void updateLastDailyNotifTime() {
        // Update last sent daily notif time
        if(alarmType == 1 || alarmType == 3)
        {
            Log.d("wordsearchtrip", "notif: sent recently updated: " + PSUtil.getCurrentTimestamp());
            SharedPreferences pref = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);
            pref.edit().putLong("last_daily_notif", PSUtil.getCurrentTimestamp()).apply();
        }
    }

    /**
     * A notification type of 1 gets the standard text layout; any other value uses the custom
     * views.
     */
    private Notification buildNotification(PendingIntent pendingIntent, NotificationParams content)
    {
        Notification notification = null;
        boolean isText = content.getNotifType() == 1;

        if (isText)
        {
            notification = buildSimpleNotification(pendingIntent,content);
        } else {
            notification = buildCustomNotification(pendingIntent, content);
        }
        return notification;
    }

    /**
     * BigTextStyle shows the full message when expanded, auto-cancel removes the notification on
     * tap, and only-alert-once keeps a replacement under the same id from alerting again.
     */
    private Notification buildSimpleNotification(PendingIntent contentIntent, NotificationParams content)
    {
        String title = content.getTitle();
        String message = content.getMessage();
        Bitmap bitmap = content.getLargeIcon();
        Log.d("wordsearchtrip", "notif: title and message:" + title + " " + message);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setLargeIcon(bitmap)
                .setSmallIcon(R.mipmap.icon_notif)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(Constants.NOTIFICATION_CHANNEL);
        }

        return builder.build();
    }

    /**
     * Below API 16 it falls back to the text layout. Before API 24 the compact view goes through
     * setContent and the expanded view is set on bigContentView after build; from API 24 the
     * builder's custom view setters are used. A null view is left unset.
     */
    private Notification buildCustomNotification(PendingIntent pendingIntent, NotificationParams content)
    {

        Bitmap bitmap = content.getLargeIcon();
        int icon = content.getSmallIconResource();

        RemoteViews compactView = content.generateSmallView();
        RemoteViews expandedView = content.generateBigView();

        Notification notification = null;

        int sdk = Build.VERSION.SDK_INT;

        if(sdk < Build.VERSION_CODES.JELLY_BEAN)
        {
            notification = buildSimpleNotification(pendingIntent,content);
        }
        else
        {
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(bitmap)
                    .setSmallIcon(icon)
                    .setAutoCancel(true);

            if (sdk >= Build.VERSION_CODES.O) {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL);
            }

            if (sdk < Build.VERSION_CODES.N) {
                if (compactView != null) {
                    builder.setContent(compactView);
                }

                notification = builder.build();

                if (expandedView != null) {
                    notification.bigContentView = expandedView;
                }
            } else {
                if (compactView != null) {
                    builder.setCustomContentView(compactView);
                }
                if (expandedView != null) {
                    builder.setCustomBigContentView(expandedView);
                }

                notification = builder.build();
            }
        }
        return notification;
    }

    /**
     * Resets the config to empty first, so a disabled variant, an empty path, an empty file or an
     * exception before the parse completes leaves no overrides. The file is a bundled Flutter
     * asset when the local flag is set, otherwise a file system path. If the top level has a key
     * equal to the variant number, that sub-object becomes the config. Example: variant 2 with
     * {"2":{"7":{"t":..,"m":..}}} overrides copy 7.
     */
    private void loadTextNotifConfig() {

        try {

            InputStream inputStream = null;
            textNotifConfig = new JSONObject();

            if(gameState.getTextNotifVariant() <= 0 || gameState.getFilePathForTextNotifConfig().equals("")) {
                return;
            }

            if(gameState.shouldUseLocalFileForTextNotifConfig()) {
                // Flutter asset paths have to be mapped to their packaged asset key before
                // AssetManager can open them.
                String assetKey = FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(gameState.getFilePathForTextNotifConfig());
                inputStream = context.getAssets().open(assetKey);
            } else {
                inputStream = new FileInputStream(new File(gameState.getFilePathForTextNotifConfig()));
            }



            String json = Util.convertStreamToString(inputStream);
            Log.d("wordsearchtrip", "notif: json loaded for text notif " + json);

            if (json.isEmpty()) {
                Log.d("wordsearchtrip", "notif: json is empty");
                return;
            }

            textNotifConfig = new JSONObject(json);

            if(textNotifConfig.has(Integer.toString(gameState.getTextNotifVariant()))) {
                textNotifConfig = textNotifConfig.getJSONObject(Integer.toString(gameState.getTextNotifVariant()));
            }

            Log.d("wordsearchtrip", "notif: text notif config " + textNotifConfig.toString());

        } catch (Exception e) {
            Log.d("wordsearchtrip", "notif: exception while parsing json " + e.toString());
        }
    }

    /**
     * Sets the resource copy and tracking name for the type, then applies an override from
     * textNotifConfig if one exists. A type with no case keeps whatever the new NotificationParams
     * held.
     */
    private NotificationParams configureNotification(int type, NotificationParams content)
    {
        // Every type starts as the plain text format.
        content.setNotifType(1);

        switch (type) {
            case 1:
                    content.setTitle(context.getResources().getString(R.string.hint_title));
                    content.setMessage(context.getResources().getString(R.string.hint_message));
                    content.setNotifTrackingName("hint");
                    break;
                case 2:
                    content.setTitle(context.getResources().getString(R.string.puzzle_preview_title));
                    content.setMessage(context.getResources().getString(R.string.puzzle_preview_message));
                    content.setNotifTrackingName("puzzle");
                    break;
                case 3:
                    content.setTitle(context.getResources().getString(R.string.country_title));
                    content.setMessage(context.getResources().getString(R.string.country_message));
                    content.setNotifTrackingName("country");
                    break;
                case 4:
                    content.setTitle(context.getResources().getString(R.string.daily_reward_1_title));
                    content.setMessage(context.getResources().getString(R.string.daily_reward_1_message));
                    content.setNotifTrackingName("daily_reward_milestone");
                    break;
                case 5:
                    content.setTitle(context.getResources().getString(R.string.daily_reward_2_title));
                    content.setMessage(context.getResources().getString(R.string.daily_reward_2_message));
                    content.setNotifTrackingName("daily_reward_1");
                    break;
                case 6:
                    content.setTitle(context.getResources().getString(R.string.daily_reward_3_title));
                    content.setMessage(context.getResources().getString(R.string.daily_reward_3_message));
                    content.setNotifTrackingName("daily_reward_2");
                    break;
                case 7:
                    content.setTitle(context.getResources().getString(R.string.daily_challenge_1_title));
                    content.setMessage(context.getResources().getString(R.string.daily_challenge_1_message));
                    content.setNotifTrackingName("daily_challenge_1");
                    break;
                case 8:
                    content.setTitle(context.getResources().getString(R.string.daily_challenge_2_title));
                    content.setMessage(context.getResources().getString(R.string.daily_challenge_2_message));
                    content.setNotifTrackingName("daily_challenge_2");
                    break;
                case 9:
                    content.setTitle(context.getResources().getString(R.string.brain_1_title));
                    content.setMessage(context.getResources().getString(R.string.brain_1_message));
                    content.setNotifTrackingName("brain");
                    break;
                case 10:
                    content.setTitle(context.getResources().getString(R.string.brain_2_title));
                    content.setMessage(context.getResources().getString(R.string.brain_2_message));
                    content.setNotifTrackingName("brain");
                    break;
                case 11:
                    content.setTitle(context.getResources().getString(R.string.wisdom_tournament_start_title));
                    content.setMessage(context.getResources().getString(R.string.wisdom_tournament_start_message));
                    content.setNotifTrackingName("event_start");
                    break;
                case 12:
                    content.setTitle(context.getResources().getString(R.string.wisdom_tournament_motivation_title));
                    content.setMessage(context.getResources().getString(R.string.wisdom_tournament_motivation_message));
                    content.setNotifTrackingName("event_motivation");
                    break;
                case 13:
                    content.setTitle(context.getResources().getString(R.string.wisdom_tournament_about_to_end_title));
                    content.setMessage(context.getResources().getString(R.string.wisdom_tournament_about_to_end_message));
                    content.setNotifTrackingName("event_about_to_end");
                    break;
                case 14:
                    content.setTitle(context.getResources().getString(R.string.wisdom_tournament_end_title));
                    content.setMessage(context.getResources().getString(R.string.wisdom_tournament_end_message));
                    content.setNotifTrackingName("event_end");
                    break;
                case 15:
                    content.setTitle(context.getResources().getString(R.string.quest_title));
                    content.setMessage(context.getResources().getString(R.string.quest_message));
                    content.setNotifTrackingName("daily_quest");
                    break;
                case 16:
                    content.setTitle(context.getResources().getString(R.string.dc_streak_zero_title));
                    content.setMessage(context.getResources().getString(R.string.dc_streak_zero_message));
                    content.setNotifTrackingName("dc_streak_zero");
                    break;
                case 17:
                    content.setTitle(context.getResources().getString(R.string.dc_streak_motivation_title));
                    content.setMessage(context.getResources().getString(R.string.dc_streak_motivation_message));
                    content.setNotifTrackingName("dc_streak_motivation");
                    break;
                case 18:
                    content.setTitle(context.getResources().getString(R.string.dc_streak_urgent_title));
                    content.setMessage(context.getResources().getString(R.string.dc_streak_urgent_message));
                    content.setNotifTrackingName("dc_streak_urgent");
                    break;
                case 19:
                    content.setTitle(context.getResources().getString(R.string.dc_streak_post_shield_daytime_title));
                    content.setMessage(context.getResources().getString(R.string.dc_streak_post_shield_daytime_message));
                    content.setNotifTrackingName("dc_post_shield_daytime");
                    break;
                case 20:
                    content.setTitle(context.getResources().getString(R.string.dc_streak_post_shield_eod_title));
                    content.setMessage(context.getResources().getString(R.string.dc_streak_post_shield_eod_message));
                    content.setNotifTrackingName("dc_post_shield_eod");
                    break;
                case 21:
                    content.setTitle(context.getResources().getString(R.string.dc_streak_shield_lapser_title));
                    content.setMessage(context.getResources().getString(R.string.dc_streak_shield_lapser_message));
                    content.setNotifTrackingName("dc_streak_lapser");
                    break;
                case 22:
                    content.setTitle(context.getResources().getString(R.string.river_race_start_title));
                    content.setMessage(context.getResources().getString(R.string.river_race_start_message));
                    content.setNotifTrackingName("rr_motivation");
                    break;
                case 23:
                    content.setTitle(context.getResources().getString(R.string.d0_title));
                    content.setMessage(context.getResources().getString(R.string.d0_message));
                    content.setNotifTrackingName("d0");
                    break;
                case 24:
                    content.setTitle(context.getResources().getString(R.string.d1_1_title));
                    content.setMessage(context.getResources().getString(R.string.d1_1_message));
                    content.setNotifTrackingName("d1_1");
                    break;
                case 25:
                    content.setTitle(context.getResources().getString(R.string.d1_2_title));
                    content.setMessage(context.getResources().getString(R.string.d1_2_message));
                    content.setNotifTrackingName("d1_2");
                    break;
                case 26:
                    content.setTitle(context.getResources().getString(R.string.weekly_challenge_reminder_title));
                    content.setMessage(context.getResources().getString(R.string.weekly_challenge_reminder_message));
                    content.setNotifTrackingName("weekly_challenge_reminder");
                    break;
                case 27:
                    content.setTitle(context.getResources().getString(R.string.weekly_challenge_unlock_c_title));
                    content.setMessage(context.getResources().getString(R.string.weekly_challenge_unlock_c_message));
                    content.setNotifTrackingName("weekly_challenge_unlock_c");
                    break;
                case 28:
                    content.setTitle(context.getResources().getString(R.string.weekly_challenge_unlock_l_title));
                    content.setMessage(context.getResources().getString(R.string.weekly_challenge_unlock_l_message));
                    content.setNotifTrackingName("weekly_challenge_unlock_l");
                    break;
                case 29:
                    content.setTitle(context.getResources().getString(R.string.tree_climb_day_1_title));
                    content.setMessage(context.getResources().getString(R.string.tree_climb_day_1_message));
                    content.setNotifTrackingName("tree_climb_day_1");
                    break;
                case 30:
                    content.setTitle(context.getResources().getString(R.string.tree_climb_day_2_title));
                    content.setMessage(context.getResources().getString(R.string.tree_climb_day_2_message));
                    content.setNotifTrackingName("tree_climb_day_2");
                    break;
                case 31:
                    content.setTitle(context.getResources().getString(R.string.tree_climb_about_to_end_title));
                    content.setMessage(context.getResources().getString(R.string.tree_climb_about_to_end_message));
                    content.setNotifTrackingName("tree_climb_about_to_end");
                    break;
            }


        // text overrides from the loaded notif copy config
        if (textNotifConfig.has(Integer.toString(type))) {
            // An override needs both "t" and "m". With only one of them, or a value that is not an
            // object, the resource copy stays; the tracking name is never changed by an override.
            try {
                JSONObject config = textNotifConfig.getJSONObject(Integer.toString(type));
                Log.d("wordsearchtrip", "notif: notif config:" + config.has("t") + " " + config.has("m"));
                if (config.has("t") && config.has("m")) {
                    content.setNotifType(1);

                    content.setTitle(config.getString("t"));
                    content.setMessage(config.getString("m"));
                }
            } catch (Exception e) {
                Analytics.logException(e);
                Log.d("wordsearchtrip", "Error while setting text notif parasm");
            }
        }
        return  content;
    }
}
