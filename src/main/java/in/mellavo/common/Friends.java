/*
 * Keeps one process-wide record of friend lists (playing friends, invitable friends and a separate
 * ps friends list) with their refresh timestamps, and persists it as one JSON object through
 * GameSpecific local storage. get() creates the instance on first use and loads it. Each update
 * method reloads from storage, replaces one list and saves, so stored data wins over unsaved
 * memory between steps. A Facebook refresh is a chain: attemptUpdate asks FacebookWrapper for
 * playing friends, updatePlayingFriends stores them and asks for invitable friends, and
 * updateInvitableFriends stores those and stamps lastUpdate. The invite helpers read
 * invitableFriends and pictures saved under each friend's name.
 */
package in.mellavo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friends {
    private static Context context = null;
    public static Controller friendsController = null;

    /**
     * The single instance. The static methods read it directly, so most of them need get() to have
     * run first.
     */
    private static Friends friends = null;
    private JSONArray invitableFriends = new JSONArray();
    private JSONArray playingFriends = new JSONArray();
    private JSONArray psFriends = new JSONArray();
    /**
     * Seconds from PSUtil.getCurrentTimestamp; 0 means never fetched, which opens the one-day
     * gate.
     */
    private long lastUpdate = 0;
    private long lastPsUpdate = 0;
    private int lastReqTo = 0;
    private int lastInviteTo = 0;
    private JSONObject sentAtMap = new JSONObject();

    private Friends() {

    }

    /**
     * Assigns friends before load() runs, which matters because load's failure path saves through
     * the static friends field.
     */
    public static Friends get() throws Exception {
        if (friends == null){
            friends = new Friends();
            friends.load();
        }
        return friends;
    }

    public static void setContext(Context newContext){
        context = newContext;
    }

    /**
     * Every key is read with a throwing getter, so one missing or mistyped key sends the whole
     * read to the catch. Fields read before the failing key keep their loaded values and the rest
     * keep what they held, and that mix is what gets saved. Example: stored data without psFriends
     * keeps playingFriends through sentAtMap from storage and saves psFriends and lastPsUpdate as
     * they were in memory.
     */
    private boolean load(){
        try{
            String storedJson = GameSpecific.loadFromLocalStorage("");
            JSONObject friendsData = new JSONObject(storedJson);

            playingFriends = friendsData.getJSONArray("playingFriends");
            invitableFriends = friendsData.getJSONArray("invitableFriends");
            lastUpdate = friendsData.getLong("lastUpdate");
            lastReqTo = friendsData.getInt("lastReqTo");
            lastInviteTo = friendsData.getInt("lastInviteTo");
            sentAtMap = friendsData.getJSONObject("sentAtMap");
            psFriends = friendsData.getJSONArray("psFriends");
            lastPsUpdate = friendsData.getLong("lastPsUpdate");

            return true;
        }
        catch (Exception e) {
            // Unreadable data is replaced by the defaults
            friends.save();
            Log.i("wordsearchtrip", "Exception when reading friends data.");
            return false;
        }
    }

    /**
     * Writes the static instance's fields rather than this object's, which match while only the
     * singleton exists. All eight fields go into one JSON object under one storage entry, and any
     * failure is logged and reported as false.
     */
    public boolean save(){
        JSONObject friendsData = new JSONObject();
        try {
            friendsData.put("playingFriends", friends.playingFriends);
            friendsData.put("invitableFriends", friends.invitableFriends);
            friendsData.put("psFriends", friends.psFriends);
            friendsData.put("lastUpdate", friends.lastUpdate);
            friendsData.put("lastPsUpdate", friends.lastPsUpdate);
            friendsData.put("lastReqTo", friends.lastReqTo);
            friendsData.put("lastInviteTo", friends.lastInviteTo);
            friendsData.put("sentAtMap", friends.sentAtMap);

            GameSpecific.saveToLocalStorage("", friendsData.toString());

            return true;
        }catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
    }

    public static void attemptUpdate() {
        if (friends == null) {
            try {
                friends = Friends.get();
            } catch (Exception ex) { Analytics.logException(ex); return; }
        }
        Log.i("wordsearchtrip", "DEBUG:: Friends.java attemptUpdate Attempting friend list update");
        // The timestamps are compared in seconds. A lastUpdate of 0, as after reset, always
        // triggers a fetch.
        long curTimestamp = PSUtil.getCurrentTimestamp();
        if (curTimestamp - Friends.friends.lastUpdate > Constants.SECONDS_IN_DAY){
            FacebookWrapper.getPlayingFriends();
        } else {
            Log.i("wordsearchtrip", "DEBUG:: Unable to fetch friends right now " + Friends.friends.lastUpdate);
        }
        // Runs whether or not the Facebook gate opened; the ps list has its own daily timestamp.
        attemptPsFriendsUpdate();
    }

    public static void attemptPsFriendsUpdate() {
        if (friends == null) {
            try {
                friends = Friends.get();
            } catch (Exception ex) { Analytics.logException(ex); return; }
        }
        Log.i("wordsearchtrip", "DEBUG:: Friends.java attemptPsFriendsUpdate Attempting PS friends update");
        long curTimestamp = PSUtil.getCurrentTimestamp();
        if (curTimestamp - Friends.friends.lastPsUpdate > Constants.SECONDS_IN_DAY){
            syncPsFriends();
        } else {
            Log.i("wordsearchtrip", "DEBUG:: Unable to fetch friends right now ");
        }
    }

    /**
     * Clears memory only and does not save. The update methods call load() before changing
     * anything, so a reset not followed by save() is overwritten by stored data on the next
     * update.
     */
    public static void reset() {
        Log.d("wordsearchtrip", "DEBUG:: reset friends called");
        friends.invitableFriends = new JSONArray();
        friends.playingFriends = new JSONArray();
        friends.psFriends = new JSONArray();
        friends.lastUpdate = 0;
        friends.lastPsUpdate = 0;
        friends.lastReqTo = 0;
        friends.lastInviteTo = 0;
        friends.sentAtMap = new JSONObject();
    }

    public static void updatePlayingFriends(JSONObject friendsObj){
        try {
            if (friends == null) {
                try {
                    friends = Friends.get();
                } catch (Exception ex) { Analytics.logException(ex); return; }
            }

            // Reloading first picks up whatever was last saved, and the save below writes those
            // fields back with only playingFriends replaced.
            friends.load();
            friends.playingFriends = friendsObj.getJSONArray("data");
            friends.save();

            // Continues the refresh chain; lastUpdate is deliberately left alone until the
            // invitable list arrives.
            FacebookWrapper.getInvitableFriends();

        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void updateInvitableFriends(JSONObject friendsObj){
        try {
            if (friends == null){
                friends = Friends.get();
            }
            if (friends == null) {
                return;
            }
            friends.load();
            friends.invitableFriends = friendsObj.getJSONArray("data");
            Log.i("wordsearchtrip", "Invitable friends:"+friends.invitableFriends.length());
            // Only this step stamps lastUpdate, so the daily gate in attemptUpdate closes only
            // after both lists have been stored.
            friends.lastUpdate = PSUtil.getCurrentTimestamp();

            friends.save();
            Log.i("wordsearchtrip", "DEBUG:: Friends fetched:"+friends.invitableFriends.length()+";"+friends.playingFriends.length());
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Returns -2 when the singleton is not loaded and -3 when the invitable list is empty.
     * Otherwise it returns a start index from PSUtil.getRandomIntInRange(0, 10), reset to 0 when
     * larger than the list length. Example: with 4 friends a draw of 7 becomes 0, while a draw of
     * 3 stays 3.
     */
    public static int getRandomInvitableIndex(){
        if (friends == null){
            return -2;
        }
        int invitableFriendsSize = friends.invitableFriends.length();
        if (invitableFriendsSize == 0) {
            return -3;
        }
        int randIndex = PSUtil.getRandomIntInRange(0, 10);
        if (randIndex > invitableFriendsSize)
        {
            randIndex = 0;
        }
        return randIndex;
    }

    /**
     * Fills the first maxSize slots of the caller's arrays, walking from the random start and
     * wrapping modulo 10; positions at or past the list length fall back to friend 0. Example:
     * start 8, 3 friends, maxSize 3 visits 8, 9, 0, which map to friends 0, 0, 0. Negative codes
     * from the index pass through unchanged. The method returns -4 at the first missing picture
     * and -1 on any exception (including arrays shorter than maxSize); otherwise it returns the
     * last friend index used.
     */
    public static int getRandomInvitable(Bitmap[] invitablePics, String[] invitableNames, int maxSize){
        int randIndex = getRandomInvitableIndex();
        if (randIndex == -1 || randIndex == -2 || randIndex == -3) {
            return randIndex;
        }
        int invitableFriendsSize = friends.invitableFriends.length();
        int startIndex = randIndex;
        try{
            for(int ix=0; ix<maxSize; ix++){
                int curIndex = (startIndex + ix)%10;
                if (curIndex < invitableFriendsSize) {
                    randIndex = curIndex;
                } else {
                    randIndex = 0;
                }
                invitableNames[ix] = friends.invitableFriends.getJSONObject(randIndex).getString("name");

                // Pictures are looked up as files-dir path, slash, name plus ".jpg", the same name
                // form that downloadTopKInvitableFriends requests.
                String filePath = PSUtil.getFilesDirPath();
                filePath = filePath + "/" + invitableNames[ix] + ".jpg";
                invitablePics[ix] = BitmapFactory.decodeFile(filePath);
                if (invitablePics[ix] == null) {
                    return -4;
                }
            }
        }catch (Exception e) {
            Analytics.logException(e);
            return -1;
        }
        return randIndex;
    }

    /**
     * A failure in User.get() is only reported. The method then returns early when fbAccessToken,
     * refId or fbid in the base map is an empty string.
     */
    public static void syncPsFriends() {
        Log.i("wordsearchtrip", "Attempting to sync ps friends");
        try {
            User.get();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        HashMap<String, String> checkMap = User.getBaseMap();
        if (checkMap.get("fbAccessToken").equals("") || checkMap.get("refId").equals("") || checkMap.get("fbid").equals("")) {
            Log.i("wordsearchtrip", "Not yet ready to fetch ps friends");
            return;
        }
    }

    /**
     * Only "sync" responses are handled, and a failed one leaves state unchanged. psfriends
     * arrives as a JSON string holding an object, and its Friends array replaces psFriends.
     * Stamping lastPsUpdate here starts the one-day wait checked in attemptPsFriendsUpdate.
     */
    public static void respHandler(String respCmd, JSONObject respData, boolean success) {
        if (respCmd.equals("sync")) {
            if (!success) {
                return;
            }
            try {
                String psfriends = respData.getString("psfriends");
                JSONObject friendsObj = new JSONObject(psfriends);
                friends.psFriends = friendsObj.getJSONArray("Friends");
                friends.lastPsUpdate = PSUtil.getCurrentTimestamp();
                friends.save();
            } catch (Exception ex) {
                Analytics.logException(ex);
            }
        }
    }

    /**
     * Builds a Facebook Graph picture request for a 200 by 200 image, authorized with
     * FacebookWrapper's current access token.
     */
    public String getFbPicUrl(String fbid){
        String token = FacebookWrapper.getAccessToken();
        return "https://graph.facebook.com/"+fbid+"/picture?type=normal&width=200&height=200&access_token="+token;
    }

    /**
     * Reads the first k invitable friends, so a k above the list length throws JSONException to
     * the caller. Each pass appends "url,name.jpg;" and hands the whole accumulated string to
     * downloadFile. For example, the call for friend 2 also carries the entries for friends 0 and
     * 1.
     */
    public static void downloadTopKInvitableFriends(int k) throws JSONException {
        Log.d("wordsearchtrip", "starting download top k friends");
        String url_str = "";
        for(int ix=0; ix<k; ix++){
            JSONObject friend = friends.invitableFriends.getJSONObject(ix);
            String url = friend.getJSONObject("picture").getJSONObject("data").getString("url");
            url_str = url_str + url + "," + friend.getString("name") + ".jpg;";
            GameSpecific.downloadFile(friend.getString("name"), url_str, "", "", "");
        }
        Log.d("wordsearchtrip", "downloading invitable friends " + url_str);
    }
}
