/*
 * Builds JSON messages that tell the Flutter module which mini games to initialise, configure,
 * open or update, and relays calls coming back from Dart to the JavaScript layer. Every outgoing
 * method creates a fresh JSONObject with a "route" (usually the game name) and an "action", adds
 * fields parsed from colon-separated strings, and hands the string to
 * FlutterBridge.sendDataToFlutterModule. Incoming traffic enters through handleDartCall, which
 * copies known arguments into a JSONObject and dispatches on the "a" argument to the JS callback
 * helpers. No state is kept between calls; only playGame also sets the banner position before
 * sending.
 */
package in.mellavo.common;

import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

public class PSMiniGames {
    /**
     * Action names for the LetterRush fetch and refresh messages, and for the leaderboard-lite and
     * toaster messages sent to a caller-chosen route.
     */
    public static final String ACTION_FETCH_REQUEST = "fetchRequest";
    public static final String ACTION_REFRESH_REQUEST = "refreshRequest";
    public static final String SHOW_TOASTER = "showToaster";
    public static final String PSCONTENT = "PSContent";
    public static final String LB_LITE = "lbLite";
    public static final String WORD_SEARCH = "WordSearch";
    public static final String LETTER_RUSH = "LetterRush";
    public static final String ANAGRAM = "anagram";
    public static final String BOGGLE = "Boggle";
    public static final String LETTER_HUNT = "LetterHunt";
    /**
     * Content keys differ from route names; getContentNameFromGameName maps WordSearch, LetterRush
     * and Boggle onto these lowercase keys.
     */
    public static final String WORD_SEARCH_FOR_CONTENT = "word_search";
    public static final String BOGGLE_FOR_CONTENT = "boggle";

    // inits PS Content for particular games
    public static void initPSContent(String miniGamesName) {
        Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side initPSContent");
        // Game names arrive colon-separated, for example "WordSearch:Boggle" splits into two
        // entries.
        String[] miniGamesNamesArr = miniGamesName.split(":");
        JSONObject miniGameJson = new JSONObject();
        try {
            miniGameJson.put("route", PSCONTENT);
            miniGameJson.put("action", "init");
            for (int i = 0; i < miniGamesNamesArr.length; i++) {
                // Each game adds a content key set to 1 in a single message, so
                // "WordSearch:LetterRush" gives
                // {"route":"PSContent","action":"init","word_search":1,"anagram":1}; a repeated
                // name just overwrites the same key.
                miniGameJson.put(getContentNameFromGameName(miniGamesNamesArr[i]), 1);
            }
        } catch (Exception e) {
            Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling initPSContent catch");
        }
        // The message is sent even when a put failed, carrying whatever keys were added before the
        // exception.
        FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
    }

    //Helping method to get PS CONTENT name from mini game name
    public static String getContentNameFromGameName(String miniGame) {
        // Only three names are remapped; any other name, such as "LetterHunt", is returned
        // unchanged and used as the content key as is.
        switch (miniGame) {
            case WORD_SEARCH:
                miniGame = WORD_SEARCH_FOR_CONTENT;
                break;
            case LETTER_RUSH:
                miniGame = ANAGRAM;
                break;
            case BOGGLE:
                miniGame = BOGGLE_FOR_CONTENT;
                break;
        }
        return miniGame;
    }

    /*
    inits flutter with info for which games the sdks need to be initialized,
    sending one init action per game name
    */
    public static void initMiniGames(String miniGamesName) {
        Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling initMiniGames");
        // Unlike initPSContent, this sends one separate init message per game, each routed to the
        // game name itself.
        String[] miniGamesNamesArr = miniGamesName.split(":");
        for (int i = 0; i < miniGamesNamesArr.length; i++) {
            JSONObject miniGameJson = new JSONObject();
            try {
                miniGameJson.put("route", miniGamesNamesArr[i]);
                miniGameJson.put("action", "init");
            } catch (Exception e) {
                Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling initMiniGames catch");
            }
            FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
        }
    }

    //provides required tickets needed to play mini games from complete string
    // e.g string will be like : "bc-3"
    public static int getRequiredTicketCount(String ticketString) {
        // Takes the part after the first dash and parses it, so "bc-3" gives 3; a string without a
        // dash throws ArrayIndexOutOfBoundsException and a non-numeric part throws
        // NumberFormatException.
        return Integer.parseInt(ticketString.split("-")[1]);
    }

