/*
 * Checks where bannerCPMCeil from the session data goes. It goes to the banner view whose ad unit
 * matches bannerAdUnit; when no view for that unit exists yet, it is held until one is created.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;

import com.applovin.mediation.ads.MaxAdView;

import host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerCeilingTest {
    @Test
    public void bannerCeilingGoesToTheMatchingViewOrWaitsForIt() throws Exception {
        App app = new App().start();
        Ads.med(app, "a", "dartUnitsComputed");
        app.waitSeconds(1);
        MaxAdView first = Ads.banner(app);
        // A ceiling for the current unit is set at once as the mCv4b extra parameter of that view.
        session(app, Ads.BN, "0.5");
        assertEquals("0.5", Ads.extra(first, "extraParameters", "mCv4b"));
        // No view has bn-2 yet, so its 0.7 ceiling leaves the first view's 0.5 alone; once
        // updateAdUnits creates the bn-2 view, that view gets the held 0.7.
        session(app, "bn-2", "0.7");
        assertEquals("0.5", Ads.extra(first, "extraParameters", "mCv4b"));
        Ads.med(app, "a", "updateAdUnits", "adUnits", "{\"BANNER\":\"bn-2\"}");
        assertEquals("bn-2", Ads.banner(app).getAdUnitId());
        assertEquals("0.7", Ads.extra(Ads.banner(app), "extraParameters", "mCv4b"));
    }

    /**
     * Sends session data with all three variants 0, together with the banner unit and its ceiling
     * as a string.
     */
    private static void session(App app, String unit, String ceil) throws Exception {
        Ads.med(app, "a", "updateSessionDataReceivedFromDart", "bannerVariant", 0, "interstitialVariant", 0,
                "videoVariant", 0, "bannerAdUnit", unit, "bannerCPMCeil", ceil);
    }
}
