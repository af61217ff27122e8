/*
 * Compile-time settings for this game build: identifiers, notification scheduling values and
 * preference key names, tracking labels, and ad-network unit ids and switches. Apart from
 * NOTIFICATION_CHANNEL every field is static final, and those holding primitives or strings are
 * inlined into the classes that read them, so changing one requires rebuilding those classes.
 * AdsGameSpecific reads TAG for its log calls and the APPLOVIN_MAX_* ids when it registers ad
 * units.
 */
package in.mellavo;

public class Constants {
    //constants for the game, can't do much here

    //need to change these for individual games

    public static final boolean isFlutterGame = true;
    public static final int GAME_ID = 27;
    public static final String PACKAGE_NAME = "com.wordsearch.wordtrip.crossword.puzzle";

    /**
     * Passed as the tag to every Log.d and Log.i call in AdsGameSpecific.
     */
    public static final String TAG = "wordsearchtrip";
    public static final String PREFS_NOTIFS_TIMES_SENT_KEY = "times_sent";
    public static final String PREFS_NOTIFS_DATE_SENT_KEY = "date_sent";
    public static final String PREFS_NOTIFS_LAST_SENT_DC_NOTIF_TYPE = "last_sent_dc_notif_type";

    /**
     * The only field here that is not final, so it can be reassigned at run time and is not
     * inlined into callers.
     */
    public static String NOTIFICATION_CHANNEL = "Word Trip Search";

    public static final String PREFS_NOTIFS_LAST_DAILY_NOTIF = "last_daily_notif";

    public static final boolean DT_FLAG = false;
    public static final int NOTIF_LIMIT_PER_DAY = 4;
    public static final String PREFS_NOTIFS = "notifPrefs";
    public static final boolean REMOTE_CONFIG_USE_XML_DEFAULTS = false;
    /**
     * The same number as SECONDS_IN_HOUR, 60 × 60.
     */
    public static final int REMOTE_CONFIG_FETCH_INTERVAL = 3600;
    /**
     * One declaration creates six final String constants, all holding the same value.
     */
    public static final String RUNTIME_CONFIG_FILE="",EXPERIMENTS_FILE = "", FRIENDS_FILE = "",USER_DATA_FILE= "",JS_TRACK_FILE= "",NATIVE_TRACK_FILE = "";

    /**
     * Plain file names with no directory part.
     */
    public static final String QUESTS_DATA = "ws_quests.json";
    public static final String NATIVE_DATA_FILE = "ws_native_data.json";
    public static final int SECONDS_IN_MINUTE = 60;
    public static final int MINUTES_IN_HOUR = 60;
    /**
     * 60 × 60 = 3600; being built from constants, it is still a compile-time constant.
     */
    public static final int SECONDS_IN_HOUR = SECONDS_IN_MINUTE * MINUTES_IN_HOUR;
    /**
     * 3600 × 24 = 86400, equal to DAY_IN_SECONDS; it uses a literal rather than SECONDS_IN_HOUR,
     * so editing one leaves the other unchanged.
     */
    public static final int SECONDS_IN_DAY = 3600*24;

    /**
     * Alarm ids run consecutively from 1 to 7.
     */
    public static final int ALARM_AFTERNOON = 1;
    public static final int ALARM_EARLY_EVENING = 2;
    public static final int ALARM_LATE_EVENING = 3;
    public static final int ALARM_DAY_END = 4;
    public static final int ALARM_TEST = 5;
    public static final int ALARM_WISDOM_TOURNAMENT_ABOUT_TO_END = 6;
    public static final int ALARM_WISDOM_TOURNAMENT_END =  7;
    /**
     * 8, one above the highest alarm id listed.
     */
    public static final int ALARM_GAME_NOTIF_RANGE_END= 8;

    /**
     * The four slot values rise in order: 13, 17, 18, 19.
     */
    public static final int NOTIF_SLOT_AFTERNOON_HOUR = 13;
    public static final int NOTIF_SLOT_EARLY_EVENING_HOUR = 17;
    public static final int NOTIF_SLOT_LATE_EVENING_HOUR = 18;
    public static final int NOTIF_SLOT_DAY_END_HOUR = 19;