    /**
     * send the config data for particular mini game to flutter
     *
     * @param gameName game to which the data is needed to be sent
     * @param details : total details needed for a particular game, separated by ":"
     */
    public static void configData(String gameName, String details) { //bc-3:KC:2:10:120:R
        Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling configData "+details);
        // For the sample in the signature, "bc-3:KC:2:10:120:R" splits into six fields; the other
        // games read only the first five, so the trailing "R" is ignored.
        String[] config = details.split(":");
        JSONObject miniGameJson = new JSONObject();
        try {
            miniGameJson.put("route", gameName);
            miniGameJson.put("action", "config");
            if(gameName.equals(LETTER_HUNT)){
                // LetterHunt receives every split field unchanged as a JSON array instead of
                // named, parsed values.
                miniGameJson.put("config", JSONObject.wrap(config));
            } else {
                // Traced with the sample: tickets 3 from "bc-3", tournamentName "KC", coins 2,
                // eventTime 10, ftuePlayDelay 120. Fewer than five fields or a non-numeric value
                // throws, the catch logs it, and only the keys put so far are sent.
                miniGameJson.put("ticketsRequiredToPlay", getRequiredTicketCount(config[0]));
                miniGameJson.put("tournamentName", config[1]);
                miniGameJson.put("coinsRequiredToPlay", Integer.parseInt(config[2]));
                miniGameJson.put("eventTime", Integer.parseInt(config[3]));
                miniGameJson.put("ftuePlayDelay", Integer.parseInt(config[4]));
            }
        } catch (Exception e) {
            Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling configData catch");
        }
        FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
    }

    /***
     * gets the data from the games and calls flutter side to build the outro for it..
     *
     * @param params is the complete string: w:i:currentCoins
     */
    public static void sendIconForOutro(String params) { //wi:i:i
        Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling sendIconForOutro "+params);
        // Expects route:icon:coins, so "w:2:150" sends route "w", icon 2 and curCoins 150.
        String[] outroInformation = params.split(":");
        JSONObject miniGameJson = new JSONObject();
        try {
            miniGameJson.put("route", outroInformation[0]);
            miniGameJson.put("action", "update_data");
            miniGameJson.put("icon", Integer.parseInt(outroInformation[1]));
            miniGameJson.put("curCoins", Integer.parseInt(outroInformation[2]));
        } catch (Exception e) {
            Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling sendIconForOutro catch");
        }
        FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
    }

    /**
     * Handler for reward video completion for mini games
     *
     * @param gameName
     */
    public static void onRewardVideoComplete(String gameName) {
        Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling onRewardVideoComplete");
        JSONObject miniGameJson = new JSONObject();
        try {
            // Only route and action are sent; Flutter identifies the finished reward by the route
            // alone.
            miniGameJson.put("route", gameName);
            miniGameJson.put("action", "onreward_complete");
        } catch (Exception e) {
            Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling sendIconForOutro catch");
        }
        FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
    }


