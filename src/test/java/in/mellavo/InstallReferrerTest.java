package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.installreferrer.api.ReferrerDetails;

import host.App;

import in.mellavo.common.InstallReferrer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    static void handle(String referrer) {
        Bundle b = new Bundle();
        b.putString("install_referrer", referrer);
        new InstallReferrer().handleReferrer(new ReferrerDetails(b));
    }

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
        assertTrue("the real client answered: no Play Store here", logged("wordsearchtrip", "InstallReferrer not supported"));

        App.context().getSharedPreferences("prefs_misc", 0).edit().putBoolean("install_referrer", true).apply();
        ShadowLog.clear();
        new InstallReferrer().startConnection(App.context());
        assertTrue(logged("wordsearchtrip", "details already fetched"));
        assertFalse(logged("wordsearchtrip", "not supported"));
    }

    @Test
    public void decodedFieldsAreTrackedAsInstallAndAPairWithoutEqualsIsSkipped() {
        App app = new App().start();
        handle("utm_source%3Dgoogle%26broken%26utm_medium%3Dcpc%26utm_content%3Dplain%26utm_campaign%3Dspring");
        app.idle();
        assertEquals("trackCounterImmediate|install|google|cpc||plain|spring||1", row(app.lastToDart("kingdom", "install")));
    }

    @Test
    public void installBroadcastReachesAdjust() {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dgoogle%26utm_medium%3Dcpc");
        App.context().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Adjust", "referrer utm_source=google&utm_medium=cpc"));
    }
}
