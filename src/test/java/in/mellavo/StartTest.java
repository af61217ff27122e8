/*
 * Starts the app twice to cover a first launch and a later launch in a new process. The first
 * start has to open the Flutter channels, track first_launch, get the MAX init answered and
 * register the four default ad units. The second start runs with Game.isFirstLaunch cleared and
 * data written as Dart would; it has to skip first_launch and apply that data.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.App;

import in.mellavo.admon.src.admonNetwork.max.MaxMediationProvider;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startOpensChannelTracksFirstLaunchOnceLoadsDataAndStartsAds() throws Exception {
        App first = new App().start();

        assertTrue(FlutterBridge.isChannelsInitialized());
        assertNotNull(first.lastToDart("kingdom", "first_launch"));
        assertNotNull("the MAX SDK init was asked for and answered", first.lastToDart("class", "init_callback"));
        assertNotNull(first.lastToDart("method", "nativeInitDone"));
        // TreeSet makes the check independent of the key order of the units map.
        assertEquals(new TreeSet<>(Arrays.asList("BANNER", "INTERSTITIAL", "RV_BACKFILL", "VIDEO_1")),
                new TreeSet<>(MaxMediationProvider.maxMediationProvider.getAdUnitsByName().keySet()));

        // Dart wrote its data; the next start is a new process, which finds the file
        App.writeData("{\"nrm\":12,\"surv2\":true}");
        // The flag is static and survives the first start, so it is reset by hand to act like a
        // fresh process.
        Game.isFirstLaunch = false;
        App second = new App().start();

        assertNull(second.lastToDart("kingdom", "first_launch"));
        // nrm 12 from the written data becomes the notification random minute.
        assertEquals(12, Game.get().getNotifRandomMinute());
        assertTrue("VIDEO_2 is registered from the data loaded at start",
                MaxMediationProvider.maxMediationProvider.getAdUnitsByName().containsKey("VIDEO_2"));
    }
}
