/*
 * Reads the Play install referrer once per install and turns it into analytics events and tracking
 * counters. startConnection does nothing when the install_referrer flag in prefs_misc is set and
 * otherwise connects; onInstallReferrerSetupFinished fetches the details and hands them to
 * handleReferrer. handleReferrer decodes the utm parameters and reports them to Analytics at once.
 * It then uses Timer threads to try a referral code and, after 30 seconds, to send Track counters
 * and finally set the flag. The static context and game are shared with those timer threads, and
 * because the flag is written only at the end of the delayed task, an interrupted run fetches
 * again on the next start.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import in.mellavo.Game;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReferrer implements InstallReferrerStateListener{

    /**
     * Set by startConnection and read later by the timer tasks, so startConnection must run before
     * any of them.
     */
    private static Context context = null;
    private static Game game = null;
    /**
     * Kept between startConnection and the setup callback, which reads the referrer details from
     * it.
     */
    InstallReferrerClient referrerClient;

    public void startConnection(Context applicationContext) {
        context = applicationContext;

        SharedPreferences prefs = context.getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
        boolean isReferrerDataAlreadyFetched = prefs.getBoolean("install_referrer", false);
        if (isReferrerDataAlreadyFetched) {
            Log.d("wordsearchtrip","install referrer data: details already fetched");
            return;
        }

        try {

            // A runtime failure while building or connecting is reported and leaves the flag
            // unset, so a later start tries again.
            referrerClient = InstallReferrerClient.newBuilder(context).build();

            referrerClient.startConnection(this);

        } catch (RuntimeException e) {
            Analytics.logException(e);
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established
                try {
                    Log.v("wordsearchtrip", "InstallReferrer connected");
                    // A RemoteException here also skips endConnection below.
                    ReferrerDetails response = referrerClient.getInstallReferrer();
                    handleReferrer(response);

                    referrerClient.endConnection();

                } catch (RemoteException e) {
                    // no-op
                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app
                Log.w("wordsearchtrip", "InstallReferrer not supported");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection couldn't be established
                Log.w("wordsearchtrip", "Unable to connect to the service");
                break;
            default:
                Log.w("wordsearchtrip", "responseCode not found.");
        }
    }

    public void handleReferrer(ReferrerDetails response){
        String referrer_encoded = response.getInstallReferrer();
        long referrerClickTimestampSeconds = response.getReferrerClickTimestampSeconds();
        long installBeginTimestampSeconds = response.getInstallBeginTimestampSeconds();
        // Joins the two Play timestamps in seconds; for example, click 1000 and install begin 1060
        // give "1000_1060".
        String tracking_referrer = referrerClickTimestampSeconds + "_" + installBeginTimestampSeconds;

        // Stays "install" for a fresh user and becomes "react" when the game already has a sync
        // id. If initialization throws, it stays "install" and game keeps whatever value it held
        // before.
        String installer_id = "install";
        try {
            Controller.setContext(context);
            Game.setContext(context);
            Track.setContext(context);
            game = Game.get();
            Track.get();
            if (!game.getSyncId().equals("")) {
                installer_id = "react";
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Keys absent from the referrer keep these defaults, so a referrer without utm_source is
        // reported as "unknown".
        String utm_source = "unknown";
        String utm_medium = "";
        String utm_term = "";
        String utm_content = "";
        String utm_campaign = "";

        // the install referrer data needs to be decoded, it comes in encoded
        if (referrer_encoded != null) {
            try {
                String decoded_referrer = URLDecoder.decode(referrer_encoded, "UTF-8");

                Log.d("wordsearchtrip", "install referrer data: referrer decoded: " + decoded_referrer);

                // The whole string is decoded before it is split, so a decoded '&' inside a value
                // splits it too. A pair without '=' throws on kv_pairs[1] and is skipped. A pair
                // splits at its first '=', so for "a=b=c" the value is "b=c".
                String[] pairs = decoded_referrer.split("&");
                HashMap<String, String> ref_map = new HashMap<String, String>();
                for (int ix=0; ix<pairs.length; ix++) {
                    String[] kv_pairs = pairs[ix].split("=", 2);
                    try {
                        String key = kv_pairs[0];
                        String value = kv_pairs[1];
                        ref_map.put(key, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (ref_map.containsKey("utm_source")){
                    utm_source = ref_map.get("utm_source");
                }
                if (ref_map.containsKey("utm_medium")){
                    utm_medium = ref_map.get("utm_medium");
                }
                if (ref_map.containsKey("utm_term")){
                    utm_term = ref_map.get("utm_term");
                }
                if (ref_map.containsKey("utm_content")){
                    utm_content = ref_map.get("utm_content");
                }
                if (ref_map.containsKey("utm_campaign")){
                    utm_campaign = ref_map.get("utm_campaign");
                }

                final String referrerContent = utm_content;
                // A referral is recognized only when utm_term is "ref" and utm_content is
                // non-empty. The code check waits 10 seconds, or 30 when there is no sync id yet,
                // and reads the sync id again when it fires, so an id assigned in the meantime is
                // used.
                if (utm_term != null && utm_term.equals("ref") && (utm_content != null && !utm_content.equals(""))) {
                    int timer_interval = 10000;
                    if (game.getSyncId().equals("")) {
                        timer_interval = 30000;
                    }
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            tryRefCode(game.getSyncId(), referrerContent);
                        }
                    }, timer_interval);
                }
            }catch (UnsupportedEncodingException e) {
                Analytics.logException(e);
                e.printStackTrace();
                return;
            }
        }

        String source = "";
        String app = "";
        String nonce = "";
        String t = "";
        try {
            // utm_content is also parsed as JSON, such as an object with app, t and a source field
            // whose value is itself a JSON string holding data and nonce. For plain or empty
            // content the parse fails and app, t, source and nonce stay empty.
            JSONObject referrerObject = new JSONObject(utm_content);
            if (referrerObject.has("app")){
                app = referrerObject.optString("app");
            }
            if (referrerObject.has("t")){
                t = referrerObject.optString("t");
            }
            if(referrerObject.has("source")){
                String sourceJson = referrerObject.optString("source");
                try {
                    JSONObject sourceObject = new JSONObject(sourceJson);
                    if (sourceObject.has("data")){
                        source = sourceObject.optString("data");
                    }
                    if (sourceObject.has("nonce")){
                        nonce = sourceObject.optString("nonce");
                    }
                }catch(JSONException err){
                    err.printStackTrace();
                }
            }
        }catch(JSONException err){
            err.printStackTrace();
        }
        // Sent before either timer runs, so this event does not depend on the flag or on the
        // delayed task succeeding.
        Analytics.install(installer_id, utm_source, utm_medium, utm_term, utm_content, utm_campaign);
        Log.i("wordsearchtrip", "Install info:"+installer_id+";"+utm_source+";"+utm_medium+";"+utm_term+";"+utm_content+";"+utm_campaign);

        // After 30 seconds the task reloads Game and Track and sends two counters. One is the
        // install counter with the utm fields and the Play timestamps; the other is an fb_amm
        // counter with the fields taken from utm_content.
        int timerInterval = 30000;
        final String installerIdFinal = installer_id;
        final String utmSourceFinal = utm_source;
        final String utmMediumFinal = utm_medium;
        final String utmContentFinal = utm_content;
        final String utmCampaignFinal = utm_campaign;
        final Context contextFinal = context;
        Timer timer = new Timer();
        final String android_id = app;
        final String timestamp_from_link = t;
        final String fb_snap_ref = source;
        final String nonce_from_link = nonce;
        final String timestamp_referrer_begin = tracking_referrer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    game = Game.get();
                    Track.setContext(contextFinal);
                    Track.get();
                    // verify source of install going forward using Id
                    String dl_type = "unknown_dl";
                    // Replaces the "unknown_dl" label with "playstore_dl" when the installer
                    // package is one of the Play names.
                    boolean installedFromStore = verifyInstallerId(context);
                    if (installedFromStore){
                        dl_type = "playstore_dl";
                    }
                    // Without a sync id the counters go through trackCounter, otherwise through
                    // trackCounterImmediate.
                    if (game.getSyncId().equals("")) {
                        Track.trackCounter(installerIdFinal, utmSourceFinal, utmMediumFinal, dl_type, utmContentFinal, utmCampaignFinal, timestamp_referrer_begin, "0", "");
                        Track.trackCounter("fb_amm", utmSourceFinal, utmCampaignFinal, fb_snap_ref, nonce_from_link, timestamp_from_link, android_id, "0", "");
                    } else {
                        Track.trackCounterImmediate(installerIdFinal, utmSourceFinal, utmMediumFinal, dl_type, utmContentFinal, utmCampaignFinal, timestamp_referrer_begin, "0", "");
                        Track.trackCounterImmediate("fb_amm", utmSourceFinal, utmCampaignFinal, fb_snap_ref, nonce_from_link, timestamp_from_link, android_id, "0", "");
                    }
                    Log.i("wordsearchtrip", "Install - Attempting pending tracking sync:"+game.getSyncId());
                    SharedPreferences prefs = context.getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
                    // Reached only when everything above returned without throwing; an exception
                    // skips it, so the next startConnection reads the referrer again.
                    prefs.edit().putBoolean("install_referrer", true).apply();
                }catch (Exception ex) { Analytics.logException(ex); }
            }
        }, timerInterval);
    }

    /**
     * True only when the installer package name is one of the two listed Play package names; a
     * null installer or any exception gives false.
     */
    public static boolean verifyInstallerId(Context context) {
        // verifyInstaller Id return true if the app was installed from Play Store.
        boolean installedFromStore = false;
        try {
            List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (installer != null && validInstallers.contains(installer)) {
                installedFromStore = true;
            }
        }catch (Exception e){
            Analytics.logException(e);
        }
        return installedFromStore;
    }

    /**
     * Runs on the timer thread with the sync id read at firing time. With no id it records a
     * "missing" counter and stops; otherwise it records a "validating" counter carrying the code.
     */
    private void tryRefCode(String userId, String refCode) {
        if (userId.equals("")) {
            Track.trackCounter("install", "code", "missing", "refid", refCode, "", "", "0", "");
            return;
        }
        Track.trackCounter("install", "code", "validating", "server", refCode, "auto", "", "0", "");
        Log.i("wordsearchtrip", "Trying refcode:" + refCode);
    }

    /**
     * Nothing reconnects here; the flag stays unset, so the next startConnection tries again.
     */
    @Override
    public void onInstallReferrerServiceDisconnected(){

    }
}
