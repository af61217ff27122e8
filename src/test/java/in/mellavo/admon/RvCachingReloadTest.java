/*
 * Checks that with rvCaching on, each show of VIDEO_2 is followed by one more request counted
 * under Ads.V1. The second show happens after rv1_switch is added to the stored data, and VIDEO_1
 * must end up available.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.App;
import in.mellavo.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RvCachingReloadTest {
    @After
    public void tearDown() {
        // System properties are JVM-wide, so clearing the setting here keeps it from leaking into
        // later tests run in the same JVM.
        System.clearProperty("applovin.adSeconds");
    }

    @Test
    public void rv1SwitchReloadsVideo1WhenVideo2Closes() throws Exception {
        System.setProperty("applovin.adSeconds", "1");
        Util.setContext(App.context());
        App.writeData("{\"surv2\":true}");
        App app = new App().start();
        Ads.med(app, "a", "updateSessionDataReceivedFromDart", "bannerVariant", 0, "interstitialVariant", 0,
                "videoVariant", 0, "rvCaching", true);
        Ads.med(app, "a", "dartUnitsComputed");
        assertTrue(Ads.available(app, "VIDEO_2"));
        Ads.show(app, "VIDEO_2");
        app.waitSeconds(3);
        assertEquals(1, Ads.counted(app, "request", Ads.V1));
        // Rewriting the stored data mid-test keeps surv2 and adds rv1_switch, so the second show
        // runs with the switch set; the count under Ads.V1 goes from 1 to 2.
        App.writeData("{\"surv2\":true,\"rv1_switch\":1}");
        Ads.show(app, "VIDEO_2");
        app.waitSeconds(3);
        assertEquals(2, Ads.counted(app, "request", Ads.V1));
        assertTrue(Ads.available(app, "VIDEO_1"));
    }
}
