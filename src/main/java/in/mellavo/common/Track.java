/*
 * Turns nine-field counters into JSON messages with route "track" and hands them to FlutterBridge.
 * The three public methods differ only in the action name and in whether the message is critical.
 * A trackCounter sent while the channel is down is dropped.
 */
package in.mellavo.common;

import android.content.Context;

import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

/**
 * Counters go to Dart, which sends them to the server. The nine fields are kingdom, phylum, class,
 * order, family, genus, species, value and extra. Immediate and native counters are critical: they
 * wait for the channel when it is not up yet.
 */
public class Track {
    public static Context context = null;
    private static Track track = null;

    public static void setContext(Context c) {
        context = c;
    }

    public static Track get() {
        if (track == null) track = new Track();
        return track;
    }

    public static void trackCounter(String k, String p, String c, String o, String f, String g, String s, String v, String e) {
        send("trackCounter", false, k, p, c, o, f, g, s, v, e);
    }

    public static void trackCounterImmediate(String k, String p, String c, String o, String f, String g, String s, String v, String e) {
        send("trackCounterImmediate", true, k, p, c, o, f, g, s, v, e);
    }

    public static void trackCounterNative(String k, String p, String c, String o, String f, String g, String s, String v, String e) {
        send("trackCounterNative", true, k, p, c, o, f, g, s, v, e);
    }

    private static void send(String action, boolean isCritical, String... fields) {
        // Fields map to these names by position, so every caller must pass exactly nine values in
        // this order. A null field is sent as an empty string.
        String[] names = {"kingdom", "phylum", "class", "order", "family", "genus", "species", "value", "extra"};
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route", "track");
            msgInfo.put("action", action);
            for (int i = 0; i < names.length; i++) {
                msgInfo.put(names[i], fields[i] == null ? "" : fields[i]);
            }
        } catch (Exception ex) {
        }
        // The message is sent even if building the JSON failed, carrying whatever keys were set.
        FlutterBridge.sendDataToFlutterModule(msgInfo.toString(), false, isCritical);
    }
}
