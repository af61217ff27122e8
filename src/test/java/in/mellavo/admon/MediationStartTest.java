/*
 * Checks that ad units start once both the SDK init and Dart's units are in, with updateAdUnits
 * arriving first, and that a later dartUnitsComputed does not start them again. A second test
 * checks that granting and revoking consent set AppLovin's privacy flags and report the status to
 * the game.
 */
package in.mellavo.admon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinPrivacySettings;

import host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediationStartTest {
    @Test
    public void adUnitsStartOnceWhenDartsUnitsJoinTheSdkInit() throws Exception {
        App app = new App().start();
        assertEquals(1, Ads.sent(app, "method", "nativeInitDone"));
        // Three seconds after start nothing has loaded, because Dart has not yet sent any units.
        app.waitSeconds(3);
        assertFalse(Ads.available(app, "INTERSTITIAL"));
        // updateAdUnits on its own is enough to start the units; VIDEO_2 stays unavailable because
        // no data registering it was written.
        assertEquals("true", Ads.med(app, "a", "updateAdUnits", "adUnits", "{\"INTERSTITIAL\":\"it-early\"}"));
        app.waitSeconds(1);
        for (String p : new String[] {"VIDEO_1", "INTERSTITIAL", "RV_BACKFILL"}) assertTrue(p, Ads.available(app, p));
        assertFalse(Ads.available(app, "VIDEO_2"));
        // Exactly one request for it-early shows that the early id was in place before the first
        // load.
        assertEquals(1, Ads.counted(app, "request", "it-early"));
        Ads.med(app, "a", "dartUnitsComputed");
        app.waitSeconds(1);
        // Exactly one interstitial_init over the whole run shows that the later dartUnitsComputed
        // did not start the units again.
        assertEquals(1, Ads.sent(app, "phylum", "interstitial_init"));
    }

    @Test
    public void consentSetsMaxPrivacyFlagsAndTellsTheGameItsOptOut() throws Exception {
        App app = new App().start();
        Ads.med(app, "a", "grantConsent");
        assertTrue(AppLovinPrivacySettings.hasUserConsent(App.context()));
        assertFalse(AppLovinPrivacySettings.isDoNotSell(App.context()));
        // Granting sends status 0 to psPrivacyObj.setCurrentConsentStatus; revoking sends 1,
        // clears consent and turns do-not-sell on.
        assertEquals("0", app.lastToDart("function", "psPrivacyObj.setCurrentConsentStatus").getString("message"));
        Ads.med(app, "a", "revokeConsent", "isUpdate", true);
        assertFalse(AppLovinPrivacySettings.hasUserConsent(App.context()));
        assertTrue(AppLovinPrivacySettings.isDoNotSell(App.context()));
        assertEquals("1", app.lastToDart("function", "psPrivacyObj.setCurrentConsentStatus").getString("message"));
    }
}
