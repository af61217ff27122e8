/*
 * Checks the data_privacy route in both directions. PSPrivacy calls become data_privacy messages
 * to Flutter, while Dart's privacy states and the chosen consent become jsCallBacks to the game.
 * Both tests compare messages after a marker index using MiniGamesTest.sentSince.
 */
package in.mellavo;

import static in.mellavo.MiniGamesTest.sentSince;
import static org.junit.Assert.assertEquals;

import host.App;

import in.mellavo.common.PSPrivacy;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    @Test
    public void requestsReachDartOnRouteDataPrivacy() throws Exception {
        App app = new App().start();
        // The marker is taken after start, so startup traffic is left out.
        int from = app.toDart.size();
        PSPrivacy.triggerCancelDeleteRequestOnDart();
        PSPrivacy.triggerStatusUpdateForDataPrivacyRequestsOnDart();
        // The reference id and gid are passed on as refId and gid.
        PSPrivacy.checkAndCancelDeleteRequestOnLogin("r1", "g1");
        app.idle();
        assertEquals(List.of(
                "{'route':'data_privacy','action':'sendCancelDeletionRequest'}",
                "{'route':'data_privacy','action':'updateDataRequestStatus'}",
                "{'route':'data_privacy','action':'checkAndSendCancelDeletionRequestOnLogin','refId':'r1','gid':'g1'}"), sentSince(app, from));
    }

    @Test
    public void dartsAnswerAndTheChosenConsentReachTheGame() throws Exception {
        App app = new App().start();
        int from = app.toDart.size();
        // The data string is passed unchanged to gameSpecificObj.updateUserPrivacyDataFromDart,
        // and the call answers "true".
        assertEquals("true", app.call("data_privacy", "{a:'sendDataPrivacyStatesToGame',data:'{\"deletion\":\"pending\"}'}"));
        // The flag becomes 1 or 0 and is joined to the source with ':', as in "1:user".
        GameSpecific.updateUserChosenConsentStatusToGame(true, "user");
        GameSpecific.updateUserChosenConsentStatusToGame(false, "gdpr");
        app.idle();
        String js = "{'route':'jsCallBack','function':'";
        assertEquals(List.of(
                js + "gameSpecificObj.updateUserPrivacyDataFromDart','message':'{\\'deletion\\':\\'pending\\'}'}",
                js + "psPrivacyObj.updateUserChosenConsentStatusToGame','message':'1:user'}",
                js + "psPrivacyObj.updateUserChosenConsentStatusToGame','message':'0:gdpr'}"), sentSince(app, from));
    }
}
