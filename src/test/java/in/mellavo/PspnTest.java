/*
 * Drives the "pspn" route through a started App the way Dart would, passing JSON argument strings
 * to app.call and checking either the value returned or the messages the app pushed toward Dart.
 * Installed packages are faked through Robolectric's shadow package manager, so install has to run
 * before the call whose answer depends on it. Shared progress, notification data and written files
 * are read back from local storage or the files directory to show that the route kept them.
 */
package in.mellavo;

import static in.mellavo.InstallReferrerTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import host.App;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PspnTest {
    /**
     * Registers a bare PackageInfo with only its package name set in the shadow package manager of
     * App's context; the availability and shared-data checks need nothing more to find the package
     * installed.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(App.context().getPackageManager()).installPackage(info);
    }

    @Test
    public void appsAreAvailableWhenOneIsInstalled() throws Exception {
        App app = new App().start();
        String ask = "{a:'areAnyOfTheAppsAvailable',apps:\"['com.ps.one','com.ps.two']\"}";
        // Before any install neither listed id is present, so the answer is false; the game's own
        // id answers true without any install step.
        assertEquals(false, app.call("pspn", ask));
        assertEquals("the game is installed under its id", true, app.call("pspn", "{a:'areAnyOfTheAppsAvailable',apps:\"['" + Constants.PACKAGE_NAME + "']\"}"));
        install("com.ps.two");
        assertEquals(true, app.call("pspn", ask));
        // apps has to hold a JSON array string; a bare id is not an array, so the call answers
        // false and an exception message goes to Dart.
        assertEquals(false, app.call("pspn", "{a:'areAnyOfTheAppsAvailable',apps:'com.ps.two'}"));
        assertNotNull(app.lastToDart("kingdom", "exception"));
    }

    @Test
    public void sharedProgressIsKeptAndHandedOn() throws Exception {
        App app = new App().start();
        install("com.ps.two");
        assertEquals("true", app.call("pspn", "{a:'shareDataBetweenGames',allGamesData:'AAA',progress:'P1'}"));
        // Only com.ps.two was installed, so the installed list in the sharedData message holds
        // just that id, next to the gameId and the data kept by the previous call.
        assertEquals("true", app.call("pspn", "{a:'gettingSharedData',pkgs:\"['com.ps.one','com.ps.two']\",gameId:'27'}"));
        // Double quotes are swapped for single ones so the expected JSON can be written inline;
        // the comparison also depends on the key order of the serialized message.
        assertEquals("{'route':'pspn','controller':'quests','action':'sharedData','gameId':'27','installed':['com.ps.two'],"
                + "'sharedData':{'allGamesData':'AAA','progress':'P1'}}",
                app.lastToDart("action", "sharedData").toString().replace('"', '\''));
    }

    @Test
    public void xpromoNotifDecisionsAreTracked() throws Exception {
        App app = new App().start();
        // Indexed by the decision number: 0 gives not_sent with errorCode 4 appended, while 1 and
        // 2 give sent and click with an empty error field.
        String[] expected = {"not_sent|4", "sent|", "click|"};
        for (int decision = 0; decision < 3; decision++) {
            app.call("pspn", "{a:'sendXpromoNotifTracking',gameReceived:'g1',gameShown:'g2',errorCode:4,decision:" + decision + "}");
            // row flattens the tracking message into pipe-separated fields, and each call's
            // message is checked before the next call replaces it as the newest.
            assertEquals("trackCounterNative|XPROMO|g1|g2|xpromo_notif|" + expected[decision] + "||1", row(app.lastToDart("kingdom", "XPROMO")));
        }
    }

    @Test
    public void questNotifDataIsKeptPerType() throws Exception {
        App app = new App().start();
        app.call("pspn", "{a:'saveNotifData',type:2,isRefreshed:true,isScheduled:false}");
        app.call("pspn", "{a:'saveNotifData',type:5,isRefreshed:false,isScheduled:true}");
        // Both saves land in one JSON object under QUESTS_NOTIF_DATA, keyed by the type as a
        // string, so the save for type 5 did not overwrite the one for type 2.
        JSONObject kept = new JSONObject(GameSpecific.loadFromLocalStorage(PSPNGameSpecific.QUESTS_NOTIF_DATA));
        assertEquals("true|false", kept.getJSONObject("2").getBoolean("isRefreshed") + "|" + kept.getJSONObject("2").getBoolean("isScheduled"));
        assertEquals("false|true", kept.getJSONObject("5").getBoolean("isRefreshed") + "|" + kept.getJSONObject("5").getBoolean("isScheduled"));
    }

    @Test
    public void saveFileAsWritesTheFileOrLogsWhyNot() throws Exception {
        App app = new App().start();
        assertEquals("true", app.call("pspn", "{a:'saveFileAs',fileName:'level.json',data:'hello'}"));
        // The file is written into the app's files directory under the bare file name.
        assertEquals("hello", new String(Files.readAllBytes(new File(App.context().getFilesDir(), "level.json").toPath())));
        // A name whose subdirectory does not exist makes the write fail, and the route reports a
        // FileNotFoundException to Dart; only the class text before any colon is compared.
        app.call("pspn", "{a:'saveFileAs',fileName:'no_dir/level.json',data:'hello'}");
        assertEquals("java.io.FileNotFoundException", app.lastToDart("kingdom", "exception").optString("class").split(":")[0]);
    }
}
