/*
 * Schedules the game's local notification alarms and offers assorted helpers: file paths, stream
 * reading, purchase verification through the Adjust purchase SDK, and last-exit tracking.
 * setContext must be called first, since almost every method reads the static context.
 * setupDailyAlarm clears the old alarm request codes, then registers repeating daily slot alarms
 * and, for the wisdom tournament, one-shot alarms at fixed timestamps. Every alarm is a broadcast
 * PendingIntent to AlarmReceiver; its request code is the notification type, and its extras carry
 * that type and the time it was set. Messages for the Flutter side are JSON strings with a "route"
 * key, sent through FlutterBridge.
 */
package in.mellavo;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.ApplicationExitInfo;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * An instance is created only in adjustPurchaseVerification, as its verification callback;
 * everything else is static.
 */
public class Util implements OnADJPVerificationFinished {
	private static Game game;
	private static Context context = null;

	/**
	 * The game is Dart here: the message goes to Dart under the function's name. Returns whether it
	 * went now; while the channel is not up it is kept and goes later.
	 */
	public static boolean sendJSCallBack(String functionName, String message) {
		// Built under route "jsCallBack". A failing put is logged and the partly filled object is
		// still sent.
		JSONObject msgInfo = new JSONObject();
		try {
			msgInfo.put("route", "jsCallBack");
			msgInfo.put("function", functionName);
			msgInfo.put("message", message);
		} catch (Exception e) {
			Analytics.logException(e);
		}
		return FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false, true);
	}
	public static void setContext(Context con){
		context = con;
	}
	public static void init(){
		PSUtil.fetchAdvId();
		Analytics.fetchFirebaseAppInstanceId();
	}
	/**
	 * Calling it again replaces the earlier alarms, because each one is cancelled and set again
	 * under the same request code.
	 */
	public static void setupDailyAlarm(){

		// Without a context no PendingIntent can be built, so it logs and returns before touching
		// any alarm.
		if(context==null){
			Log.i(PSPNGameSpecific.TAG,"notif: Context not set in setupDailyAlarm");
			return;
		}

		Game game = null;
		try{
			// Game needs its own context before Game.get(). Exceptions here are swallowed.
			if(!Game.isContextSet()){
				Game.setContext(context);
			}
			game = Game.get();
		}catch(Exception e){
			//some error
		}


		// Cancels request codes from 1 up to but not including ALARM_GAME_NOTIF_RANGE_END. This
		// clears alarms of types that are no longer scheduled before the current ones are set.
		int cancelStart = 1;
		int cancelEnd = Constants.ALARM_GAME_NOTIF_RANGE_END;

		cancelOlderPendingIntents(cancelStart, cancelEnd);

		//generate a random minute for variation
		int randomMinute = game.getNotifRandomMinute();


		//set the first daily notif
		int notifHour;
		int minuteOffset;
		// One random minute is shared by all slots, so every slot fires at the same minute past
		// its hour. In the notification-options variant the afternoon slot uses its own hour and a
		// 30-minute offset, which setSlotNotifAlarm adds to that minute.
		if(game.isInNotifOptsVariant()){
			notifHour = Constants.NOTIF_OPTS_SLOT_AFTERNOON_HOUR;
			minuteOffset = 30;
		}else{
			notifHour = Constants.NOTIF_SLOT_AFTERNOON_HOUR;
			minuteOffset = 0;
		}
		int notifSecond = 0;
		setSlotNotifAlarm(Constants.ALARM_AFTERNOON, notifHour, minuteOffset, randomMinute, notifSecond);

		//set the evening notif
		notifHour = Constants.NOTIF_SLOT_EARLY_EVENING_HOUR;
		minuteOffset = 0;
		notifSecond = 0;
		setSlotNotifAlarm(Constants.ALARM_EARLY_EVENING, notifHour, minuteOffset, randomMinute, notifSecond);

		//set the late evening notif
		if(game.isInNotifOptsVariant()){
			notifHour = Constants.NOTIF_OPTS_SLOT_LATE_EVENING_HOUR;
		}else{
			notifHour = Constants.NOTIF_SLOT_LATE_EVENING_HOUR;
		}
		minuteOffset = 0;
		notifSecond = 0;
		setSlotNotifAlarm(Constants.ALARM_LATE_EVENING, notifHour, minuteOffset, randomMinute, notifSecond);

		//set the night notif
		notifHour = Constants.NOTIF_SLOT_DAY_END_HOUR;
		minuteOffset = 0;
		notifSecond = 0;
		setSlotNotifAlarm(Constants.ALARM_DAY_END, notifHour, minuteOffset, randomMinute, notifSecond);

		//set the wisdom notifications
		if(game.isInWisdomTournamentVariant() && game.isWisdomTournamentStartedForUser()){
			// Tournament times are in seconds, like PSUtil.getCurrentTimestamp(). They become
			// milliseconds only when passed to the alarm.
			long endTime = game.getWisdomTournamentEndTime();
			// 4 * 60 * 60 is 14400 seconds, so an end time of 100000 gives an about-to-end alarm
			// at 85600.
			long aboutToEndNotifTime = endTime - 4 * 60 * 60; //4 hours before end
			long endNotifTime = endTime; //at tournament end

			long curTsInSec = PSUtil.getCurrentTimestamp();

			//set up the about to end notif
			if(aboutToEndNotifTime!=0 && curTsInSec < aboutToEndNotifTime){
				// A zero time, or one already past, is not scheduled; setTimestampNotifAlarm would
				// also refuse a past time.
				setTimestampNotifAlarm(Constants.ALARM_WISDOM_TOURNAMENT_ABOUT_TO_END, aboutToEndNotifTime*1000, 0);
			}

			//set up the end notif
			if(endNotifTime!=0 && curTsInSec < endNotifTime){
				setTimestampNotifAlarm(Constants.ALARM_WISDOM_TOURNAMENT_END, endNotifTime*1000,0);
			}

		}
	}

	/**
	 * Fires once about five seconds from now. The hour, minute and second come from a calendar
	 * moved 5 seconds ahead and are passed as the slot time, with the minute in the random-minute
	 * argument and no offset.
	 */
	public static void sendTestNotif(){
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND,5);
		int notifHour = cal.get(Calendar.HOUR_OF_DAY);
		int notifMinute = cal.get(Calendar.MINUTE);
		int notifSecond = cal.get(Calendar.SECOND);
		setSlotNotifAlarm(Constants.ALARM_TEST, notifHour, 0, notifMinute, notifSecond);

	}

	/**
	 * Returns true whenever it reaches the end. notifType doubles as the PendingIntent request
	 * code, so each type has one alarm and setting a type again replaces it.
	 */
	public static boolean setSlotNotifAlarm(int notifType, int notifHour,int minuteOffset,int randomMin, int notifSecond)
	{
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		JSONObject info = new JSONObject();
		try{
			info.put("type",notifType);
			info.put("setTime", Long.toString(PSUtil.getCurrentTimestamp()));
		}
		catch(Exception ex){Analytics.logException(ex);}

		Bundle b = new Bundle();
		b.putString("info", info.toString()); //bundle for the notification resources
		intent.putExtras(b);
		PendingIntent pendingIntent;
		// API 23 and later also get FLAG_IMMUTABLE. FLAG_UPDATE_CURRENT makes an existing
		// PendingIntent for this request code take the new extras.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingIntent = PendingIntent.getBroadcast(context, notifType, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		}else{
			pendingIntent = PendingIntent.getBroadcast(context, notifType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// Adds the offset and carries any overflow into the hour. If MINUTES_IN_HOUR is 60, a
		// random minute of 45 with offset 30 gives 75, so the alarm moves to the next hour at
		// minute 15.
		if(minuteOffset!=0){
			randomMin = randomMin + minuteOffset;
			if(randomMin>= Constants.MINUTES_IN_HOUR){
				notifHour += 1;
				randomMin = randomMin % Constants.MINUTES_IN_HOUR;
			}
		}

		Calendar calendar = Calendar.getInstance();

		// If today's target time has passed, the first run moves to tomorrow: that is the same
		// hour with the current minute at or past the target, or any later hour. For example, at
		// 14:50 a 14:30 target starts tomorrow, while at 14:10 it starts today. Seconds are
		// ignored here. Test alarms skip the move, since their time is already in the future.
		int curHour = calendar.get(Calendar.HOUR_OF_DAY);
		int curMinute = calendar.get(Calendar.MINUTE);

		//if current time is less than the random min for the day, then the alarm
		//needs to be set for later today, else set it for next day
		if(((curHour==notifHour)&&(curMinute>=randomMin))||(curHour>notifHour)){
			//if the notif type is set to one for test simply takes the time from calendar
			if(notifType!=Constants.ALARM_TEST){
				//set it for next day
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		// Keeps the date chosen above and replaces only the time of day; the milliseconds of the
		// current moment remain.
		calendar.set(Calendar.HOUR_OF_DAY, notifHour);
		calendar.set(Calendar.MINUTE, randomMin);
		calendar.set(Calendar.SECOND, notifSecond);

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent); //cancel any previously set alarm
		if(notifType==Constants.ALARM_TEST){
			am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
		}else{
			// Repeats about once a day from the first trigger. An inexact repeat lets the system
			// shift delivery, so the exact minute is not guaranteed, and RTC alarms do not wake a
			// sleeping device.
			am.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		}

		Log.i(PSPNGameSpecific.TAG,"notif: Setting up alarm in Android: "+notifType+" "+calendar.getTime());

		return true;
	}

	/**
	 * Sets a one-shot alarm at the given epoch time minus notifDelaySubtractedInMin minutes. When
	 * that moment is not in the future it returns false and leaves any existing alarm of that type
	 * in place.
	 */
	public static boolean setTimestampNotifAlarm(int notifType,long notifTimestampInMillis, int notifDelaySubtractedInMin)
	{
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		JSONObject info = new JSONObject();
		try{
			info.put("type",notifType);
			info.put("setTime", Long.toString(PSUtil.getCurrentTimestamp()));
		}
		catch(Exception ex){Analytics.logException(ex);}

		Bundle b = new Bundle();
		b.putString("info", info.toString());

		intent.putExtras(b);
		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingIntent = PendingIntent.getBroadcast(context, notifType, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		}else{
			pendingIntent = PendingIntent.getBroadcast(context, notifType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		//subtract the delay (in minutes) from the timestamp
		Calendar calendar = Calendar.getInstance();
		// Minutes become milliseconds; for example, a 10:00 target with a delay of 15 fires at
		// 09:45.
		int delayInMillis = notifDelaySubtractedInMin*60*1000;
		calendar.setTimeInMillis(notifTimestampInMillis-delayInMillis);

		// Only times strictly later than now are scheduled.
		if(calendar.compareTo(Calendar.getInstance())>0){
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent); //cancel any previously set alarm
			am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
			Log.i(PSPNGameSpecific.TAG,"notif: Setting up alarm in Android: "+notifType+" "+calendar.getTime());

			return true;
		}else{
			return false;
		}

	}

	/**
	 * The intent here has no extras, but PendingIntent matching ignores extras, so the same
	 * receiver and request code find the alarm set earlier and cancel removes it. The test type is
	 * skipped, so a pending test alarm survives. On the first failure the loop stops and the
	 * remaining codes stay scheduled.
	 */
	private static void cancelOlderPendingIntents(int cancelAlarmRangeStart, int cancelAlarmRangeEnd){
		Log.d(PSPNGameSpecific.TAG, "notif: cancelling older pending alarms in range "+cancelAlarmRangeStart+":"+cancelAlarmRangeEnd);
		for(int i=cancelAlarmRangeStart;i<cancelAlarmRangeEnd;i++){
			//avoid the test notif type
			if(i==Constants.ALARM_TEST) continue;
			try{
				Intent intent = new Intent(context, AlarmReceiver.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pendingIntent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				}else{
					pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				}

				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	            am.cancel(pendingIntent);
			}catch(Exception e){
				//cannot cancel rest?
				Track.trackCounterNative("local", "alarm", e.toString(), "fail_cancel", "", "", "", "", "");
				Log.d(PSPNGameSpecific.TAG, "notif: some error occured while cancelling alarms");
				break;
			}
		}

	}

	/**
	 * getFilesDirPath returns the parent of the app's files directory, so "x.json" maps to
	 * "<parent>/app_flutter/flutter-x.json".
	 */
	public static String getFlutterFilePath(String fileName){
		return getFilesDirPath()+"/app_flutter/flutter-"+fileName;
	}

	/**
	 * With GAME_ID 27, "a.json" becomes "<parent>/app_flutter/27/a.json".
	 */
	public static String getDownloadedFilePath(String fileName){
		return getFilesDirPath()+"/app_flutter/"+PSPNGameSpecific.GAME_ID+"/"+fileName;
	}

	public static String getFilesDirPath(){
		//get the path of the private directory
		return context.getFilesDir().getParentFile().getAbsolutePath();
	}

	/**
	 * Reads line by line and appends "\n" after every line, including the last, so "a\r\nb"
	 * becomes "a\nb\n". On any exception it returns "" rather than the lines read so far.
	 */
	public static String convertStreamToString(InputStream is)  {
        String ret = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            ret = sb.toString();
        } catch (Exception e) {
            Log.i(PSPNGameSpecific.TAG, "game: convertStreamToString exception " + e.getMessage());
        }
        return ret;
    }


    /**
     * Gives 1 on January 1, up to 365 or 366, in the default time zone.
     */
    public static int getDayOfYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The result arrives later through onVerificationFinished on the new Util passed here.
     */
    public static void adjustPurchaseVerification(String sku, String purchaseToken, String developerToken){
		AdjustPurchase.verifyPurchase(sku, purchaseToken, developerToken, new Util());
	}

	/**
	 * Clears every notification this app has posted. Scheduled alarms are untouched, so later
	 * alarms still post.
	 */
	public static void cancelAllNotifications() {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	@Override
	public void onVerificationFinished(ADJPVerificationInfo verificationInfo) {

		//Build the verification status
		String status;
		// Maps each known verification state to a label; any other state, including null, becomes
		// "Not verified".
		if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed) {
			status = "Passed";
		} else if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateFailed) {
			status = "Failed";
		} else if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateUnknown) {
			status = "Unknown";
		} else {
			status = "Not verified";
		}

		try{
			JSONObject data = new JSONObject();
			data.put("route", "native");
			data.put("action", "adjustPurchaseVerification");
			data.put("status",status);

			// Sent with route "native" and action "adjustPurchaseVerification". A failure here is
			// dropped silently.
			FlutterBridge.sendDataToFlutterModule(data.toString(), false, true);

		}catch (Exception e){

		}
	}

	/**
	 * Runs only on Android 11 (API 30) and later; earlier versions report nothing.
	 */
	public static void trackLastSessionCloseReason() {
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

				ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// A pid of 0 and a maximum of 0 ask the platform for all recorded exits of that
				// package, newest first.
				List<ApplicationExitInfo> applicationExitInfoList = mgr.getHistoricalProcessExitReasons("com.wordsearch.wordtrip.crossword.puzzle", 0, 0);
				Iterator<ApplicationExitInfo> iterator = applicationExitInfoList.iterator();
				// only the most recent exit is reported
				if (iterator.hasNext()) {
					ApplicationExitInfo exitInfo = iterator.next();
					Log.d("wordsearchtrip", "exit info: reason: " + exitInfo.getReason() + ", timestamp: " + exitInfo.getTimestamp() +", description: " + exitInfo.getDescription());
					Track.trackCounterImmediate("debug","app_close_reason",String.valueOf(exitInfo.getReason()),String.valueOf(exitInfo.getTimestamp()),exitInfo.getDescription(),"","","","");
				}
			}
		}catch (Exception e){
			// Any failure is tracked as app_close_reason_err with the exception text.
			Track.trackCounterImmediate("debug","app_close_reason_err", e.toString(), "", "", "", "", "", "");
		}
	}

}