    /**
     * Shares 17 and 19 with the set above for early evening and day end, and differs for the other
     * two slots (9 and 13).
     */
    public static final int NOTIF_OPTS_SLOT_AFTERNOON_HOUR = 9;
    public static final int NOTIF_OPTS_SLOT_EARLY_EVENING_HOUR = 17;
    public static final int NOTIF_OPTS_SLOT_LATE_EVENING_HOUR = 13;
    public static final int NOTIF_OPTS_SLOT_DAY_END_HOUR = 19;

    public static final int DAILY_NOTIF_ID = 10022;

    public static final String TRACK_NOTIF_DAILY_REWARDS_1 = "daily_reward_1";
    public static final String TRACK_NOTIF_DAILY_REWARDS_2 = "daily_reward_2";
    public static final String TRACK_NOTIF_DAILY_REWARDS_MILESTONE = "daily_reward_milestone";
    public static final String TRACK_NOTIF_DC_POST_SHIELD_EOD = "dc_post_shield_eod";
    public static final String TRACK_NOTIF_DC_POST_SHIELD_DAYTIME = "dc_post_shield_daytime";
    public static final String TRACK_NOTIF_DC_STREAK_URGENT = "dc_streak_urgent";
    public static final String TRACK_NOTIF_DC_STREAK_LAPSER = "dc_streak_lapser";
    public static final String TRACK_NOTIF_DC_STREAK_ZERO = "dc_streak_zero";
    public static final String TRACK_NOTIF_DC_STREAK_MOTIVATION = "dc_streak_motivation";
    public static final String TRACK_NOTIF_DAILY_CHALLENGE_1 = "daily_challenge_1";
    public static final String TRACK_NOTIF_DAILY_CHALLENGE_2 = "daily_challenge_2";
    public static final String TRACK_NOTIF_DAILY_QUEST = "daily_quest";
    public static final String TRACK_NOTIF_HINT = "hint";
    public static final String TRACK_NOTIF_BRAIN = "brain";
    /**
     * The label differs from the constant name: this constant holds "puzzle".
     */
    public static final String TRACK_NOTIF_PUZZLE_PREVIEW = "puzzle";
    public static final String TRACK_NOTIF_COUNTRY = "country";
    public static final String TRACK_NOTIF_EVENT_MOTIVATION = "event_motivation";
    public static final String TRACK_NOTIF_EVENT_START = "event_start";
    public static final String TRACK_NOTIF_EVENT_ABOUT_TO_END = "event_about_to_end";
    public static final String TRACK_NOTIF_EVENT_END = "event_end";

    public static final String TRACK_BANNER = "banner";
    /**
     * The same string as the fifth AdUnit argument for VIDEO_1, VIDEO_2 and RV_BACKFILL in
     * AdsGameSpecific; TRACK_BANNER and TRACK_INTERSTITIAL match the banner and interstitial
     * arguments, though those calls pass literals rather than these constants.
     */
    public static final String TRACK_W2E = "w2e";
    public static final String TRACK_INTERSTITIAL = "interstitial";
    public static final String TRACK_DIALOG = "dialog";
    public static final String TRACK_CLICK = "click";
    public static final String TRACK_LONG_PRESS = "long_press";
    public static final String TRACK_APP_OPEN = "app_open";
    public static final String TRACK_APP_CLOSE_REASON = "app_close_reason";
    public static final String TRACK_APP_CLOSE_REASON_ERR = "app_close_reason_err";
    public static final String TRACK_AD_TRACKING = "ad_tracking";
    public static final String TRACK_LOCAL = "local";
    public static final String TRACK_SENT = "sent";
    public static final String TRACK_ALARM_RECEIVED = "alarm_received";
    public static final String TRACK_EARLY_OR_LATE = "early_or_late";
    public static final String TRACK_NO_MATCH = "no_match";
    public static final String TRACK_LIMIT_REACHED = "limit_reached";
    public static final String TRACK_SENT_RECENTLY = "sent_recently";
    public static final String TRACK_NOT_BLOCKED = "not_blocked";
    public static final String TRACK_NOT_SENT = "not_sent";
    public static final String TRACK_GAME_BLOCKED = "game_blocked";
    public static final String TRACK_TRIGGER_NOTIF = "trigger_notif";
    public static final String TRACK_DEBUG = "debug";

    /**
     * 24 × 3600 = 86400, and TWELVE_HOURS is half of it, 43200.
     */
    public static final int DAY_IN_SECONDS = 86400;
    public static final int TWELVE_HOURS = 43200;

    public static final int DURATION_FOR_RESTART = 5;

