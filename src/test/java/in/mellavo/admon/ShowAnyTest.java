/*
 * Checks showAnyPlacementAvailable, which takes a colon-separated list of placements and shows the
 * first one that can be shown. While no ad is loaded, a rewarded list may fall back to
 * cross-promoting another installed package listed through the "pspn" route. Once ads load, a real
 * placement is picked in list order.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;

import host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowAnyTest {
    @Test
    public void showAnyTriesPlacementsInOrderThenCrossPromoForRewardedOnly() throws Exception {
        App app = new App().start();
        // With the network off no ad loads, so the first three calls can only succeed through
        // cross-promotion.
        Ads.network(false);
        Ads.med(app, "a", "dartUnitsComputed");
        String own = App.context().getPackageName();
        // pkgs is a JSON array encoded inside a JSON string, hence the double escaping; a list
        // holding only this app's own package offers nothing to promote, so the next call returns
        // false.
        app.call("pspn", "{\"a\":\"gettingSharedData\",\"pkgs\":\"[\\\"" + own + "\\\"]\",\"gameId\":\"27\"}");
        assertEquals(false, showAny(app, "VIDEO_1"));
        app.call("pspn", "{\"a\":\"gettingSharedData\",\"pkgs\":\"[\\\"" + own + "\\\",\\\"com.maker.other\\\"]\",\"gameId\":\"27\"}");
        // Adding INTERSTITIAL to the list makes it fail even with another package available, while
        // VIDEO_1 alone then succeeds and promotes that package.
        assertEquals(false, showAny(app, "VIDEO_1:INTERSTITIAL"));
        assertEquals(true, showAny(app, "VIDEO_1"));
        assertEquals("com.maker.other", app.lastToDart("method", "showXpromoAd").getString("game"));
        Ads.network(true);
        app.waitSeconds(3);
        // With the network back and 3 seconds to load, VIDEO_9 is passed over and RV_BACKFILL, the
        // next entry, is shown; the cross-promo count staying at 1 shows no second cross-promo was
        // used.
        assertEquals(true, showAny(app, "VIDEO_9:RV_BACKFILL:VIDEO_1"));
        assertEquals("RV_BACKFILL", app.lastToDart("method", "afterView").getJSONObject("adUnit").getString("name"));
        assertEquals(1, Ads.sent(app, "method", "showXpromoAd"));
    }

    /**
     * Returns the raw result of the call, which the tests compare with Boolean true or false.
     */
    private static Object showAny(App app, String placements) throws Exception {
        return Ads.med(app, "a", "showAnyPlacementAvailable", "placements", placements, "screen", "game");
    }
}
