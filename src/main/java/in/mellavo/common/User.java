/*
 * Keeps one User, and builds a map of the player's identifiers from Game and FacebookWrapper.
 */
package in.mellavo.common;

import in.mellavo.Game;

import java.util.HashMap;

/**
 * The signed-in player: the Facebook token and id from FacebookWrapper, the ref id from Game.
 */
public class User {
    private static User user = null;

    public static User get() throws Exception {
        if (user == null) user = new User();
        // The result is not used; if Game.get() throws, the exception reaches the caller.
        Game.get();
        return user;
    }

    public static HashMap<String, String> getBaseMap() {
        HashMap<String, String> baseMap = new HashMap<>();
        String refId = "";
        try {
            // A failure here leaves refId empty instead of failing the whole map.
            refId = Game.get().getTrackingRefId();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        baseMap.put("fbAccessToken", FacebookWrapper.getAccessToken());
        baseMap.put("refId", refId);
        baseMap.put("fbid", FacebookWrapper.getUserID());
        return baseMap;
    }
}
