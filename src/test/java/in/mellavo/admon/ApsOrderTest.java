/*
 * Checks that APS bids follow the session variants Dart sends, even when those variants arrive
 * after the ad units were started. The written data makes banner variants 1 and 2, interstitial
 * variant 3 and video variants 5 and 7 eligible.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.App;
import in.mellavo.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApsOrderTest {
    @Test
    public void apsRegistersWhenSessionDataComesAfterUnitsAndSkipsOtherVariants() throws Exception {
        Util.setContext(App.context());
        App.writeData("{\"aapsev_bn\":\"1_2\",\"aapsev_it\":\"3\",\"aapsev_rv\":\"5_7\"}");
        App app = new App().start();
        Ads.med(app, "a", "dartUnitsComputed");
        assertTrue(Ads.available(app, "INTERSTITIAL"));
        // No session variants are known yet, so the first interstitial load carries no bid.
        assertFalse(ApsTest.bid(Ads.interstitial(Ads.IT)));
        Ads.med(app, "a", "updateSessionDataReceivedFromDart", "bannerVariant", 1, "interstitialVariant", 4, "videoVariant", 7);
        Ads.med(app, "a", "showPlacement", "placement", "BANNER", "screen", "home");
        // Banner variant 1 is in 1_2, so the banner shown after the late session data gets a bid,
        // while interstitial variant 4 is not in 3 and its reload stays without one.
        assertTrue(ApsTest.bid(Ads.banner(app)));
        Ads.med(app, "a", "loadAdForPlacement", "placement", "INTERSTITIAL");
        assertFalse(ApsTest.bid(Ads.interstitial(Ads.IT)));
    }
}
