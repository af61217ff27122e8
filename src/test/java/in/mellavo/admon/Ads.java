/*
 * Holds helpers shared by the ads tests. med turns key, value pairs into the JSON that a Dart call
 * to the mediation route carries, and show, available, sent and counted are built on it or on the
 * messages to Dart. The other helpers reach into the MAX side: a proxy MaxAd feeds provider
 * callbacks directly, the newest banner view and the cached interstitials are looked up, and
 * private parameter maps are read by reflection. network toggles connectivity through the shadow
 * ConnectivityManager and keeps the real NetworkInfo so it can be put back.
 */
package in.mellavo.admon;

import static android.content.Context.CONNECTIVITY_SERVICE;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;

import host.App;
import in.mellavo.admon.src.admonNetwork.max.model.MaxMediationInterstitials;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.json.JSONObject;

/** Steps the ads tests share: Dart's mediation calls, what reached Dart, the network, MAX's side. */
final class Ads {
    /**
     * These are the ad unit ids the placements start with; the tests compare against them to see
     * whether an id was replaced.
     */
    static final String V1 = "YOUR_MAX_VIDEO_1_AD_UNIT_ID";
    static final String IT = "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID";
    static final String RVB = "YOUR_MAX_RV_BACKFILL_AD_UNIT_ID";
    static final String BN = "YOUR_MAX_BANNER_AD_UNIT_ID";
    /**
     * Saved by network(false) and restored by network(true), so a test has to take the network
     * down before bringing it back up.
     */
    private static NetworkInfo network;

    /** Dart calls the mediation route with these key, value pairs. */
    static Object med(App app, Object... kv) throws Exception {
        JSONObject args = new JSONObject();
        // Even indices are keys and odd ones are values, and values keep their types, so true
        // stays a boolean and 4 stays a number in the JSON.
        for (int i = 0; i < kv.length; i += 2) args.put((String) kv[i], kv[i + 1]);
        return app.call("mediation", args.toString());
    }

    static Object show(App app, String placement, Object... more) throws Exception {
        // Extra pairs come after the fixed action, placement and screen pairs; for example,
        // show(app, "RV_BACKFILL", "itCaching", true) sends four keys.
        Object[] kv = {"a", "showPlacement", "placement", placement, "screen", "game"};
        Object[] all = java.util.Arrays.copyOf(kv, kv.length + more.length);
        System.arraycopy(more, 0, all, kv.length, more.length);
        return med(app, all);
    }

    static boolean available(App app, String placement) throws Exception {
        // Any answer other than Boolean true, null included, counts as unavailable.
        return Boolean.TRUE.equals(med(app, "a", "isPlacementAvailable", "placement", placement));
    }

    /** Messages to Dart whose key holds value. */
    static int sent(App app, String key, String value) {
        // optString gives an empty string for a missing key, so a message without the key never
        // matches a non-empty value.
        return (int) app.toDart.stream().filter(m -> value.equals(m.optString(key))).count();
    }

    /** Counters of class c for the ad unit id. */
    static int counted(App app, String c, String unitId) {
        // The species has to equal the id or start with the id followed by @, so a species of
        // it-2@x counts for it-2 while it-20 does not.
        return (int) app.toDart.stream().filter(m -> c.equals(m.optString("class"))
                && (m.optString("species").equals(unitId) || m.optString("species").startsWith(unitId + "@"))).count();
    }

    static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) App.context().getSystemService(CONNECTIVITY_SERVICE);
        // Only the step that takes the network down saves the current info; bringing it back
        // restores that saved info.
        if (!up) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(up ? network : null);
    }

    /** An ad as MAX hands it to its listeners. */
    static MaxAd ad(String unitId, String placement) {
        // A dynamic proxy answers the MaxAd methods the provider calls: revenue 0.001,
        // interstitial format and a waterfall named w. getAdValue hands back its second argument,
        // so only the two-argument form works, and every other method returns the string x.
        return (MaxAd) Proxy.newProxyInstance(MaxAd.class.getClassLoader(), new Class<?>[] {MaxAd.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getAdUnitId": return unitId;
                case "getPlacement": return placement;
                case "getRevenue": return 0.001;
                case "getWaterfall": return new MaxAdWaterfallInfo("w");
                case "getFormat": return MaxAdFormat.INTERSTITIAL;
                case "getAdValue": return a[1];
                default: return "x";
            }
        });
    }

    /** The newest banner view on screen. */
    static MaxAdView banner(App app) {
        // Scans the activity's content view and keeps the last MaxAdView child, which is the
        // newest one added; the result is null when no banner view is attached.
        ViewGroup root = app.controller.get().findViewById(android.R.id.content);
        MaxAdView view = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof MaxAdView) view = (MaxAdView) root.getChildAt(i);
        }
        return view;
    }

    static MaxInterstitialAd interstitial(String unitId) throws Exception {
        // Reads the static maxInterstitials map, with a null instance because the field is static,
        // keyed by ad unit id; the result is null when that unit has no interstitial.
        return (MaxInterstitialAd) ((Map<?, ?>) read(MaxMediationInterstitials.class, null, "maxInterstitials")).get(unitId);
    }

    /** What a MAX ad holds under key in its map ("extraParameters" or "localExtraParameters"). */
    static Object extra(Object ad, String map, String key) throws Exception {
        // Banner views hold their maps on MaxAdView itself, while for interstitials the fields are
        // declared on MaxInterstitialAd's superclass, which read has to be given.
        Class<?> c = ad instanceof MaxAdView ? MaxAdView.class : MaxInterstitialAd.class.getSuperclass();
        return ((Map<?, ?>) read(c, ad, map)).get(key);
    }

    /**
     * getDeclaredField finds private fields of exactly class c but not inherited ones, so callers
     * pass the declaring class; setAccessible lets the private field be read.
     */
    private static Object read(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
