/*
 * Checks the Adjust routes of the native channel. Each test sends calls as Dart would, then reads
 * what reached Adjust back through InstallReferrerTest.logged and what went back to Dart through
 * App.lastToDart. Both tests start the app before anything else.
 */
package in.mellavo;

import static in.mellavo.InstallReferrerTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;

import host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdjustTest {
    @Test
    public void eventsReachAdjustAndTheFirstRefidIsKept() throws Exception {
        App app = new App().start();
        App.writeData("{\"tr\":\"\"}");
        // Game.get runs after the data file is written, so the game is set up from that file.
        Game.get();
        assertEquals("true", app.call("native", "{a:'adjustEvent',eventToken:'tok1',refid:'r1',duration:'30',eventName:'lvl5'}"));
        assertTrue(logged("Adjust", "event tok1 {refid=r1, duration=30}"));
        assertEquals("true", app.call("native", "{a:'adjustCustomInstall',refid:'r2',syncId:'s9'}"));
        assertTrue(logged("Adjust", "event " + Constants.ADJUST_CUSTOM_INSTALL_TOKEN + " {refid=r2, syncId=s9}"));
        // The file is rewritten without any refid before the read, so "r1" must come from the
        // first event. The custom install's "r2" did not replace it.
        App.writeData("{}");
        assertEquals("r1", Game.get().getTrackingRefId());
    }

    @Test
    public void purchaseVerificationStatusReachesDart() throws Exception {
        App app = new App().start();
        // The states are paired by index with the status text Dart should receive; null is
        // expected to read "Not verified".
        ADJPVerificationState[] states = {null, ADJPVerificationState.ADJPVerificationStatePassed,
                ADJPVerificationState.ADJPVerificationStateFailed, ADJPVerificationState.ADJPVerificationStateUnknown};
        String[] expected = {"Not verified", "Passed", "Failed", "Unknown"};
        try {
            for (int i = 0; i < states.length; i++) {
                AdjustPurchase.setVerificationStateForTest(states[i]);
                assertEquals("true", app.call("native", "{a:'adjustPurchaseVerification',sku:'coins_100',purchaseToken:'pt',developerPayload:'dp'}"));
                assertEquals(expected[i], app.lastToDart("action", "adjustPurchaseVerification").getString("status"));
            }
        } finally {
            // Reset in finally, so a failed assertion does not leave the override set for later
            // tests.
            AdjustPurchase.setVerificationStateForTest(null);
        }
        // The null case of the loop reaches the SDK as the not-verified state.
        assertTrue(logged("Adjust", "verifyPurchase coins_100 -> ADJPVerificationStateNotVerified"));
    }
}
