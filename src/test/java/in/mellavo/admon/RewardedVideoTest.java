/*
 * Runs one rewarded ad through its whole path once the placements are computed: load, show, reward
 * and reload, with simulated time moved forward by App.waitSeconds.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    @Test
    public void rewardedVideoLoadsShowsAndGrantsTheReward() throws Exception {
        App app = new App().start();
        Ads.med(app, "a", "dartUnitsComputed");
        // One simulated second gives the first load time to finish before availability is checked.
        app.waitSeconds(1);
        assertTrue(Ads.available(app, "VIDEO_1"));
        assertEquals(true, Ads.show(app, "VIDEO_1"));
        app.waitSeconds(32);
        // After the show the test expects one reward message, no closed message, and VIDEO_1
        // loaded again for the next show.
        assertEquals(1, Ads.sent(app, "method", "grantVideoReward"));
        assertEquals(0, Ads.sent(app, "method", "rewardedVideoClosed"));
        assertTrue(Ads.available(app, "VIDEO_1"));
    }
}
