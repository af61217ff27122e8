/*
 * Holds per-player settings and flags that the native Android side reads from a JSON file,
 * "ws_native_data.json", located through Util.getFlutterFilePath. The context must be set with
 * setContext before get is called. get then returns one shared instance and runs load on every
 * call, so callers always see the latest contents of the file. load copies only the keys present
 * in the file into fields, and the getters return those values. When the file is missing, load
 * sets the static isFirstLaunch flag, and init reads that flag to send a one-time first-launch
 * tracking event.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.Controller;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.wordtripsearch.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class Game {
    /**
     * Single shared instance, created lazily by get and reused afterwards, so values from earlier
     * loads stay in it.
     */
    private static Game game = null;
    /**
     * Set through setContext; get refuses to build or return the instance while this is null.
     */
    static Context context;

    private int notifRandomMinute = 0;
    private int lastLogin = 0, consLogin = 0;
    private String psId = "";
    private String syncId = "";
    private String trackingRefId = "";
    /**
     * Set to true by load only when the data file does not exist. load never clears it, so once
     * set it stays true for the life of the process.
     */
    static boolean isFirstLaunch = false;
    private int puzzlesCompleted, totalPuzzles;
    private boolean isInDailyRewardsVariant = false;
    private int nextDailyRewardDay = 0;
    private long nextDailyRewardTimestamp = 0;
    private boolean isMilestoneRewardDay = false;
    private boolean shouldShowDailyQuestNotif = false;
    private boolean isDailyQuestCompleted = false;
    private boolean shouldShowDailyChallengeNotifForCUsers = false;
    private boolean shouldShowDailyChallengeNotifForLUsers = false;
    private boolean shouldUseRV2 = false;
    private boolean isInstalledFromDtBuild = false;
    private boolean isInNotifOptsVariant = false;
    private boolean isInWisdomTournamentVariant = false;
    private boolean isWisdomTournamentStartNotifEligible = false;
    private boolean isWisdomTournamentStartedForUser = false;
    private long wisdomTournamentEndTime = 0;
    private boolean useLocalFileForTextNotifConfig = true;
    private String filePathForTextNotifConfig = "";
    private int textNotifVariant = 0;
    private String gameEnv = "";
    private String apsBNEligibleVariants = "";
    private String apsITEligibleVariants = "";
    private String apsRVEligibleVariants = "";
    private int rv1Switch = 0;
    private int dcStreak = 0;
    private int dcShieldDay = 0;
    private boolean isValidDCStreakExp = false;
    private long day0NotifTime = 0;
    private long riverRaceStartTime = 0;
    private long riverRaceEndTime = 0;
    private boolean isReturnNotifEnabled = false;
    private int returnNotifMode = 0;
    private boolean isTreeClimbEnabled = false;
    private long treeClimbEndTime = 0;
    private boolean isWeeklyChallengeUnlocked = false;
    private boolean isWeeklyChallengePlayed = false;

    public static void setContext(Context c) {
        context = c;
    }

    public static boolean isContextSet() {
        return context != null;
    }

    /**
     * Throws before touching the file if no context has been set. Because load runs on every call
     * and only overwrites keys present in the JSON, a key missing from the latest file keeps
     * whatever value an earlier load or setter left in the field.
     */
    public static Game get() throws Exception {
        if (context == null) throw new Exception("game: context must be initialized before asking for game object.");

        if (game == null) game = new Game();
        game.load();

        return game;
    }

    /**
     * Depends on isFirstLaunch, which only load sets, so get must have run first. Otherwise the
     * first-launch event is never sent. The controller context is set here, before the immediate
     * tracking call.
     */
    public static void init(MainActivity activity){
        if(isFirstLaunch) {
            Controller.setContext(activity);
            Track.trackCounterImmediate("first_launch", "start", "", "", ""+PSUtil.getCurrentTimestamp(), PSUtil.getOsVersion(), "", "", "");
        }
    }

    /**
     * Each JSON key overwrites one field, and only when that key is present, so a file holding
     * {"cl":3} changes consLogin to 3 and leaves every other field as it was. Parsing stops at the
     * first failure. Fields assigned before the failing key keep their new values, and later ones
     * keep their old values.
     */
    public void load() {
        File file = new File(Util.getFlutterFilePath("ws_native_data.json"));

        try {
            FileInputStream fin = new FileInputStream(file);
            String jsonString = Util.convertStreamToString(fin);
            // An empty file is treated as "nothing to load": it returns with every field unchanged
            // and, unlike a missing file, does not mark a first launch.
            if(jsonString.isEmpty()) {
                Log.d("wordsearchtrip", "game: native json is empty ");
                return;
            }
            // A malformed string throws here and goes to the generic catch below, so no field is
            // changed.
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("nrm"))
                notifRandomMinute = jsonObject.getInt("nrm");
            if(jsonObject.has("ll"))
                lastLogin = jsonObject.getInt("ll");
            if (jsonObject.has("cl"))
                consLogin = jsonObject.getInt("cl");
            if(jsonObject.has("pi"))
                psId = jsonObject.getString("pi");
            if(jsonObject.has("sid"))
                syncId = jsonObject.getString("sid");
            if (jsonObject.has("tr"))
                trackingRefId = jsonObject.getString("tr");
            if(jsonObject.has("drv"))
                isInDailyRewardsVariant = jsonObject.getBoolean("drv");
            if(jsonObject.has("drndr"))
                nextDailyRewardDay = jsonObject.getInt("drndr");
            if(jsonObject.has("drndt"))
                nextDailyRewardTimestamp = jsonObject.getLong("drndt");
            if(jsonObject.has("drmrd"))
                isMilestoneRewardDay = jsonObject.getBoolean("drmrd");
            if(jsonObject.has("ssdqn"))
                shouldShowDailyQuestNotif = jsonObject.getBoolean("ssdqn");
            if(jsonObject.has("idqc"))
                isDailyQuestCompleted = jsonObject.getBoolean("idqc");
            if(jsonObject.has("sdcnc"))
                shouldShowDailyChallengeNotifForCUsers = jsonObject.getBoolean("sdcnc");
            if(jsonObject.has("sdcnl"))
                shouldShowDailyChallengeNotifForLUsers = jsonObject.getBoolean("sdcnl");
            if(jsonObject.has("surv2"))
                shouldUseRV2 = jsonObject.getBoolean("surv2");
            if(jsonObject.has("dt"))
                isInstalledFromDtBuild = jsonObject.getBoolean("dt");
            if(jsonObject.has("nov"))
                isInNotifOptsVariant = jsonObject.getBoolean("nov");
            if(jsonObject.has("wtv"))
                isInWisdomTournamentVariant = jsonObject.getBoolean("wtv");
            if(jsonObject.has("wtsne"))
                isWisdomTournamentStartNotifEligible = jsonObject.getBoolean("wtsne");
            if(jsonObject.has("wtsu"))
                isWisdomTournamentStartedForUser = jsonObject.getBoolean("wtsu");
            if(jsonObject.has("wtet"))
                wisdomTournamentEndTime = jsonObject.getLong("wtet");
            if(jsonObject.has("uln"))
                useLocalFileForTextNotifConfig = jsonObject.getBoolean("uln");
            if(jsonObject.has("fpn"))
                filePathForTextNotifConfig = jsonObject.getString("fpn");
            if(jsonObject.has("tnv"))
                textNotifVariant = jsonObject.getInt("tnv");
            if(jsonObject.has("gameEnv"))
                gameEnv = jsonObject.getString("gameEnv");
            if(jsonObject.has("aapsev_bn"))
                apsBNEligibleVariants = jsonObject.getString("aapsev_bn");
            if(jsonObject.has("aapsev_it"))
                apsITEligibleVariants = jsonObject.getString("aapsev_it");
            if(jsonObject.has("aapsev_rv"))
                apsRVEligibleVariants = jsonObject.getString("aapsev_rv");
            if(jsonObject.has("rv1_switch"))
                rv1Switch = jsonObject.getInt("rv1_switch");
            if(jsonObject.has("dcs"))
                dcStreak = jsonObject.getInt("dcs");
            if(jsonObject.has("sd"))
                dcShieldDay = jsonObject.getInt("sd");
            if(jsonObject.has("vds"))
                isValidDCStreakExp = jsonObject.getBoolean("vds");
            if(jsonObject.has("d0nt"))
                day0NotifTime = jsonObject.getLong("d0nt");
            if(jsonObject.has("rrst"))
                riverRaceStartTime = jsonObject.getLong("rrst");
            if(jsonObject.has("rret"))
                riverRaceEndTime = jsonObject.getLong("rret");
            if(jsonObject.has("rne"))
                isReturnNotifEnabled = jsonObject.getBoolean("rne");
            if(jsonObject.has("rnm"))
                returnNotifMode = jsonObject.getInt("rnm");
            if(jsonObject.has("tce"))
                isTreeClimbEnabled = jsonObject.getBoolean("tce");
            if(jsonObject.has("tcet"))
                treeClimbEndTime = jsonObject.getLong("tcet");
            if(jsonObject.has("wcu"))
                isWeeklyChallengeUnlocked = jsonObject.getBoolean("wcu");
            if(jsonObject.has("wcp"))
                isWeeklyChallengePlayed = jsonObject.getBoolean("wcp");
            Log.d("wordsearchtrip", "game: jsonString: "+jsonString);
        }catch (FileNotFoundException e) {
            isFirstLaunch = true;
            Log.d("wordsearchtrip", "game: load exception file not found "+e.getMessage());
        }catch (Exception e){
            Log.d("wordsearchtrip", "game: load exception "+e.getMessage());
        }
    }

    public int getNotifRandomMinute(){
        return notifRandomMinute;
    }

    public int getLastLogin(){
        return lastLogin;
    }

    public int getConsecutiveLogins(){
        return consLogin;
    }

    public int getPuzzlesCompleted() { return puzzlesCompleted; }

    public int getTotalPuzzles() { return totalPuzzles; }

    public String getPsId() { return psId; }

    public String getSyncId() {
        return syncId;
    }

    public String getTrackingRefId() {
        return trackingRefId;
    }

    /**
     * Changes only the in-memory value. The next get call runs load again, and if the file
     * contains "tr", that value replaces the one set here.
     */
    public void setTrackingRefId(String trackingRefId) {
        this.trackingRefId =  trackingRefId;
    }

    public boolean isInDailyRewardsVariant() { return isInDailyRewardsVariant; }

    public int getNextDailyRewardDay() { return nextDailyRewardDay; }

    public long getNextDailyRewardTimestamp() { return nextDailyRewardTimestamp; }

    public boolean isMilestoneRewardDay() { return isMilestoneRewardDay; }

    public boolean shouldShowDailyQuestNotif() { return shouldShowDailyQuestNotif; }

    public boolean isDailyQuestCompleted() { return isDailyQuestCompleted; }

    public boolean shouldShowDailyChallengeNotifForCUsers() { return shouldShowDailyChallengeNotifForCUsers; }

    public boolean shouldShowDailyChallengeNotifForLUsers() { return shouldShowDailyChallengeNotifForLUsers; }

    public boolean shouldUseRV2() { return shouldUseRV2; }

    public boolean isInstalledFromDtBuild() { return isInstalledFromDtBuild; }

    public boolean isInNotifOptsVariant() { return isInNotifOptsVariant; }

    public boolean isInWisdomTournamentVariant() { return isInWisdomTournamentVariant; }

    public boolean isWisdomTournamentStartNotifEligible() { return isWisdomTournamentStartNotifEligible; }

    public boolean isWisdomTournamentStartedForUser() { return isWisdomTournamentStartedForUser; }

    public long getWisdomTournamentEndTime() { return wisdomTournamentEndTime; }

    public boolean shouldUseLocalFileForTextNotifConfig() { return useLocalFileForTextNotifConfig; }

    public String getFilePathForTextNotifConfig() { return filePathForTextNotifConfig; }

    public int getTextNotifVariant() { return textNotifVariant; }

    public String getGameEnv() { return gameEnv; }

    /**
     * Maps a runtime name to its stored string. The names match the JSON keys except for
     * "rv1Switch", whose file key is "rv1_switch". The int is returned as text, so rv1Switch = 2
     * gives "2". Any other name returns null.
     */
    public String getRawRuntime(String runtimeName){
        switch (runtimeName){
            case "aapsev_bn": return apsBNEligibleVariants;
            case "aapsev_it": return apsITEligibleVariants;
            case "aapsev_rv": return apsRVEligibleVariants;
            case "rv1Switch": return String.valueOf(rv1Switch);
            default: return null;
        }
    }

    public int getDCStreak(){
        return dcStreak;
    }

    public int getDCShieldDay(){
        return dcShieldDay;
    }

    public boolean isValidDCStreakExp(){
        return isValidDCStreakExp;
    }

    public long getDay0NotifTime() { return day0NotifTime; }

    public long getRiverRaceStartTime() { return riverRaceStartTime; }

    public long getRiverRaceEndTime() { return riverRaceEndTime; }

    public boolean isReturnNotifEnabled() { return isReturnNotifEnabled; }

    public int getReturnNotifMode() { return returnNotifMode; }

    public boolean isTreeClimbEnabled() { return isTreeClimbEnabled; }

    public long getTreeClimbEndTime() { return treeClimbEndTime; }

    public boolean isWeeklyChallengeUnlocked() { return isWeeklyChallengeUnlocked; }

    public boolean isWeeklyChallengePlayed() { return isWeeklyChallengePlayed; }
}