    //start of adjust integration
    public static final int ADJUST_SEC_0 = 1;
    public static final int ADJUST_SEC_1 = 0;
    public static final int ADJUST_SEC_2 = 0;
    public static final int ADJUST_SEC_3 = 0;
    public static final int ADJUST_SEC_4 = 0;
    public static final int CLIENT = 0;
    public static final String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";
    public static final String ADJUST_PURCHASE_TOKEN = "";
    public static final String ADJUST_INCENT_LEVEL_REACHED = "";
    public static final String ADJUST_CUSTOM_INSTALL_TOKEN = "YOUR_ADJUST_INSTALL_TOKEN";
    //end of adjust integration

    //start of facebook
    public static final String FB_APP_ID = "YOUR_FB_APP_ID";
    //end of facebook

    //MAX FLAGS
    //smaato flags
    public static final boolean SMAATO_ADS_ENABLED = false;
    public static final String SMAATO_PUBLISHER_KEY = "";

    //MOPUB
    public static final boolean MOPUB_ADS_ENABLED = false;
    public static final String MOPUB_REWARDED_VIDEO_TABLET_1 = "YOUR_MOPUB_REWARDED_VIDEO_TABLET_1_ID";
    public static final String MOPUB_REWARDED_VIDEO_TABLET_2 = "YOUR_MOPUB_REWARDED_VIDEO_TABLET_2_ID";
    public static final String MOPUB_REWARDED_VIDEO_PHONE_1 = "YOUR_MOPUB_REWARDED_VIDEO_PHONE_1_ID";
    public static final String MOPUB_REWARDED_VIDEO_PHONE_2 = "YOUR_MOPUB_REWARDED_VIDEO_PHONE_2_ID";
    public static final String MOPUB_RV_BACKFILL_PHONE = "YOUR_MOPUB_RV_BACKFILL_PHONE_ID";
    public static final String MOPUB_RV_BACKFILL_TABLET = "";
    public static final String MOPUB_INTERSTITIAL_PHONE = "YOUR_MOPUB_INTERSTITIAL_PHONE_ID";
    public static final String MOPUB_INTERSTITIAL_TABLET = "YOUR_MOPUB_INTERSTITIAL_TABLET_ID";
    public static final String MOPUB_BANNER_PHONE = "YOUR_MOPUB_BANNER_PHONE_ID";
    public static final String MOPUB_BANNER_TABLET = "YOUR_MOPUB_BANNER_TABLET_ID";
    /**
     * Holds the same string as MOPUB_BANNER_TABLET.
     */
    public static final String MOPUB_VALID_AD_UNIT = "YOUR_MOPUB_BANNER_TABLET_ID";

    //APPLOVIN
    public static final String APPLOVIN_MAX_VIDEO_1 = "YOUR_MAX_VIDEO_1_AD_UNIT_ID";
    /**
     * initAdUnitMaps registers this id only when Game reports that RV2 should be used; the other
     * four MAX ids are always registered.
     */
    public static final String APPLOVIN_MAX_VIDEO_2 = "YOUR_MAX_VIDEO_2_AD_UNIT_ID";
    public static final String APPLOVIN_MAX_INTERSTITIAL = "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID";
    public static final String APPLOVIN_MAX_RV_BACKFILL = "YOUR_MAX_RV_BACKFILL_AD_UNIT_ID";
    /**
     * Used for the unit named BANNER, handed to the banner mediation object.
     */
    public static final String APPLOVIN_MAX_BANNER = "YOUR_MAX_BANNER_AD_UNIT_ID";

    //APS
    public static final String APS_APP_ID = "YOUR_APS_APP_ID";
    public static final String APS_BANNER_PHONE_SLOT_ID = "YOUR_APS_BANNER_PHONE_SLOT_ID";
    public static final String APS_BANNER_TABLET_SLOT_ID = "YOUR_APS_BANNER_TABLET_SLOT_ID";
    public static final String APS_VIDEO_INTERSTITIAL_SLOT_ID = "YOUR_APS_VIDEO_INTERSTITIAL_SLOT_ID";
    public static final String APS_REWARDED_VIDEO_SLOT_ID = "YOUR_APS_REWARDED_VIDEO_SLOT_ID";

    //TAPJOY
    public static final String TAPJOY_KEY = "";
    public static final String TAPJOY_OFFERWALL_PLACEMENT_ID = "";
}
