/*
 * Checks that a close grants a video reward or sends an interstitial dismiss according to the flag
 * the show carried, not the placement shown. RV_BACKFILL shown with itCaching ends like an
 * interstitial, and INTERSTITIAL shown with rvCaching ends like a rewarded video.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;

import host.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialCachingTest {
    @After
    public void tearDown() {
        System.clearProperty("applovin.adSeconds");
    }

    @Test
    public void closesGrantTheRewardByWhatTheAdStoodFor() throws Exception {
        System.setProperty("applovin.adSeconds", "1");
        App app = new App().start();
        Ads.med(app, "a", "dartUnitsComputed");
        app.waitSeconds(1);
        Ads.show(app, "RV_BACKFILL");
        app.waitSeconds(3);
        // A plain RV_BACKFILL show rewards once and sends no dismiss.
        assertEquals(1, Ads.sent(app, "method", "grantVideoReward"));
        Ads.show(app, "RV_BACKFILL", "itCaching", true);
        app.waitSeconds(3);
        assertEquals(1, Ads.sent(app, "method", "interstitialAdDismiss"));
        Ads.show(app, "INTERSTITIAL", "rvCaching", true);
        app.waitSeconds(3);
        // Counts add up over the whole test: after three closes there are two rewards and one
        // dismiss.
        assertEquals(2, Ads.sent(app, "method", "grantVideoReward"));
        assertEquals(1, Ads.sent(app, "method", "interstitialAdDismiss"));
    }
}
