/*
 * Checks that a VIDEO_1 load still in flight when Dart replaces the unit's id does not block the
 * new id. Whether the old load succeeds or fails, a later load makes VIDEO_1 available.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertTrue;

import host.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedUnitReplacedTest {
    @Test
    public void aLoadForAReplacedIdFreesItsSlotWhenItLoadsOrFails() throws Exception {
        App app = new App().start();
        // callBeforeIdle sends the call without running queued work, so the load for the old id is
        // still pending when the id is replaced.
        app.callBeforeIdle("mediation", "{\"a\":\"dartUnitsComputed\"}");
        replaceVideo1BeforeIdle(app, "v1-2");
        Ads.med(app, "a", "loadAdForPlacement", "placement", "VIDEO_1");
        assertTrue("after a load", Ads.available(app, "VIDEO_1"));
        Ads.show(app, "VIDEO_1");
        // Offline, the load for the old id fails after the id has changed to v1-3; back online,
        // the next load still has to succeed.
        Ads.network(false);
        app.callBeforeIdle("mediation", "{\"a\":\"loadAdForPlacement\",\"placement\":\"VIDEO_1\"}");
        replaceVideo1BeforeIdle(app, "v1-3");
        Ads.network(true);
        Ads.med(app, "a", "loadAdForPlacement", "placement", "VIDEO_1");
        assertTrue("after a failure", Ads.available(app, "VIDEO_1"));
    }

    /** Dart replaces VIDEO_1's id while the load just started for the old id is still on its way. */
    private static void replaceVideo1BeforeIdle(App app, String id) throws Exception {
        // Replacing without idling first and idling only afterwards makes the pending old-id load
        // finish after the swap.
        app.callBeforeIdle("mediation", new JSONObject().put("a", "updateAdUnits")
                .put("adUnits", new JSONObject().put("VIDEO_1", id).toString()).toString());
        app.idle();
    }
}
