/*
 * Covers Facebook login through the "facebook" route. A login call starts the login activity for
 * result, and a faked result with token fields comes back through app.result. The test then checks
 * the login message sent to Dart and the SDK's current AccessToken. isLoggedIn, logout and
 * refreshToken are then checked against that stored token. start clears the static wrapper and the
 * current token, so each test begins logged out.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.AccessToken;

import host.App;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login and token: Dart's "facebook" route, the login result through MainActivity, callbacks to Dart. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    private App app;

    @Before
    public void start() {
        FacebookWrapper.fbWrapperObj = null;
        AccessToken.setCurrentAccessToken(null);
        app = new App().start();
    }

    private Intent login(String permissions) throws Exception {
        // Built with JSONObject so the permission list is escaped; the returned login intent lets
        // callers read its permission_type.
        app.call("facebook", new JSONObject().put("a", "login").put("p", permissions).toString());
        return shadowOf(app.controller.get()).getNextStartedActivityForResult().intent;
    }

    private Object fb(String action) throws Exception {
        return app.call("facebook", "{\"a\":\"" + action + "\"}");
    }

    /**
     * Counts every message of a type, where lastToDart gives only the latest; this proves a
     * callback was sent once and not repeated.
     */
    private int sent(String type) {
        int n = 0;
        for (JSONObject m : app.toDart) if (type.equals(m.optString("type"))) n++;
        return n;
    }

    @Test
    public void loginStoresTheTokenAsksMeAndSendsOneLoginCallback() throws Exception {
        assertEquals("read", login("public_profile,email").getStringExtra("permission_type"));
        // RESULT_OK with a full profile: the expected message repeats the token, the permissions
        // and each profile field, and the token also becomes the SDK's current one.
        app.result(64206, -1, "{\"access_token\":\"tok\",\"user_id\":\"42\",\"permissions\":\"email,public_profile\","
                + "\"name\":\"Ann\",\"email\":\"ann@x.org\",\"gender\":\"f\",\"token_for_business\":\"tb\"}");

        JSONObject login = app.lastToDart("type", "login");
        assertEquals(1, sent("login"));
        assertEquals("facebook", login.getString("route"));
        assertEquals(0, login.getInt("success"));
        assertEquals("tok", login.getString("accessToken"));
        assertEquals("email,public_profile", login.getString("permissions"));
        assertEquals("42 Ann ann@x.org f tb", login.getString("id") + " " + login.getString("name") + " "
                + login.getString("email") + " " + login.getString("gender") + " " + login.getString("token_for_business"));
        assertEquals("tok", AccessToken.getCurrentAccessToken().getToken());
    }

    @Test
    public void cancelledOrFailedLoginSendsMinusOneAndStoresNoToken() throws Exception {
        login("public_profile");
        // A cancel (RESULT_CANCELED, no data) and an error result both give -1; the count of 2
        // shows one message per attempt, and no token is stored.
        app.result(64206, 0, null);
        assertEquals(-1, app.lastToDart("type", "login").getInt("success"));

        login("public_profile");
        app.result(64206, -1, "{\"error\":\"denied\"}");
        assertEquals(2, sent("login"));
        assertEquals(-1, app.lastToDart("type", "login").getInt("success"));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void publishActionsAsksForPublishPermissions() throws Exception {
        // Asking for publish_actions switches the permission type from read to publish.
        assertEquals("publish", login("public_profile,publish_actions").getStringExtra("permission_type"));
    }

    @Test
    public void isLoggedInFollowsTheTokenLogoutClearsItAndRefreshSendsAValidTokenAsItIs() throws Exception {
        // Nobody is logged in at first because start cleared the current token.
        assertEquals(false, fb("isLoggedIn"));
        login("public_profile,email");
        app.result(64206, -1, "{\"access_token\":\"tok\",\"user_id\":\"42\"}");
        assertEquals(true, fb("isLoggedIn"));

        // A valid token is sent back unchanged, together with the permissions in the order they
        // were asked at login.
        fb("refreshToken");
        JSONObject token = app.lastToDart("type", "refreshToken");
        assertEquals("tok", token.getString("accessToken"));
        assertEquals("public_profile,email", token.getString("permissions"));

        assertEquals(true, fb("logout"));
        assertEquals(false, fb("isLoggedIn"));
        fb("refreshToken");
        // The wait gives any late answer time to arrive, so the count staying at 1 proves nothing
        // was sent after logout.
        app.waitSeconds(1);
        assertEquals("no token, nothing sent", 1, sent("refreshToken"));
    }

    @Test
    public void expiredTokenIsRefreshedFirstAndAFailedRefreshSendsAnEmptyToken() throws Exception {
        login("public_profile");
        // The test treats expires_in 0 as an expired token, so refreshToken must refresh it first;
        // the new token differs from tok, is not empty, and is the SDK's current one.
        app.result(64206, -1, "{\"access_token\":\"tok\",\"user_id\":\"42\",\"expires_in\":0}");
        fb("refreshToken");
        String refreshed = app.lastToDart("type", "refreshToken").getString("accessToken");
        assertNotEquals("tok", refreshed);
        assertFalse(refreshed.isEmpty());
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), refreshed);

        login("public_profile");
        // With data access also expired the refresh fails, and the message carries an empty token
        // and empty permissions.
        app.result(64206, -1, "{\"access_token\":\"tok\",\"user_id\":\"42\",\"expires_in\":0,\"data_access_expires_in\":0}");
        fb("refreshToken");
        JSONObject failed = app.lastToDart("type", "refreshToken");
        assertEquals("", failed.getString("accessToken"));
        assertEquals("", failed.getString("permissions"));
    }
}
