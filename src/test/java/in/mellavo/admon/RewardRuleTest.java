/*
 * Checks when a rewarded VIDEO_1 close grants a reward. The first two shows are run with different
 * applovin.adSeconds values; after that, the provider's started and hidden callbacks are called
 * directly around fixed waits on the test clock.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;

import com.applovin.mediation.MaxAd;

import host.App;
import in.mellavo.admon.src.admonNetwork.max.MaxMediationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardRuleTest {
    @After
    public void tearDown() {
        System.clearProperty("applovin.adSeconds");
    }

    @Test
    public void rewardNeedsTheUserRewardedAndFiveSecondsOrMoreThanFifteen() throws Exception {
        App app = new App().start();
        Ads.med(app, "a", "dartUnitsComputed");
        app.waitSeconds(5);
        System.setProperty("applovin.adSeconds", "3");
        Ads.show(app, "VIDEO_1");
        app.waitSeconds(5);
        // The show with adSeconds 3 closes without a reward, while the show with adSeconds 4 below
        // grants one.
        assertEquals(1, Ads.sent(app, "method", "rewardedVideoClosed"));
        assertEquals(0, Ads.sent(app, "method", "grantVideoReward"));
        System.setProperty("applovin.adSeconds", "4");
        Ads.show(app, "VIDEO_1");
        app.waitSeconds(6);
        assertEquals(1, Ads.sent(app, "method", "grantVideoReward"));
        MaxMediationProvider max = MaxMediationProvider.maxMediationProvider;
        MaxAd ad = Ads.ad(Ads.V1, "VIDEO_1");
        // With the callbacks called directly on a proxy ad, the view lasts as long as the wait: 15
        // seconds gives a close without a reward, and 16 gives the second reward.
        max.onRewardedVideoStarted(ad);
        app.waitSeconds(15);
        max.onAdHidden(ad);
        assertEquals(2, Ads.sent(app, "method", "rewardedVideoClosed"));
        max.onRewardedVideoStarted(ad);
        app.waitSeconds(16);
        max.onAdHidden(ad);
        assertEquals(2, Ads.sent(app, "method", "grantVideoReward"));
    }
}
