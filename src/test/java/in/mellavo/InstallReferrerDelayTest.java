package in.mellavo;

import static in.mellavo.InstallReferrerTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.installreferrer.api.ReferrerDetails;

import host.App;

import in.mellavo.common.InstallReferrer;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The only test that waits real time (~32 s): the referrer's timers are java.util.Timer tasks. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerDelayTest {
    @Test
    public void refCodeCheckAndDelayedCountersReachDartThenTheReferrerCountsAsHandled() throws Exception {
        App app = new App().start();
        App.writeData("{\"sid\":\"s1\"}");
        App.context().getPackageManager().setInstallerPackageName(App.context().getPackageName(), "com.android.vending");
        String content = "{\"app\":\"a1\",\"t\":\"99\",\"source\":\"{\\\"data\\\":\\\"snap\\\",\\\"nonce\\\":\\\"n1\\\"}\"}";
        Bundle b = new Bundle();
        b.putString("install_referrer", URLEncoder.encode("utm_source=fb&utm_medium=social&utm_term=ref&utm_campaign=c1&utm_content=" + content, "UTF-8"));
        b.putLong("referrer_click_timestamp_seconds", 120);
        b.putLong("install_begin_timestamp_seconds", 185);
        new InstallReferrer().handleReferrer(new ReferrerDetails(b));
        app.idle();
        assertEquals("trackCounterImmediate|react|fb|social|ref|" + content + "|c1||1", row(app.lastToDart("kingdom", "react")));

        Thread.sleep(32000);
        app.idle();
        assertEquals("trackCounter|install|code|validating|server|" + content + "|auto||0", row(app.lastToDart("phylum", "code")));
        assertEquals("trackCounterImmediate|react|fb|social|playstore_dl|" + content + "|c1|120_185|0", row(app.lastToDart("kingdom", "react")));
        assertEquals("trackCounterImmediate|fb_amm|fb|c1|snap|n1|99|a1|0", row(app.lastToDart("kingdom", "fb_amm")));
        assertTrue(App.context().getSharedPreferences("prefs_misc", 0).getBoolean("install_referrer", false));
    }
}
