/*
 * Checks how a rewarded placement recovers when showing its ad fails, run under Robolectric. With
 * the network off VIDEO_1 starts unloaded. A display failure is then fed straight into the MAX
 * mediation provider's callback, and the test expects the messages and the reload that follow.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.MaxError;

import host.App;
import in.mellavo.admon.src.admonNetwork.max.MaxMediationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoFailTest {
    @Test
    public void displayFailureReportsPlaybackErrorAndReloads() throws Exception {
        App app = new App().start();
        // The network is off during setup, so VIDEO_1 has no ad yet and the final availability
        // check can only pass through a reload after the failure.
        Ads.network(false);
        Ads.med(app, "a", "dartUnitsComputed");
        assertFalse(Ads.available(app, "VIDEO_1"));
        Ads.network(true);
        MaxMediationProvider.maxMediationProvider.onAdDisplayFailed(Ads.ad(Ads.V1, "VIDEO_1"), new MaxError(-23, "already showing", null));
        // Lets the app settle after the callback, so the messages to Dart are complete before they
        // are counted.
        app.idle();
        assertEquals(1, Ads.sent(app, "method", "rewardedVideoClosed"));
        assertEquals(1, Ads.sent(app, "method", "rewardedVideoViewFail"));
        assertTrue(Ads.available(app, "VIDEO_1"));
    }
}
