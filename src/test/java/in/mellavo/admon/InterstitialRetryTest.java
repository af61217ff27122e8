/*
 * Checks that an interstitial load that fails while offline is retried after delays that double.
 * It then checks that, once back online, the next retry loads the ad.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialRetryTest {
    @Test
    public void failedLoadRetriesAfterDoublingDelays() throws Exception {
        App app = new App().start();
        Ads.network(false);
        Ads.med(app, "a", "dartUnitsComputed");
        assertFalse(app.lastToDart("adUnitName", "INTERSTITIAL").getBoolean("success"));
        // The waits add up to 1.5, 2.5, 5.5 and 6.5 seconds, and retry counts of 0, 1, 1, 2 place
        // the first retry between 1.5 and 2.5 seconds and the second between 5.5 and 6.5,
        // consistent with delays of 2 and then 4.
        double[] waits = {1.5, 1.0, 3.0, 1.0};
        int[] retries = {0, 1, 1, 2};
        for (int i = 0; i < waits.length; i++) {
            app.waitSeconds(waits[i]);
            assertEquals("after wait " + i, retries[i], Ads.counted(app, "retry", Ads.IT));
        }
        Ads.network(true);
        // The total reaches 13.5 seconds still unavailable and 14.5 available, consistent with a
        // next delay of 8 after the second retry.
        app.waitSeconds(7.0);
        assertFalse(Ads.available(app, "INTERSTITIAL"));
        app.waitSeconds(1.0);
        assertTrue(Ads.available(app, "INTERSTITIAL"));
    }
}
