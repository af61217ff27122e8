/*
 * Tests the friends feature. Faked Graph answers go through the "facebook" route into
 * FacebookWrapper.onApi and are written to friendsData plus the apiId plus .json in the files dir;
 * Dart gets only the file name. Friends.getRandomInvitable then reads the invitable list and
 * name.jpg pictures from the same dir. A local HttpServer serves the pictures for the download
 * test. start resets the static wrapper, the token and Friends' private static list, since statics
 * outlive a single test.
 */
package in.mellavo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.facebook.AccessToken;
import com.sun.net.httpserver.HttpServer;

import host.App;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

/** Friends: Graph answers through FacebookWrapper.onApi into Friends, files and Dart. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * One friend, id 7 named Bo, given as the friends JSON at login.
     */
    private static final String BO = "[{\"id\":\"7\",\"name\":\"Bo\"}]";
    private App app;
    /**
     * Initialized when each test instance is built, before start runs.
     */
    private final File dir = App.context().getFilesDir();

    @Before
    public void start() throws Exception {
        FacebookWrapper.fbWrapperObj = null;
        AccessToken.setCurrentAccessToken(null);
        // Friends.friends is private and static, so reflection is the only way to clear a list
        // cached by an earlier test.
        Field friends = Friends.class.getDeclaredField("friends");
        friends.setAccessible(true);
        friends.set(null, null);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        app = new App().start();
    }

    private void login(String friends) throws Exception {
        // Logs in with a faked RESULT_OK carrying user 42 named Ann and the given friends JSON as
        // a string field.
        app.call("facebook", "{\"a\":\"login\",\"p\":\"public_profile\"}");
        app.result(64206, -1, new JSONObject().put("access_token", "tok").put("user_id", "42").put("name", "Ann")
                .put("friends", friends).toString());
    }

    private Object onApi(String path, String params, int apiId) throws Exception {
        // params goes through as a plain string, so a call with malformed JSON can be tested.
        return app.call("facebook", new JSONObject().put("a", "onApi").put("path", path).put("method", "GET")
                .put("params", params).put("apiId", apiId).toString());
    }

    private int sent(int apiId) {
        int n = 0;
        // Counts only "api" messages with the given apiId.
        for (JSONObject m : app.toDart) if ("api".equals(m.optString("type")) && m.optInt("apiId") == apiId) n++;
        return n;
    }

    private JSONObject file(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(dir, name).toPath())));
    }

    @Test
    public void playingFriendsAnswerIsSavedToItsFileAndDartGetsTheName() throws Exception {
        login(BO);
        // getPlayingFriends answers with the string "true", not a boolean.
        assertEquals("true", app.call("facebook", "{\"a\":\"getPlayingFriends\"}"));
        JSONObject sent = app.lastToDart("data", "friendsData1.json");
        assertEquals("facebook", sent.getString("route"));
        assertEquals(1, sent.getInt("apiId"));
        assertEquals("the invitable list is asked next", 1, sent(2));
        assertEquals("Bo", file("friendsData1.json").getJSONArray("data").getJSONObject(0).getString("name"));
    }

    @Test
    public void otherApiAnswerGoesToItsFileAndRefusedCallsSendNothing() throws Exception {
        // No api message may come from a call made before login, from params that are not JSON, or
        // from a call after logout; only the well-formed call after login counts.
        onApi("/me", "{}", 3);
        login(BO);
        onApi("/me", "not json", 3);
        assertEquals(0, sent(3));

        onApi("/me", "{\"fields\":\"id,name\"}", 3);
        assertEquals("friendsData3.json", app.lastToDart("type", "api").getString("data"));
        JSONObject saved = file("friendsData3.json");
        // The saved answer carries the logged-in user's id and name plus the apiId.
        assertEquals("42 Ann 3", saved.getString("id") + " " + saved.getString("name") + " " + saved.getInt("apiId"));

        app.call("facebook", "{\"a\":\"logout\"}");
        onApi("/me", "{}", 3);
        // The wait lets any late answer arrive before the count is checked.
        app.waitSeconds(1);
        assertEquals(1, sent(3));
    }

    @Test
    public void invitableAnswerFeedsRandomInvitableNamesAndPictures() throws Exception {
        login(BO);
        // Answering apiId 2 stores Bo as the invitable list; the picture can be written afterwards
        // because it is read only when getRandomInvitable runs.
        onApi("/me/friends", "{}", 2);
        Files.write(new File(dir, "Bo.jpg").toPath(), FacebookDialogsTest.PNG);
        Bitmap[] pics = new Bitmap[2];
        String[] names = new String[2];
        // Two picks from a one-friend list give Bo twice, so picks can repeat, and 0 is the
        // success code.
        assertEquals(0, Friends.getRandomInvitable(pics, names, 2));
        assertArrayEquals(new String[] {"Bo", "Bo"}, names);
        assertNotNull(pics[0]);
        assertNotNull(pics[1]);
    }

    @Test
    public void randomInvitableGivesItsCodesWithoutListNameOrPicture() throws Exception {
        Bitmap[] pics = new Bitmap[1];
        String[] names = new String[1];
        // Each later step adds one missing piece, so every code is tied to one cause: no list, an
        // empty list, a list without a picture file, then a friend without a name.
        assertEquals("no friends yet", -2, Friends.getRandomInvitable(pics, names, 1));
        Friends.get();
        assertEquals("empty list", -3, Friends.getRandomInvitable(pics, names, 1));
        login(BO);
        onApi("/me/friends", "{}", 2);
        assertEquals("no Bo.jpg", -4, Friends.getRandomInvitable(pics, names, 1));
        // This friend has no name and no picture file, yet the answer is -1 rather than -4, so the
        // name is checked first.
        login("[{\"id\":\"8\"}]");
        onApi("/me/friends", "{}", 2);
        assertEquals("no name", -1, Friends.getRandomInvitable(pics, names, 1));
    }

    @Test
    public void friendsUpdateFetchesOnceADay() throws Exception {
        login(BO);
        app.call("facebook", "{\"a\":\"attemptFriendsUpdate\"}");
        assertEquals(1, sent(1));
        app.call("facebook", "{\"a\":\"attemptFriendsUpdate\"}");
        assertEquals(1, sent(1));

        // Moves Robolectric's clock (24 * 3600 + 1) * 1000 = 86,401,000 ms ahead, one day and a
        // second past the first fetch, so the third call fetches again.
        SystemClock.setCurrentTimeMillis(PSUtil.getCurrentTimestampMs() + (24 * 3600 + 1) * 1000L);
        app.call("facebook", "{\"a\":\"attemptFriendsUpdate\"}");
        assertEquals(2, sent(1));
    }

    @Test
    public void psFriendsSyncWaitsForTheTokenRefIdAndFbid() throws Exception {
        app.call("facebook", "{\"a\":\"attemptFriendsUpdate\"}");
        assertTrue(ShadowLog.getLogsForTag("wordsearchtrip").stream().anyMatch(l -> l.msg.equals("Not yet ready to fetch ps friends")));
        App.writeData("{\"tr\":\"ref7\"}");
        login(BO);
        // Clearing the log drops the first attempt's line, so the check below sees only the second
        // attempt.
        ShadowLog.clear();
        app.call("facebook", "{\"a\":\"attemptFriendsUpdate\"}");
        assertFalse(ShadowLog.getLogsForTag("wordsearchtrip").stream().anyMatch(l -> l.msg.equals("Not yet ready to fetch ps friends")));
    }

    @Test
    public void topInvitablePicturesAreDownloadedIntoTheFilesDir() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 takes any free port on the loopback address, and the real port is read back for
        // the picture URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean bo = exchange.getRequestURI().getPath().equals("/bo");
            // /bo answers 200 with the PNG bytes; every other path gets 404 with length -1, which
            // HttpServer takes as no body. The counter rises only after the exchange is closed.
            exchange.sendResponseHeaders(bo ? 200 : 404, bo ? FacebookDialogsTest.PNG.length : -1);
            if (bo) exchange.getResponseBody().write(FacebookDialogsTest.PNG);
            exchange.close();
            asked.incrementAndGet();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            login("[{\"id\":\"7\",\"name\":\"Bo\",\"picture\":{\"data\":{\"url\":\"" + url + "/bo\"}}},"
                    + "{\"id\":\"8\",\"name\":\"Cy\",\"picture\":{\"data\":{\"url\":\"" + url + "/cy\"}}}]");
            onApi("/me/friends", "{}", 2);
            assertEquals("true", app.call("facebook", "{\"a\":\"downloadTopKInvitableFriends\",\"k\":2}"));

            File bo = new File(dir, "Bo.jpg");
            byte[] got = null;
            // The download runs outside the call, so the loop polls every 50 ms for up to 10 s. It
            // stops early once the server has answered at least three requests and Bo.jpg holds
            // exactly the PNG bytes; if time runs out, the assertion below fails on the last read.
            for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                got = bo.exists() ? Files.readAllBytes(bo.toPath()) : null;
                if (asked.get() >= 3 && Arrays.equals(FacebookDialogsTest.PNG, got)) break;
            }
            assertArrayEquals(FacebookDialogsTest.PNG, got);
            assertFalse("a failed download leaves no file", new File(dir, "Cy.jpg").exists());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
