/*
 * Checks that once Dart's session variants match the aapsev lists, the first load of the banner,
 * the interstitial and VIDEO_1 each carries an Amazon bid in its local extra parameters. The
 * applovin.adSeconds system property is set before start and cleared in tearDown, so it cannot
 * carry over into other tests. After one interstitial is shown and reloaded, the log shows that
 * the Amazon interstitial bids were fetched only once.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.ads.MaxRewardedAd;

import host.App;
import in.mellavo.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApsTest {
    @After
    public void tearDown() {
        System.clearProperty("applovin.adSeconds");
    }

    @Test
    public void apsBidGoesToTheFirstLoadOfEachEligibleFormat() throws Exception {
        System.setProperty("applovin.adSeconds", "1");
        Util.setContext(App.context());
        App.writeData("{\"aapsev_bn\":\"1_2\",\"aapsev_it\":\"3\",\"aapsev_rv\":\"5_7\"}");
        App app = new App().start();
        Ads.med(app, "a", "updateSessionDataReceivedFromDart", "bannerVariant", 2, "interstitialVariant", 3, "videoVariant", 7);
        Ads.med(app, "a", "dartUnitsComputed");
        Ads.med(app, "a", "showPlacement", "placement", "BANNER", "screen", "home");
        assertTrue(Ads.available(app, "INTERSTITIAL") && Ads.available(app, "VIDEO_1"));
        assertTrue(bid(Ads.interstitial(Ads.IT)));
        assertTrue(bid(MaxRewardedAd.getInstance(Ads.V1, app.controller.get())));
        assertTrue(bid(Ads.banner(app)));
        Ads.show(app, "INTERSTITIAL");
        // The interstitial is available again after its show, yet the single log line shows that
        // the reload went out without fetching a new bid.
        app.waitSeconds(3);
        assertTrue(Ads.available(app, "INTERSTITIAL"));
        assertEquals(1, ShadowLog.getLogsForTag("wordsearchtrip").stream()
                .filter(l -> l.msg.contains("getting new bids for amazon interstitial")).count());
    }

    /**
     * A bid is present when amazon_ad_response in the ad's localExtraParameters holds a
     * DTBAdResponse; null or any other value means no bid.
     */
    static boolean bid(Object ad) throws Exception {
        return Ads.extra(ad, "localExtraParameters", "amazon_ad_response") instanceof DTBAdResponse;
    }
}
