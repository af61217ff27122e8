/*
 * Keeps the list of the maker's games that Dart sends and reports which of them are installed.
 * Stores the progress shared between games in one local-storage file. Picks the game to promote.
 * gettingSharedData fills listedGames, which getGameToPromote reads, so nothing can be promoted
 * until Dart has listed games. Every install check uses the PackageManager of the activity given
 * to setActivity.
 */
package in.mellavo.pspn;

import android.app.Activity;
import android.content.pm.PackageManager;

import in.mellavo.GameSpecific;
import in.mellavo.common.Analytics;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cross-promotion between the maker's games: which of them are installed, and the progress the
 * games share, kept in local storage.
 */
public class XPromoUtil {
    static final String SHARED_DATA_FILE = "xpromo_shared_data.json";
    private static Activity activity = null;
    /** The maker's games that Dart last listed, by package name. */
    private static final List<String> listedGames = new ArrayList<>();

    public static void setActivity(Activity act) {
        activity = act;
    }

    /**
     * pkgs is a JSON array of package names. Dart gets the shared progress kept so far and which of
     * the listed games are installed.
     */
    public static void gettingSharedData(String pkgs, String runningGameId) {
        JSONObject msgInfo = new JSONObject();
        try {
            JSONArray packages = new JSONArray(pkgs);
            JSONArray installed = new JSONArray();
            // The list is cleared only after pkgs has parsed, so bad JSON keeps the previous list.
            // The new list keeps Dart's order, which decides which game is promoted.
            listedGames.clear();
            for (int i = 0; i < packages.length(); i++) {
                listedGames.add(packages.getString(i));
                if (isAppInstalled(packages.getString(i))) installed.put(packages.getString(i));
            }
            String sharedData = GameSpecific.loadFromLocalStorage(SHARED_DATA_FILE);
            msgInfo.put("route", "pspn");
            msgInfo.put("controller", "quests");
            msgInfo.put("action", "sharedData");
            msgInfo.put("gameId", runningGameId);
            msgInfo.put("installed", installed);
            // With nothing stored yet, Dart gets an empty object. Stored text that is not JSON
            // throws, and the early return means no message is sent.
            msgInfo.put("sharedData", sharedData == null ? new JSONObject() : new JSONObject(sharedData));
        } catch (Exception e) {
            Analytics.logException(e);
            return;
        }
        // Not critical, so this message is lost if the channel is down.
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false);
    }

    public static void shareDataBetweenGames(String encodedAllGamesDataArray, String progressTobeShared) {
        JSONObject sharedData = new JSONObject();
        try {
            sharedData.put("allGamesData", encodedAllGamesDataArray);
            sharedData.put("progress", progressTobeShared);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        // This overwrites the whole file, and the two values are kept as strings, not parsed.
        GameSpecific.saveToLocalStorage(SHARED_DATA_FILE, sharedData.toString());
    }

    public static boolean areAnyOfTheAppsInstalled(String appsListJsonString) {
        try {
            JSONArray apps = new JSONArray(appsListJsonString);
            for (int i = 0; i < apps.length(); i++) {
                if (isAppInstalled(apps.getString(i))) return true;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        // Returns false for an empty list and for text that is not a JSON array.
        return false;
    }

    /**
     * The first listed game that is not installed, or null.
     */
    public static String getGameToPromote() {
        for (String pkg : listedGames) {
            if (!isAppInstalled(pkg)) return pkg;
        }
        return null;
    }

    private static boolean isAppInstalled(String packageName) {
        try {
            // setActivity must run first: only NameNotFoundException is caught, so a null activity
            // throws out of here.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
