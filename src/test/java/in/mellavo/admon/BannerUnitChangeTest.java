/*
 * Checks that a banner show made before its ad has loaded still counts as viewed once the load
 * lands. It also checks that changing the BANNER unit removes the old view from its parent and
 * puts a bn-2 view in its place.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.applovin.mediation.ads.MaxAdView;

import host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerUnitChangeTest {
    @Test
    public void aShowThatWaitsForTheLoadIsViewedAndAUnitChangeTakesTheOldViewOff() throws Exception {
        App app = new App().start();
        Ads.med(app, "a", "dartUnitsComputed");
        Ads.med(app, "a", "showPlacement", "placement", "BANNER", "screen", "home");
        // The view counter carries the screen given by the show, so the pending show was kept
        // until the load came in.
        assertEquals("home", app.lastToDart("class", "view").getString("order"));
        MaxAdView old = Ads.banner(app);
        Ads.med(app, "a", "updateAdUnits", "adUnits", "{\"BANNER\":\"bn-2\"}");
        assertNull(old.getParent());
        assertEquals("bn-2", Ads.banner(app).getAdUnitId());
    }
}
