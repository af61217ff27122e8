/*
 * Checks that setTimeForNextInterstitial blocks a show until that timestamp has passed. It also
 * checks that a shown interstitial ends in a dismiss without a reward and then loads again.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.App;
import in.mellavo.common.PSUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    @After
    public void tearDown() {
        System.clearProperty("applovin.adSeconds");
    }

    @Test
    public void interstitialWaitsForItsTimeThenShowsAndIsDismissed() throws Exception {
        System.setProperty("applovin.adSeconds", "2");
        App app = new App().start();
        Ads.med(app, "a", "dartUnitsComputed");
        app.waitSeconds(1);
        assertTrue(Ads.available(app, "INTERSTITIAL"));
        // The time is sent as a string, the current timestamp plus 60, so the show right after it
        // answers false.
        Ads.med(app, "a", "setTimeForNextInterstitial", "time", "" + (PSUtil.getCurrentTimestamp() + 60));
        assertEquals(false, Ads.show(app, "INTERSTITIAL"));
        app.waitSeconds(61);
        assertEquals(true, Ads.show(app, "INTERSTITIAL"));
        // The four-second wait lets the shown ad close and the unit reload before the counts and
        // availability are checked.
        app.waitSeconds(4);
        assertEquals(1, Ads.sent(app, "method", "interstitialAdDismiss"));
        assertEquals(0, Ads.sent(app, "method", "grantVideoReward"));
        assertTrue(Ads.available(app, "INTERSTITIAL"));
    }
}
