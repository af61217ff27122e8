/*
 * Checks what happens when a notification is tapped. The tap opens MainActivity with the
 * notification's extras and, once the Flutter channel is ready, sends a single click counter to
 * Dart. A shortcut intent instead re-initializes the channel. Setup pins the clock, writes player
 * data and moves the app to the background so the receiver posts instead of skipping.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import host.App;

import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.wordtripsearch.MainActivity;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifTapTest {
    /**
     * Created in setup and shared by the helper and each test.
     */
    private App app;

    @Before
    public void start() throws Exception {
        Notifs.localTime(12, 0);
        app = new App().start();
        // With "ll" 0 (a current player, per Notifs.lastLogin) and "cl" 4, the receiver's decision
        // day is C4.
        App.writeData("{\"ll\":0,\"cl\":4}");
        app.background();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(Notifs.ZONE);
    }

    /**
     * Counts every click counter sent so far, so the tests can tell a single click from a repeated
     * or missing one.
     */
    private int clicks() {
        int n = 0;
        for (JSONObject m : app.toDart) n += m.optString("phylum").equals("click") ? 1 : 0;
        return n;
    }

    @Test
    public void tapOpensMainActivityWithTheNotificationsExtrasAndTracksTheClickOnce() throws Exception {
        assertEquals("sent C4 brain", Notifs.fire(app, 1));
        app.tap();
        Intent intent = app.controller.get().getIntent();
        assertEquals("local C4 brain 1 text", intent.getStringExtra("from") + " " + intent.getStringExtra("day") + " "
                + intent.getStringExtra("notifName") + " " + intent.getStringExtra("notifSlot") + " " + intent.getStringExtra("textOrImage"));

        // The click is tracked after a delay; 25 seconds covers it, and exactly one click arrives.
        app.waitSeconds(25);
        assertEquals(1, clicks());
        JSONObject click = app.lastToDart("phylum", "click");
        assertEquals("local C4 brain 1 text 1", click.getString("kingdom") + " " + click.getString("class") + " " + click.getString("order")
                + " " + click.getString("family") + " " + click.getString("genus") + " " + click.getString("value"));
    }

    @Test
    public void clickWaitsUpToTwentySecondsForTheChannel() throws Exception {
        // Code 5 is the test alarm type.
        Notifs.fire(app, 5);
        FlutterBridge.setChannelsInitialized(false);
        app.tap();
        // While the channel is down, no click is sent; once it comes back within twenty seconds,
        // the queued click goes out.
        app.waitSeconds(5);
        assertEquals(0, clicks());
        FlutterBridge.setChannelsInitialized(true);
        app.waitSeconds(25);
        assertEquals(1, clicks());

        app.background();
        Notifs.fire(app, 5);
        FlutterBridge.setChannelsInitialized(false);
        app.tap();
        // 22 seconds passes the twenty-second wait, so the click is dropped even though the
        // channel returns afterwards.
        app.waitSeconds(22);
        FlutterBridge.setChannelsInitialized(true);
        app.waitSeconds(5);
        assertEquals("too late", 0, clicks());
    }

    @Test
    public void shortcutIntentRebindsTheChannelAndTracksTheLongPress() throws Exception {
        app.foreground();
        FlutterBridge.setChannelsInitialized(false);
        // A shortcut intent with an icon type and a tracking family, delivered to the running
        // activity.
        app.controller.newIntent(new Intent(App.context(), MainActivity.class)
                .putExtra("shortcutIconType", "play").putExtra("trackingFamily", "daily"));
        app.idle();
        // The intent alone turns the channel back on, and the long press is tracked with kingdom
        // "dialog" and the given family.
        assertTrue(FlutterBridge.isChannelsInitialized());
        JSONObject press = app.lastToDart("order", "long_press");
        assertEquals("dialog daily", press.getString("kingdom") + " " + press.getString("family"));
        // The native route answers again after the channel has been re-initialized.
        assertEquals("true", app.call("native", "{\"a\":\"sendTestNotif\"}"));
    }
}