    /*
     * Handler for opening a game on flutter
     * LetterHunt gets the raw params as info,
     * other games get params as: currentTickets:endTimeStamp:miniEventID:puzzleTheme
     */
    public static void playGame(String gameName, String params) { //AW:12:1562555555:12312312351532
        Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling playGame "+gameName+params);
        JSONObject miniGameJson = new JSONObject();
        // The split happens for every game, but its fields are only read for non-LetterHunt games.
        String[] gameRelatedInfo = params.split(":");
        try {
            miniGameJson.put("route", gameName);
            miniGameJson.put("action", "open");
            if (gameName.equals(LETTER_HUNT)) {
                // LetterHunt gets the whole params string untouched under "info".
                miniGameJson.put("info",params);
            } else {
                miniGameJson.put("currentTickets", Integer.parseInt(gameRelatedInfo[0]));
                // The end timestamp is parsed as a 32-bit int, so a value above 2147483647 throws
                // and the message goes out without the remaining fields.
                miniGameJson.put("endTimeStamp", Integer.parseInt(gameRelatedInfo[1]));
                miniGameJson.put("miniEventID", gameRelatedInfo[2]);
                miniGameJson.put("puzzleTheme",gameRelatedInfo[3]);
            }
        } catch (Exception e) {
            Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling playGame catch");
        }
        // The banner position is set before the open message is sent, so the game opens with its
        // banner already placed.
        setFlutterBannerPosition(gameName);
        FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), true, false, false);
    }

    public static void updatePlayAnotherStatus(String gameName,String params){
        Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling updatePlayAnotherStatus");
        JSONObject miniGameJson = new JSONObject();
        String[] gameRelatedInfo = params.split(":");
        try {
            miniGameJson.put("route", gameName);
            miniGameJson.put("action", "updatePlayAnotherStatus");
            // Only the first colon field is used; Boolean.parseBoolean yields true just for "true"
            // in any letter case, and anything else, including an empty string, yields false.
            miniGameJson.put("enablePlayAnother",Boolean.parseBoolean(gameRelatedInfo[0]));
        } catch (Exception e) {
            Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling updatePlayAnotherStatus catch");
        }
        FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
    }

    public static void sendRequestDataToFlutterForFetch(String data){
        Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and sendRequestDataToFlutterForFetch"+data);
        JSONObject miniGameJson = new JSONObject();
        try {
            // Fetch and refresh requests are always routed to LetterRush whatever game triggered
            // them; the data string is passed through unparsed.
            miniGameJson.put("route", LETTER_RUSH);
            miniGameJson.put("action", ACTION_FETCH_REQUEST);
            miniGameJson.put("data",data);
        } catch (Exception e) {
            Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling sendRequestDataToFlutterForFetch catch");
        }
        FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
    }

    public static void sendRequestDataToFlutterForRefresh(String data,String refreshEndPoint){
        Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and sendRequestDataToFlutterForRefresh"+data);
        JSONObject miniGameJson = new JSONObject();
        try {
            miniGameJson.put("route", LETTER_RUSH);
            miniGameJson.put("action", ACTION_REFRESH_REQUEST);
            miniGameJson.put("data",data);
            // The refresh message also carries the endpoint to refresh against, which the fetch
            // message lacks.
            miniGameJson.put("refreshEndPoint",refreshEndPoint);
        } catch (Exception e) {
            Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling sendRequestDataToFlutterForRefresh catch");
        }
        FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
    }

    public static void checkAndShowLBLiteOnFlutter(String gameName,String data){
        Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and checkAndShowLBLiteOnFlutter"+data);
        JSONObject miniGameJson = new JSONObject();
        try {
            miniGameJson.put("route", gameName);
            // Asks the given game's route to check and show the leaderboard-lite view with the
            // supplied data.
            miniGameJson.put("action", LB_LITE);
            miniGameJson.put("data",data);
        } catch (Exception e) {
            Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling checkAndShowLBLiteOnFlutter catch");
        }
        FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
    }

    public static void showTicketGrantToasterOnFlutter(String gameName,String data){
        Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and showTicketGrantToasterOnFlutter"+data);
        JSONObject miniGameJson = new JSONObject();
        try {
            miniGameJson.put("route", gameName);
            // Same shape as the leaderboard message, with the toaster action instead.
            miniGameJson.put("action", SHOW_TOASTER);
            miniGameJson.put("data",data);
        } catch (Exception e) {
            Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling showTicketGrantToasterOnFlutter catch");
        }
        FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
    }

    /*
     * Handler for passing mini games data on to JS
     */
    public static void handleMiniGamesData(JSONObject jObj) { //wi:15 or w:15
        Log.i("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling handleMiniGamesData");
        // The JSON built in handleDartCall goes to JavaScript as a string, containing only the
        // arguments Dart supplied.
        Util.sendJSCallBack("psMiniGamesObj.handleMiniGamesData", jObj.toString());
    }

    /**
     * Handler for close game
     */
    public static void closeGame(JSONObject jObj) { //wi:15
        Log.i("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling closeGame");
        Util.sendJSCallBack("psMiniGamesObj.closeGame", jObj.toString());
    }

    /**
     * Handler for studio req: show rewarded video
     *
     * @param gameName
     */
    public static void startRewardedVideo(String gameName) { // w
        Log.i("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling startRewardedVideo");
        // The argument is whatever string the caller passes; handleDartCall passes the method
        // call's method name here.
        Util.sendJSCallBack("psMiniGamesObj.startRewardedVideo", gameName);
    }

    public static void initComplete(String gameName) {
        Util.sendJSCallBack("psMiniGamesObj.miniGameInitComplete", gameName);
    }

    public static void updatePSContentCheckAndDownloadStatus() {
        // These JS callbacks carry no data, so an empty string is sent as the payload.
        Util.sendJSCallBack("psMiniGamesObj.updatePSContentCheckAndDownloadStatus", "");
    }

    //call back to JS for Java
    public static void onPlayAnotherAction() {
        Util.sendJSCallBack("psMiniGamesObj.onPlayAnotherAction", "");
    }

    // call back for interstitial play
    public static void playInterstitial() {
        Util.sendJSCallBack("psMiniGamesObj.playInterstitial", "");
    }

    /**
     * Callback of LB and BC call respHandler after getting the response
     * from dart on native.
     */
    public static void respHandler(String params) { // LB:data
        // Every backslash is doubled before the payload is handed to the JS callback, so an input
        // a\b arrives as a\\b.
        params = params.replace("\\", "\\\\");
        Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling respHandler " + params);
        try {
            Util.sendJSCallBack("psMiniGamesObj.respHandler", params);
        } catch (Exception e) {
            Log.d("wordsearchtrip", "PSMiniGames -> control reached on Native side and calling respHandler catch " + e.toString());
        }
    }


    /**
     * Receives method calls from Dart, collects any known result fields into one JSONObject, and
     * routes on the "a" argument to a JS callback.
     */
    public static boolean handleDartCall(MethodCall call) {
        boolean handled = true;
        String action = (String) call.argument("a");
        JSONObject jObj = new JSONObject();

        try {
            // Each field is copied only when Dart sent it, with its value unconverted; absent
            // arguments leave no key, so the JSON holds just what this call carried.
            if(call.hasArgument("eventType")){
                jObj.put("eventType",call.argument("eventType"));
            }
            if (call.hasArgument("ticketsLeft")) {
                jObj.put("ticketsLeft", call.argument("ticketsLeft"));
            }
            if (call.hasArgument("score")) {
                jObj.put("score", call.argument("score"));
            }
            if (call.hasArgument("wordsSolved")) {
                jObj.put("wordsSolved", call.argument("wordsSolved"));
            }
            if (call.hasArgument("longestWordFound")) {
                jObj.put("longestWordFound", call.argument("longestWordFound"));
            }
            if (call.hasArgument("invalidWordsCount")) {
                jObj.put("invalidWordsCount", call.argument("invalidWordsCount"));
            }
            if (call.hasArgument("objectIndex")) {
                jObj.put("objectIndex", call.argument("objectIndex"));
            }
            if (call.hasArgument("objectsRevealedInSceneCount")) {
                jObj.put("objectsRevealedInSceneCount", call.argument("objectsRevealedInSceneCount"));
            }
            if (call.hasArgument("objectsRevealedInStageCount")) {
                jObj.put("objectsRevealedInStageCount", call.argument("objectsRevealedInStageCount"));
            }
        } catch (Exception ex) {
        }

        // An action matching no case does nothing.
        switch (action) {
            case "handleMiniGamesData":
                PSMiniGames.handleMiniGamesData(jObj);
                break;
            case "closeGame":
                PSMiniGames.closeGame(jObj);
                break;
            case "startRewardedVideo":
                // The channel method name is forwarded as the game name, not a "gameName" argument
                // as used by initComplete.
                PSMiniGames.startRewardedVideo(call.method);
                break;
            case "initComplete":
                String gameName = (String) call.argument("gameName");
                PSMiniGames.initComplete(gameName);
                break;
            case "updatePSContentCheckAndDownloadStatus":
                PSMiniGames.updatePSContentCheckAndDownloadStatus();
                break;
            case "onPlayAnotherAction":
                PSMiniGames.onPlayAnotherAction();
                break;
            case "playInterstitial":
                PSMiniGames.playInterstitial();
                break;
            case "respHandler":
                String resp = (String) call.argument("resp");
                PSMiniGames.respHandler(resp);
                break;
            case "objectRevealed":
                // The two LetterHunt events go through GameSpecific.sendCallBack rather than
                // Util.sendJSCallBack, with the same collected JSON.
                GameSpecific.sendCallBack("psMiniGamesObj.letterHuntObjectRevealed",jObj.toString());
                break;
            case "assetsDownloaded":
                GameSpecific.sendCallBack("psMiniGamesObj.letterHuntAssetsDownloaded",jObj.toString());
                break;
        }
        // The result is true for every call that reaches here, including unrecognised actions.
        return handled;
    }

    //This function will decide that banner should be top or bottom
    public static void setFlutterBannerPosition(String gameName){
        // Defaults to bottom; Boggle, WordSearch and LetterRush switch it to top, while LetterHunt
        // and any unlisted name keep it at bottom.
        boolean isTop = false;
        switch (gameName){
            case BOGGLE:
            case WORD_SEARCH:
            case LETTER_RUSH:
                isTop = true;
                break;
            case LETTER_HUNT:
                break;
        }
        FlutterBridge.setFlutterBannerPositionTop(isTop);
    }

    //separate method to trigger letter hunt init call to flutter
    public static void initLetterHunt(String miniGamesConfig) {
        // The send sits inside the try, so unlike the other senders a failure while building the
        // JSON means nothing is sent at all.
        try {
            JSONObject miniGameJson = new JSONObject();
            miniGameJson.put("route", LETTER_HUNT);
            miniGameJson.put("action", "init");
            miniGameJson.put("config",miniGamesConfig);
            Log.d("wordsearchtrip", "initLetterHunt init call ");
            FlutterBridge.sendDataToFlutterModule(miniGameJson.toString(), false);
        } catch (Exception e) {
        }

    }

    /**
     * this is a proxy method to pass any minigames related data to flutter side
     * it assumes that minigames data and callback is handled via instruction sent as part of framework
     * @param data
     * @param isActivity
     */
    public static void passMinigamesDataToFlutter(String data, boolean isActivity) {
        // The string is forwarded unchanged; the caller must already have formed the route and
        // action JSON itself.
        FlutterBridge.sendDataToFlutterModule(data, isActivity);
    }
}
