/*
 * Installs with a referrer whose utm_content carries nested JSON, then waits in real time so the
 * delayed counters reach Dart. Each Dart message is checked as a flattened row from
 * InstallReferrerTest.row. The test ends by reading the "install_referrer" flag in prefs_misc.
 */
package in.mellavo;

import static in.mellavo.InstallReferrerTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The only test that waits real time (~32 s): the referrer's timers are java.util.Timer tasks. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerDelayTest {
    @Test
    public void refCodeCheckAndDelayedCountersReachDartThenTheReferrerCountsAsHandled() throws Exception {
        App.writeData("{\"sid\":\"s1\"}");
        // The "source" value is a JSON string inside JSON, so its quotes are escaped twice: once
        // for the Java literal and once for the inner string.
        String content = "{\"app\":\"a1\",\"t\":\"99\",\"source\":\"{\\\"data\\\":\\\"snap\\\",\\\"nonce\\\":\\\"n1\\\"}\"}";
        App.install("utm_source=fb&utm_medium=social&utm_term=ref&utm_campaign=c1&utm_content=" + content);
        App app = new App().start();
        // Right after start, only the immediate "react" counter has been sent, with value 1.
        assertEquals("trackCounterImmediate|react|fb|social|ref|" + content + "|c1||1", row(app.lastToDart("kingdom", "react")));

        // sleepSeconds, not waitSeconds, because these delays run on wall time.
        app.sleepSeconds(32);
        assertEquals("trackCounter|install|code|validating|server|" + content + "|auto||0", row(app.lastToDart("phylum", "code")));
        String clickAndBegin = app.lastToDart("kingdom", "react").getString("species");
        // The species field holds two numbers joined by an underscore; it is read back from the
        // message and then used in the expected row instead of being predicted.
        assertTrue(clickAndBegin.matches("\\d+_\\d+"));
        assertEquals("trackCounterImmediate|react|fb|social|playstore_dl|" + content + "|c1|" + clickAndBegin + "|0", row(app.lastToDart("kingdom", "react")));
        // The fb_amm row is built from the fields of the content JSON, including the nonce, data
        // and app taken from the nested source.
        assertEquals("trackCounterImmediate|fb_amm|fb|c1|snap|n1|99|a1|0", row(app.lastToDart("kingdom", "fb_amm")));
        assertTrue(App.context().getSharedPreferences("prefs_misc", 0).getBoolean("install_referrer", false));
    }
}
