/*
 * Follows one banner through four steps: a show that fails while offline, a show once online, a
 * hide, and a show on another screen. At each step it checks the success report to Dart and the
 * view's visibility.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    @Test
    public void bannerShowsOnceLoadedAndHides() throws Exception {
        App app = new App().start();
        // Offline before the units start, so the first banner load fails.
        Ads.network(false);
        Ads.med(app, "a", "dartUnitsComputed");
        Ads.med(app, "a", "hidePlacement", "placement", "BANNER", "screen", "home");
        // showPlacement answers true even though no ad has loaded; the view stays GONE and Dart
        // gets success false for BANNER.
        assertEquals(true, Ads.med(app, "a", "showPlacement", "placement", "BANNER", "screen", "home"));
        assertFalse(app.lastToDart("adUnitName", "BANNER").getBoolean("success"));
        assertEquals(View.GONE, Ads.banner(app).getVisibility());
        Ads.network(true);
        Ads.med(app, "a", "showPlacement", "placement", "BANNER", "screen", "home");
        assertTrue(app.lastToDart("adUnitName", "BANNER").getBoolean("success"));
        assertEquals(View.VISIBLE, Ads.banner(app).getVisibility());
        assertEquals(true, Ads.med(app, "a", "hidePlacement", "placement", "BANNER", "screen", "home"));
        assertEquals(View.GONE, Ads.banner(app).getVisibility());
        // Showing on a new screen makes the view visible again, and the view counter's order field
        // names that screen.
        Ads.med(app, "a", "showPlacement", "placement", "BANNER", "screen", "level");
        assertEquals(View.VISIBLE, Ads.banner(app).getVisibility());
        assertEquals("level", app.lastToDart("class", "view").getString("order"));
    }
}
