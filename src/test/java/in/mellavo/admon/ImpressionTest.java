/*
 * Checks that a paid impression reaches both Dart, as an onImpressionReceived message, and
 * Firebase, as an ad_impression_shown log event that names the placement. The first impression
 * comes from a real show; the second is fed straight to the provider with a proxy ad.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;

import host.App;
import in.mellavo.admon.src.admonNetwork.max.MaxMediationProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ImpressionTest {
    @Test
    public void paidImpressionReachesDartAndFirebase() throws Exception {
        App app = new App().start();
        Ads.med(app, "a", "dartUnitsComputed");
        Ads.show(app, "INTERSTITIAL");
        JSONObject info = new JSONObject(app.lastToDart("method", "onImpressionReceived").getString("impressionInfo"));
        assertEquals("INTERSTITIAL", info.getString("placementType"));
        // Revenue 0.002 comes from the MAX side behind the app's own show, not from the proxy's
        // 0.001.
        assertEquals(0.002, info.getDouble("revenue"), 1e-9);
        assertEquals(1, impressionsLogged("adunit_name=INTERSTITIAL"));
        MaxMediationProvider.maxMediationProvider.onAdRevenuePaid(Ads.ad(Ads.IT, "MENU"));
        // The provider-fed MENU impression is logged to Firebase but adds no second Dart message,
        // so the count stays at 1.
        assertEquals(1, Ads.sent(app, "method", "onImpressionReceived"));
        assertEquals(1, impressionsLogged("adunit_name=MENU"));
    }

    /**
     * Counts Firebase log lines for the ad_impression_shown event whose text contains the given
     * parameter.
     */
    private static long impressionsLogged(String with) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(l -> l.msg.startsWith("logEvent ad_impression_shown") && l.msg.contains(with)).count();
    }
}
