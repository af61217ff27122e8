/*
 * Drives the game-request and share dialogs under Robolectric. A JSON call on the "facebook" route
 * must start a dialog activity for result. A faked result is then fed back with app.result, where
 * -1 and 0 are Android's RESULT_OK and RESULT_CANCELED. The test reads the message sent to Dart
 * and any toast. Expected success codes are 0 for a completed dialog, 1 for a cancel and 2 for an
 * error, with -2 as the request value when a request fails.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import host.App;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** Game requests and sharing: the dialogs the app shows and their results through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FacebookDialogsTest {
    /**
     * Written into the files dir as an image fixture; package-private so FriendsTest reuses the
     * same bytes for its pictures.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    private static final String RETRY = "Unable to complete action. Please try again in some time.";
    private App app;

    @Before
    public void start() {
        // fbWrapperObj is static, so nulling it keeps a wrapper left by an earlier test from being
        // reused.
        FacebookWrapper.fbWrapperObj = null;
        // Makes Robolectric's BitmapFactory return null for bytes that are not a real image
        // instead of a placeholder bitmap, so image files are judged as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        app = new App().start();
    }

    /**
     * Pops the next activity started for result from the current activity's shadow, fails if its
     * request code differs, and returns its intent; if nothing was started, next is null and the
     * access throws a NullPointerException.
     */
    private Intent shown(int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(app.controller.get()).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /**
     * json is appended after the action key, so it must be empty or begin with a comma.
     */
    private void request(String json) throws Exception {
        app.call("facebook", "{\"a\":\"appRequests\"" + json + "}");
        shown(64207);
    }

    private void shareLink() throws Exception {
        app.call("facebook", "{\"a\":\"shareLink\",\"link\":\"https://example.org/g\"}");
        // The link dialog opens under the other request code, with the link carried as the
        // content_url extra.
        assertEquals("https://example.org/g", shown(64208).getStringExtra("content_url"));
    }

    @Test
    public void appRequestShowsTheDialogAndSendsRequestIdAndRecipients() throws Exception {
        app.call("facebook", "{\"a\":\"appRequests\",\"message\":\"Play\",\"to\":\"7,8\",\"title\":\"Join\"}");
        Intent dialog = shown(64207);
        // The message, recipients and title must reach the dialog as intent extras unchanged.
        assertEquals("Play|7,8|Join", dialog.getStringExtra("message") + "|" + dialog.getStringExtra("to")
                + "|" + dialog.getStringExtra("title"));
        // RESULT_OK with both a request id and recipients is the full success case.
        app.result(64207, -1, "{\"request\":\"r1\",\"to\":\"7,8\"}");

        JSONObject sent = app.lastToDart("type", "appRequest");
        assertEquals("facebook", sent.getString("route"));
        assertEquals("r1", sent.getString("request"));
        assertEquals("7,8", sent.getString("to"));
        assertEquals(0, sent.getInt("success"));
    }

    @Test
    public void appRequestCancelOrErrorSendsMinusTwoWithItsCode() throws Exception {
        request("");
        // A cancel carries no data, yet it must still produce a message with code 1.
        app.result(64207, 0, null);
        JSONObject cancel = app.lastToDart("type", "appRequest");
        assertEquals(-2, cancel.getInt("request"));
        assertEquals(1, cancel.getInt("success"));

        request("");
        app.result(64207, -1, "{\"error\":\"boom\"}");
        JSONObject error = app.lastToDart("type", "appRequest");
        assertEquals(-2, error.getInt("request"));
        assertEquals(2, error.getInt("success"));
        assertEquals("boom", error.getString("error"));
    }

    @Test
    public void appRequestWithNoFriendSelectedShowsTheToastAndNoIdSendsNothing() throws Exception {
        request(",\"message\":\"Play\"");
        // A request id without recipients shows the toast instead of sending anything.
        app.result(64207, -1, "{\"request\":\"r2\"}");
        assertEquals("You have not selected any friends. Please select a friend to continue.",
                ShadowToast.getTextOfLatestToast());

        request("");
        app.result(64207, -1, "{\"to\":\"7\"}");
        // The toast count staying at 1 proves the second case, recipients without an id, shows no
        // toast; the null check then shows neither incomplete result sent an appRequest message.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(app.lastToDart("type", "appRequest"));
    }

    @Test
    public void sharedLinkToastsAndSendsThePostId() throws Exception {
        shareLink();
        app.result(64208, -1, "{\"postId\":\"p1\"}");
        assertEquals("Post Shared Successfully!", ShadowToast.getTextOfLatestToast());
        JSONObject sent = app.lastToDart("type", "linkShare");
        assertEquals("facebook", sent.getString("route"));
        assertEquals("p1", sent.getString("postId"));
        assertEquals(0, sent.getInt("success"));
    }

    @Test
    public void shareCancelOrErrorSendsItsCodeWithoutToast() throws Exception {
        shareLink();
        // A cancelled share sends code 1 and no postId.
        app.result(64208, 0, null);
        JSONObject cancel = app.lastToDart("type", "linkShare");
        assertEquals(1, cancel.getInt("success"));
        assertFalse(cancel.has("postId"));

        shareLink();
        app.result(64208, -1, "{\"error\":\"offline\"}");
        JSONObject error = app.lastToDart("type", "linkShare");
        assertEquals(2, error.getInt("success"));
        assertEquals("offline", error.getString("error"));
        // No toast over both results: only a successful share toasts.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void photoAndVideoShareTheFilesFromTheFilesDir() throws Exception {
        File dir = App.context().getFilesDir();
        Files.write(new File(dir, "share_photo.png").toPath(), PNG);
        File video = new File(dir, "share_video.mp4");
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24});

        app.call("facebook", "{\"a\":\"sharePhotoOnFb\"}");
        // sharePhotoOnFb sends the one photo and an empty video list.
        Intent photo = shown(64208);
        assertEquals(1, photo.getIntExtra("photo_count", 0));
        assertEquals(Collections.emptyList(), photo.getStringArrayListExtra("video_urls"));

        app.call("facebook", "{\"a\":\"shareVideo\"}");
        Intent both = shown(64208);
        assertEquals(1, both.getIntExtra("photo_count", 0));
        assertEquals(Collections.singletonList("file://" + video.getAbsolutePath()), both.getStringArrayListExtra("video_urls"));
    }

    @Test
    public void missingShareFileShowsTheRetryToastAndNoDialog() throws Exception {
        app.call("facebook", "{\"a\":\"sharePhotoOnFb\"}");
        assertEquals(RETRY, ShadowToast.getTextOfLatestToast());

        // Only the photo is written, so shareVideo still lacks its video and must toast again. The
        // count of 2 covers both calls, and the null check shows neither call opened a dialog.
        Files.write(new File(App.context().getFilesDir(), "share_photo.png").toPath(), PNG);
        app.call("facebook", "{\"a\":\"shareVideo\"}");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(RETRY, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app.controller.get()).getNextStartedActivityForResult());
    }
}
