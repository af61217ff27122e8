/*
 * Checks the install-referrer flow on Robolectric, where no Play Store exists. It reads the log
 * lines the client writes and the counter rows the app sends to Dart. logged and row are shared
 * helpers, also used by InstallReferrerDelayTest.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.App;

import in.mellavo.common.InstallReferrer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    /**
     * Matches any log message under the tag that contains the text as a substring, so callers can
     * pass a fragment.
     */
    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /**
     * Flattens a Dart message into the action followed by eight fields, separated by '|'. A
     * missing key becomes an empty field, so "||" marks an absent value.
     */
    static String row(JSONObject m) {
        StringBuilder b = new StringBuilder(m.optString("action"));
        for (String k : new String[] {"kingdom", "phylum", "class", "order", "family", "genus", "species", "value"}) {
            b.append('|').append(m.optString(k));
        }
        return b.toString();
    }

    @Test
    public void startAsksTheClientUntilTheReferrerWasHandled() {
        new App().start();
        // The real client runs and finds no Play Store, so the log shows it is unsupported.
        assertTrue("the real client answered: no Play Store here", logged("wordsearchtrip", "InstallReferrer not supported"));

        // Once the handled flag is set, a fresh startConnection stops before contacting the
        // client. ShadowLog is cleared so that only this call's logs are checked.
        App.context().getSharedPreferences("prefs_misc", 0).edit().putBoolean("install_referrer", true).apply();
        ShadowLog.clear();
        new InstallReferrer().startConnection(App.context());
        assertTrue(logged("wordsearchtrip", "details already fetched"));
        assertFalse(logged("wordsearchtrip", "not supported"));
    }

    @Test
    public void storeInstallReachesAdjustThenTheStartReadsTheReferrerAndSkipsAPairWithoutEquals() throws Exception {
        // "broken" has no '=' and is skipped; utm_term is missing, so its field in the row below
        // stays empty.
        App.install("utm_source=google&broken&utm_medium=cpc&utm_content=plain&utm_campaign=spring");
        // App.install hands the whole referrer string to Adjust, which logs it unchanged.
        assertTrue(logged("Adjust", "referrer utm_source=google&broken&utm_medium=cpc&utm_content=plain&utm_campaign=spring"));
        App app = new App().start();
        assertEquals("trackCounterImmediate|install|google|cpc||plain|spring||1", row(app.lastToDart("kingdom", "install")));
    }
}
