/*
 * Holds runtime settings for the game. init stores a context, then loads saved JSON from local
 * storage into a static object; a missing or unparseable value keeps the previous object. Integer
 * lookups read that loaded object, while string lookups go through the current Game instance.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.Game;
import in.mellavo.GameSpecific;

import org.json.JSONObject;

public class PSRuntime {
    private static Context context = null;
    /**
     * Starts empty so integer lookups before a successful load return the default instead of
     * failing on null.
     */
    private static JSONObject rawRuntime = new JSONObject();

    public static void init(Context c) {
        setContext(c);
        // setContext runs before load so the context is in place when the saved data is read.
        load();
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static boolean load() {
        try {
            String runtimeData = GameSpecific.loadFromLocalStorage("");
            Log.d("wordsearchtrip", runtimeData);
            // Replaced only when parsing succeeds; on failure the old object stays and false is
            // returned.
            rawRuntime = new JSONObject(runtimeData);
            return true;
        } catch (Exception e) {
            Log.i("wordsearchtrip", "No data for PSRuntime yet.");
        }
        return false;
    }

    public static String getRawRuntimeString(String key) {
        Log.d("wordsearchtrip", "calling getRawRuntime PSRuntime" + key);
        String val = null;
        try {
            Game game = Game.get();
            // String values come from the Game instance, not from rawRuntime; any failure is
            // logged and null is returned.
            val = game.getRawRuntime(key);
            Log.d("wordsearchtrip", "value getRawRuntime PSRuntime" + val);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return val;
    }

    public static int getRawRuntimeInt(String key) {
        Log.d("wordsearchtrip", "calling getRawRuntime PSRuntime" + key);
        int val = 0;
        try {
            // A missing key or a non-integer value throws, is logged, and the result stays 0, so 0
            // also means "not found".
            val = rawRuntime.getInt(key);
            Log.d("wordsearchtrip", "value getRawRuntime PSRuntime" + val);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return val;
    }
}
