/*
 * Static entry points that gather calls into the shared helpers, so callers need only one class:
 * tracking, analytics, local storage, quest notification data, cross-promotion and the Flutter
 * bridge. Nearly every method forwards its arguments unchanged. The class also holds identifiers
 * used elsewhere: the log tag, the game id that names the download folder in Util, and the quest
 * data file names. Its only logic of its own is writing a byte array to a file and turning
 * cross-promotion notification outcomes into tracking strings.
 */
package in.mellavo;

import android.content.Context;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.pspn.Quests;
import in.mellavo.pspn.XPromoUtil;

import java.io.File;
import java.io.FileOutputStream;

public class PSPNGameSpecific {

    public static final String TAG = "wordsearchtrip";
    public static final int GAME_ID = 27;
    public static final String QUESTS_DATA = "ws_quests.json";
    public static final String QUESTS_NOTIF_DATA = "notif_ws_quests.json";
    public static final String QUESTS_COME_BACK_NOTIF = "come_back_notif_ws_quests.json";

    public static void setContext(Context context){
        Track.setContext(context);
    }
    public static void sendJSCallBack(String functionName, String message ){
        Util.sendJSCallBack(functionName,message);
    }
    /**
     * Creates or overwrites fileName inside the directory returned by PSUtil.getFilesDirPath().
     * The stream is closed by try-with-resources, and any failure is logged instead of thrown, so
     * callers get no sign that the write failed.
     */
    public static void saveFileAs( String fileName, byte[] data){
        try (FileOutputStream out = new FileOutputStream(new File(PSUtil.getFilesDirPath(), fileName))) {
            out.write(data);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
    public static void showMessage(String message){
        PSUtil.showMessage(message);
    }
    public static void logException(Exception e){
        Analytics.logException(e);
    }
    public static void gettingSharedData(String pkgs,String runningGameId ){
        XPromoUtil.gettingSharedData(pkgs,runningGameId );
    }

    public static void shareDataBetweenGames(String encodedAllGamesDataArray,String progressTobeShared){
        XPromoUtil.shareDataBetweenGames(encodedAllGamesDataArray, progressTobeShared);
    }

    public static void saveNotifData( int type, boolean isRefreshed, boolean isScheduled){
        Quests.saveNotifData(type,isRefreshed,isScheduled);
    }
    public static String loadFromLocalStorage(String fileToLoad) {
        return GameSpecific.loadFromLocalStorage(fileToLoad);
    }
    public static boolean saveToLocalStorage(String fileName, String data) {
        return GameSpecific.saveToLocalStorage(fileName,data);
    }
    public static void sendDataToFlutterModule(String messageToSend, boolean isWaitForCB) {
        FlutterBridge.sendDataToFlutterModule(messageToSend, isWaitForCB);
    }

    public static long getCurrentServerTime() {
        return PSUtil.getCurrentServerTime();
    }
    public static void sendDataToFlutterModule(String messageToSend, boolean isWaitForCB, boolean isCritical) {
        FlutterBridge.sendDataToFlutterModule(messageToSend, isWaitForCB, isCritical);
    }
    /**
     * Decision 0 becomes "not_sent" and is the only case that records errorCode; 1 is "sent" and 2
     * is "click". Any other value leaves both strings empty. For example, decision 0 with error
     * code 5 tracks "not_sent" with "5".
     */
    public static void sendXpromoNotifTracking(String gameReceived, String gameShown, Integer decision, Integer errorCode){
        String decisionString="";
        String errorCodeString="";
        switch(decision){
            case 0 : decisionString="not_sent";errorCodeString=errorCode.toString();break;
            case 1 : decisionString="sent";break;
            case 2 : decisionString="click";break;
        }

        Track.trackCounterNative("XPROMO",gameReceived,gameShown,"xpromo_notif",decisionString,errorCodeString,"","1","");
    }


    public static boolean areAnyOfTheAppsAvailable(String appsListJsonString) {
        return XPromoUtil.areAnyOfTheAppsInstalled(appsListJsonString);
    }
}
