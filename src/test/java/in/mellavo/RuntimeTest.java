/*
 * Checks the "runtime" route and the "native" processResponse action against data the game wrote
 * with App.writeData before start. Failures are not thrown back to the caller. They show up either
 * as exception messages pushed to Dart, which lastException reads, or as log lines in
 * Robolectric's ShadowLog.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.App;

import in.mellavo.common.PSRuntime;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RuntimeTest {
    /**
     * Gives the class text of the newest exception message sent to Dart, or null when none has
     * been sent.
     */
    static String lastException(App app) {
        JSONObject m = app.lastToDart("kingdom", "exception");
        return m == null ? null : m.optString("class");
    }

    @Test
    public void runtimeValuesAreReadFromGameAndAMissingOneIsLogged() throws Exception {
        App app = new App().start();
        App.writeData("{\"aapsev_bn\":\"2_5\",\"rv1_switch\":3}");
        assertEquals("2_5", app.call("runtime", "{key:'aapsev_bn'}"));
        // A key the data lacks gives an empty string for aapsev_rv but null for an unknown key.
        // rv1Switch is read from rv1_switch, with its number 3 turned into the string "3".
        assertEquals("", app.call("runtime", "{key:'aapsev_rv'}"));
        assertEquals("3", app.call("runtime", "{key:'rv1Switch'}"));
        assertNull(app.call("runtime", "{key:'other'}"));
        // A missing raw int falls back to 0; the JSONException report only shows up after idle, so
        // it is posted to the main looper rather than sent at once.
        assertEquals(0, PSRuntime.getRawRuntimeInt("nrm"));
        app.idle();
        assertEquals("org.json.JSONException: No value for nrm", lastException(app));
    }

    @Test
    public void processResponseAcceptsAWellFormedAnswerAndLogsWhatIsMissing() throws Exception {
        App app = new App().start();
        String good = "{\"s\":true,\"c\":\"track\",\"a\":\"x\",\"d\":{}}";
        // A well-formed response must send nothing to Dart, so the message count is taken before
        // the call and compared after it.
        int before = app.toDart.size();
        assertEquals("true", app.call("native", new JSONObject().put("a", "processResponse").put("response", good).toString()));
        assertEquals(before, app.toDart.size());
        // Each of s, c, a and d is removed in turn from a fresh copy of the good response, and
        // each missing key is reported by name.
        for (String key : new String[] {"s", "c", "a", "d"}) {
            JSONObject response = new JSONObject(good);
            response.remove(key);
            app.call("native", new JSONObject().put("a", "processResponse").put("response", response.toString()).toString());
            assertEquals("org.json.JSONException: No value for " + key, lastException(app));
        }
        // Swapping the controller to user, which this path does not route, is only logged under
        // the wordsearchtrip tag.
        app.call("native", new JSONObject().put("a", "processResponse").put("response", good.replace("track", "user")).toString());
        assertTrue(ShadowLog.getLogsForTag("wordsearchtrip").stream().anyMatch(l -> l.msg.startsWith("Unknown controller received from server")));
    }
}
