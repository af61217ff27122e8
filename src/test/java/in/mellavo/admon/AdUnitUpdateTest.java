/*
 * Checks that updateAdUnits changes ids only for named placements the app already knows. The units
 * are first started by dartUnitsComputed, followed by a one-second wait so their loads finish.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.App;
import in.mellavo.admon.src.controller.Mediation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdUnitUpdateTest {
    @Test
    public void updateAdUnitsReplacesTheIdsOfTheNamedUnitsOnly() throws Exception {
        App app = new App().start();
        Ads.med(app, "a", "dartUnitsComputed");
        app.waitSeconds(1);
        // INTERSTITIAL gets a new id, while the empty RV_BACKFILL id and the unknown VIDEO_9 are
        // ignored, so those units keep their ids and their loaded ads.
        Ads.med(app, "a", "updateAdUnits", "adUnits", "{\"INTERSTITIAL\":\"it-2\",\"RV_BACKFILL\":\"\",\"VIDEO_9\":\"v9\"}");
        assertEquals("it-2", Mediation.mediation.getAdUnitForPlacementName("INTERSTITIAL").getAdUnitId());
        assertEquals(Ads.RVB, Mediation.mediation.getAdUnitForPlacementName("RV_BACKFILL").getAdUnitId());
        assertEquals(Ads.V1, Mediation.mediation.getAdUnitForPlacementName("VIDEO_1").getAdUnitId());
        // The replaced interstitial drops its loaded ad and stays unavailable until an explicit
        // load, which counts exactly one request for it-2.
        assertFalse(Ads.available(app, "INTERSTITIAL"));
        assertTrue(Ads.available(app, "RV_BACKFILL"));
        Ads.med(app, "a", "loadAdForPlacement", "placement", "INTERSTITIAL");
        assertTrue(Ads.available(app, "INTERSTITIAL"));
        assertEquals(1, Ads.counted(app, "request", "it-2"));
    }
}
