/*
 * Checks the mini-game bridge in both directions. PSMiniGames calls become route/action messages
 * to Flutter, and Dart calls on a game's route become jsCallBack messages to the game. Both tests
 * compare everything sent after a marker index with sentSince, after idling so that posted
 * messages have been delivered.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.App;

import in.mellavo.common.PSMiniGames;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiniGamesTest {
    /**
     * Copies the messages sent from index "from" on and swaps double quotes for single ones, so
     * the expected strings need no escaping. The expected strings also depend on the key order
     * produced by JSONObject.
     */
    static List<String> sentSince(App app, int from) {
        List<String> sent = new ArrayList<>();
        for (JSONObject m : app.toDart.subList(from, app.toDart.size())) sent.add(m.toString().replace('"', '\''));
        return sent;
    }

    @Test
    public void callsTowardFlutterSendTheirMessages() throws Exception {
        App app = new App().start();
        // The marker is taken after start, so startup messages are left out.
        int from = app.toDart.size();
        // Each colon-separated name becomes a key set to 1: WordSearch becomes word_search,
        // LetterRush becomes anagram, Boggle becomes boggle, and LetterHunt is kept as is.
        PSMiniGames.initPSContent("WordSearch:LetterRush:Boggle:LetterHunt");
        PSMiniGames.initMiniGames("WordSearch:Boggle");
        // The parts map in order to ticketsRequiredToPlay 3 (after "bc-"), tournamentName,
        // coinsRequiredToPlay 2, eventTime 10 and ftuePlayDelay 120; the trailing R does not
        // appear in the message.
        PSMiniGames.configData("WordSearch", "bc-3:KC:2:10:120:R");
        // The first part picks the route; the next two become icon and curCoins.
        PSMiniGames.sendIconForOutro("Boggle:4:250");
        PSMiniGames.playGame("LetterHunt", "x:y");
        // Opening LetterHunt leaves the banner at the bottom, and opening Boggle moves it to the
        // top, so the banner position is state shared across these calls.
        assertFalse(FlutterBridge.isFlutterBannerPositionTop());
        PSMiniGames.playGame("Boggle", "12:1562555555:ev7:animals");
        assertTrue(FlutterBridge.isFlutterBannerPositionTop());
        // Only the first part matters here: "TRUE" becomes enablePlayAnother true.
        PSMiniGames.updatePlayAnotherStatus("Boggle", "TRUE:x");
        // Fetch and refresh requests, like the toaster below, go out on the LetterRush route in
        // the expected list.
        PSMiniGames.sendRequestDataToFlutterForFetch("f1");
        // JSONObject escapes '/' as "\/", which is why the expected refreshEndPoint shows a
        // backslash.
        PSMiniGames.sendRequestDataToFlutterForRefresh("r1", "/end");
        PSMiniGames.checkAndShowLBLiteOnFlutter("WordSearch", "lb");
        PSMiniGames.showTicketGrantToasterOnFlutter("LetterRush", "t");
        PSMiniGames.initLetterHunt("cfg");
        // Lets the posted messages be delivered before toDart is read.
        app.idle();
        assertEquals(List.of(
                "{'route':'PSContent','action':'init','word_search':1,'anagram':1,'boggle':1,'LetterHunt':1}",
                "{'route':'WordSearch','action':'init'}",
                "{'route':'Boggle','action':'init'}",
                "{'route':'WordSearch','action':'config','ticketsRequiredToPlay':3,'tournamentName':'KC','coinsRequiredToPlay':2,'eventTime':10,'ftuePlayDelay':120}",
                "{'route':'Boggle','action':'update_data','icon':4,'curCoins':250}",
                "{'route':'LetterHunt','action':'open','info':'x:y'}",
                "{'route':'Boggle','action':'open','currentTickets':12,'endTimeStamp':1562555555,'miniEventID':'ev7','puzzleTheme':'animals'}",
                "{'route':'Boggle','action':'updatePlayAnotherStatus','enablePlayAnother':true}",
                "{'route':'LetterRush','action':'fetchRequest','data':'f1'}",
                "{'route':'LetterRush','action':'refreshRequest','data':'r1','refreshEndPoint':'\\/end'}",
                "{'route':'WordSearch','action':'lbLite','data':'lb'}",
                "{'route':'LetterRush','action':'showToaster','data':'t'}",
                "{'route':'LetterHunt','action':'init','config':'cfg'}"), sentSince(app, from));
    }

    @Test
    public void letterHuntConfigReachesFlutterAsAList() throws Exception {
        App app = new App().start();
        // LetterHunt config is split on ':' into a JSON array of strings, unlike the named fields
        // WordSearch gets.
        PSMiniGames.configData("LetterHunt", "5:hunt:2");
        app.idle();
        assertEquals("[\"5\",\"hunt\",\"2\"]", app.lastToDart("action", "config").get("config").toString());
    }

    @Test
    public void dartCallsReachTheGame() throws Exception {
        App app = new App().start();
        int from = app.toDart.size();
        // Dart sends relaxed JSON with single quotes, and the action name sits in "a"; a handled
        // call returns true.
        assertEquals(true, app.call("WordSearch", "{a:'handleMiniGamesData',score:40,wordsSolved:5,other:1}"));
        app.call("Boggle", "{a:'closeGame',ticketsLeft:2}");
        app.call("LetterRush", "{a:'startRewardedVideo'}");
        app.call("PSContent", "{a:'initComplete',gameName:'Boggle'}");
        app.call("WordSearch", "{a:'respHandler',resp:'LB:a\\\\b'}");
        app.call("WordSearch", "{a:'updatePSContentCheckAndDownloadStatus'}");
        app.call("WordSearch", "{a:'onPlayAnotherAction'}");
        app.call("WordSearch", "{a:'playInterstitial'}");
        app.call("LetterHunt", "{a:'objectRevealed',objectIndex:3,objectsRevealedInSceneCount:1}");
        app.call("LetterHunt", "{a:'assetsDownloaded',eventType:'done'}");
        // Most Dart calls reach the game as a jsCallBack of psMiniGamesObj.<function>, with the
        // message as a string.
        String js = "{'route':'jsCallBack','function':'psMiniGamesObj.";
        // handleMiniGamesData keeps score and wordsSolved but drops "other". startRewardedVideo
        // sends the route name, and initComplete becomes miniGameInitComplete carrying gameName.
        // Backslashes double with each layer of JSON string. The two LetterHunt calls are
        // forwarded as plain field objects, not as jsCallBacks.
        assertEquals(List.of(
                js + "handleMiniGamesData','message':'{\\'score\\':40,\\'wordsSolved\\':5}'}",
                js + "closeGame','message':'{\\'ticketsLeft\\':2}'}",
                js + "startRewardedVideo','message':'LetterRush'}",
                js + "miniGameInitComplete','message':'Boggle'}",
                js + "respHandler','message':'LB:a\\\\\\\\b'}",
                js + "updatePSContentCheckAndDownloadStatus','message':''}",
                js + "onPlayAnotherAction','message':''}",
                js + "playInterstitial','message':''}",
                "{'objectIndex':3,'objectsRevealedInSceneCount':1}",
                "{'eventType':'done'}"), sentSince(app, from));
    }
}
