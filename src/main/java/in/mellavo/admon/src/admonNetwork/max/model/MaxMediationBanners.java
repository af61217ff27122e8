/*
 * Runs one AppLovin MAX banner view: ad units are registered by name, one unit whose name starts
 * with "BANNER" is chosen, and a view for it is built, attached to the activity's content root and
 * loaded on the UI thread. Show and hide requests set a shared shouldShow flag; a show that finds
 * no loaded banner starts a load, and onLoaded calls showPlacement again once the banner arrives.
 * All state is static and so shared by every instance, including maxBNObj; initAdUnit must be
 * called for each unit before init(), because init picks the banner id from what was registered. A
 * price ceiling waits as a pending value until the view's ad unit id matches it.
 */
package in.mellavo.admon.src.admonNetwork.max.model;

import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.admon.src.admonNetwork.max.MaxMediationProvider;
import in.mellavo.admon.src.model.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MaxMediationBanners extends MaxMediationProvider {
    public static MaxMediationBanners maxBNObj = new MaxMediationBanners();
    private static boolean isBannerLoaded = false;
    private static boolean isInitDone = false;
    private static boolean loadInProgress = false;
    private static boolean shouldShow = false;
    private static boolean shouldShowFlutterBanner = false;
    private static String bannerAdUnitId = "";
    /**
     * Maps ad unit id to unit name; getAdUnitForAdUnitId uses it with adUnitsMap to go from id to
     * name to AdUnit.
     */
    private static final HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();
    /**
     * Keyed by unit name, so registering a second unit with the same name replaces the first.
     */
    private static final HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();
    /**
     * Time of the latest request, used for the latency sent with the "view", "load" and
     * "load_fail" events.
     */
    private static long adRequestTime = 0;
    /**
     * Ceiling last written to the view, reported with cpmCeilPostImpression in onLoaded.
     */
    private static String currentCPMCeilSet = "";
    /**
     * Pending ceiling target and value, kept until a view with this ad unit id exists; cleared
     * once applied.
     */
    private static String cpmCeilAdUnitId = "";
    private static String cpmCeilValueToSet = "";
    private static String cpmCeilPostImpression = "";
    /**
     * Set when the screen changes and cleared when the banner shows, so a show that waits for a
     * load still sends the "view" event for its new screen.
     */
    private static boolean screenChangedSinceShow = false;

    /**
     * Null until init() runs; replaced by a new view when the chosen ad unit changes.
     */
    private MaxAdView maxAdView;

    public void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    @Override
    public void init() {
        // Must run first, since the MaxAdView is bound to bannerAdUnitId at construction.
        updateBannerPlacement();
        maxAdView = new MaxAdView(bannerAdUnitId, mediation.getMActivity());
        GameSpecific.setFlutterBannerBackgroundColor(maxAdView);
        maxAdView.setExtraParameter( "adaptive_banner", "true" );
        // Get the adaptive banner height.
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize( mediation.getMActivity() ).getHeight();
        // Converts the adaptive height to pixels; for example 50dp at a density of 2.0 gives
        // 100px.
        int heightPx = AppLovinSdkUtils.dpToPx( mediation.getMActivity(), heightDp );

        // Stretch to the width of the screen
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, heightPx );

        if (AdsGameSpecific.getIsBannerAtTop()) {
            layoutParams.gravity = Gravity.TOP;
        } else {
            layoutParams.gravity = Gravity.BOTTOM;
        }
        maxAdView.setLayoutParams(layoutParams);

        ViewGroup rootView = mediation.getMActivity().findViewById(android.R.id.content);
        // Add the maxAdView to the root view
        rootView.addView(maxAdView);

        Log.i("wordsearchtrip", "mediation log: max: banner: calling to load banner " + bannerAdUnitId);
        maxAdView.setRevenueListener(maxMediationProvider);
        maxAdView.setListener(maxMediationProvider);
        maxAdView.setAdReviewListener(maxMediationProvider);
        isInitDone = true;
        // Applies a ceiling that arrived before the view existed; it only takes effect if the ids
        // match.
        if (!cpmCeilValueToSet.equals("")) {
            setPriceCeilingCPM(cpmCeilAdUnitId, cpmCeilValueToSet);
        }
        Track.trackCounter("ad_tracking_max", "banner_init", AD_MEDIATION_MAX, "", "", "", "", "", "");
    }

    /**
     * Walks the map in HashMap order, which is unspecified, so with several "BANNER" units the
     * chosen one can be any of them. Each visited entry is recorded in adUnitToPlacement; units
     * after the match are not. With no match, bannerAdUnitId becomes "".
     */
    private void updateBannerPlacement() {
        Iterator<Map.Entry<String, AdUnit>> hmIterator = adUnitsMap.entrySet().iterator();
        String firstAdUnit = "";
        while (hmIterator.hasNext())
        {
            Map.Entry<String, AdUnit> mapElement = hmIterator.next();
            AdUnit adUnit = mapElement.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
            if (adUnit.getName().startsWith("BANNER")) {
                firstAdUnit = adUnit.getAdUnitId();
                break;
            }
        }
        bannerAdUnitId = firstAdUnit;
    }

    @Override
    public AdUnit getAdUnitForAdUnitId(String adUnitId) {
        // An unknown id gives a null name and then a null AdUnit, so callers get null rather than
        // an exception.
        try {
            String placement = adUnitToPlacement.get(adUnitId);
            return adUnitsMap.get(placement);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns false when the unit is unknown or the view is missing; otherwise it schedules the
     * request and returns true at once, before the request is made.
     */
    public boolean load() {
        Log.d("wordsearchtrip", "mediation log: max: banner: calling to load banner");
        AdUnit adUnit = getAdUnitForAdUnitId(bannerAdUnitId);
        if (adUnit == null) {
            Log.d("wordsearchtrip", "max log: banner: adUnit is null");
            return false;
        }
        if (maxAdView == null) {
            sendAdTrackingWithAdUnitId(adUnit, "request_fail", "", "");
            Log.d("wordsearchtrip", "mediation log: max: banner: maxAD view is null, so not loading");
            return false;
        }

        mediation.getMActivity().runOnUiThread(() -> {
            // The count goes up before the "request" event so that event carries the new count.
            adUnit.incRequestCount();
            sendAdTrackingWithAdUnitId(adUnit, "request", adUnit.getRequestCount() + "", "");

            loadInProgress = true;
            Log.d("wordsearchtrip", "mediation log: max: banner: load call " + maxAdView.getAdUnitId() + " " + bannerAdUnitId);
            // The view is bound to one ad unit id. After the selection changes, it is taken off
            // its parent, destroyed and rebuilt through init(), which attaches a fresh view to the root.
            if (!maxAdView.getAdUnitId().equals(bannerAdUnitId)) {
                Track.trackCounter("ad_tracking_max", adUnit.getTrackP(), "banner_unit_changed", mediation.getScreen(), maxAdView.getAdUnitId(), bannerAdUnitId, "", "", "");
                ((ViewGroup) maxAdView.getParent()).removeView(maxAdView);
                maxAdView.destroy();
                // Rebuilds the view for the new bannerAdUnitId and re-attaches the listeners
                // before the request below.
                init();
            }
            maxAdView.setPlacement(adUnit.getName());

            // Applies a ceiling left pending for the current id, which a freshly rebuilt view may
            // now match.
            if (!cpmCeilValueToSet.equals("")) {
                setPriceCeilingCPM(cpmCeilAdUnitId, cpmCeilValueToSet);
            }
            adRequestTime = PSUtil.getCurrentTimestamp();
            // When Amazon banners are enabled and set up, the view goes to the bid path instead of
            // being loaded directly here.
            if (maxMediationAPS.isAmazonBannerAdsEnabled() && maxMediationAPS.getInitDone()) {
                maxMediationAPSBanners.getAmazonBannerBids(maxAdView);
            } else {
                maxAdView.loadAd();
            }

            Log.d("wordsearchtrip", "mediation log: max: request banner");

            // A load with no pending show still goes ahead, but the view stays hidden and does not
            // refresh until showPlacement.
            if (!shouldShow) {
                maxAdView.setVisibility(View.GONE);
                maxAdView.stopAutoRefresh();
            }
        });
        return true;
    }

    /**
     * Ignored before init(); afterwards it re-registers the unit, re-chooses the banner id and
     * reloads, which rebuilds the view if the id changed.
     */
    public void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) {
            return;
        }
        String adUnitId = adUnit.getAdUnitId();
        adUnitToPlacement.put(adUnitId, adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
        updateBannerPlacement();
        Log.d("wordsearchtrip", "mediation log: max: banner: update ad unit");
        load();
    }

    public void setShouldShowPlacement(boolean val) {
        shouldShow = val;
    }

    /**
     * Returns false while a load is pending; because shouldShow is already set, onLoaded calls
     * this again with the stored screen. With no banner loaded, it starts a load through getBids
     * and returns that result.
     */
    public boolean showPlacement(String screen, String puzzleInfo) {
        Log.d("wordsearchtrip", "mediation log: max: banner: coming here to show banner ad");
        String oldScreen = mediation.getScreen();
        if (!oldScreen.equals(screen)) {
            screenChangedSinceShow = true;
        }
        mediation.setScreen(screen);
        mediation.setPuzzleInfo(puzzleInfo);
        setShouldShowPlacement(true);

        if (AdsGameSpecific.shouldChangeBannerPosition()) {
            changeBannerPosition();
        }

        if (loadInProgress) {
            Log.i("wordsearchtrip", "mediation log: max: banner: load already in progress");
            return false;
        }

        if (maxAdView == null) {
            Log.i("wordsearchtrip", "mediation log: max: banner: banner view is null");
            return false;
        }

        if (!isBannerLoaded) {
            return getBids();
        }

        mediation.getMActivity().runOnUiThread(() -> {
            maxAdView.setVisibility(View.VISIBLE);
            maxAdView.startAutoRefresh();

            // Sends "view" once per screen change; hiding then showing again on the same screen
            // sends none.
            if (screenChangedSinceShow) {
                screenChangedSinceShow = false;
                sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(bannerAdUnitId), "view", PSUtil.isOnline() + "", (PSUtil.getCurrentTimestamp() - adRequestTime) + "");
            }
        });
        return true;
    }

    /**
     * Always returns true; with no view, only the screen, puzzle info and shouldShow are updated.
     */
    public boolean hidePlacement(String screen, String puzzleInfo) {
        Log.d("wordsearchtrip", "mediation log: max: banner: coming here to hide banner ad");
        mediation.setScreen(screen);
        mediation.setPuzzleInfo(puzzleInfo);
        setShouldShowPlacement(false);
        if (maxAdView != null) {
            mediation.getMActivity().runOnUiThread(() -> {
                maxAdView.setVisibility(View.GONE);
                maxAdView.stopAutoRefresh();
                sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(bannerAdUnitId), "hidden", "", "", bannerAdUnitId);
            });
            return true;
        }
        return true;
    }

    /**
     * Returns the live map, so changes made by callers change the registered units.
     */
    public HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Returns true whenever the view exists, whatever load itself returns.
     */
    public boolean getBids() {
        // Raise some kind of warning when ads haven't been initialized yet
        if (maxAdView == null) {
            Log.i("wordsearchtrip", "mediation log: max: banner: banner view is null");
            return false;
        }

        load();
        return true;
    }

    public void onLoaded(final MaxAd banner) {
        Log.d("wordsearchtrip", "mediation log: max: banner: banner loaded: id " + bannerAdUnitId + ", network " + banner.getNetworkName());

        // Both flags must be set before showPlacement below, or it would return early or start
        // another load.
        loadInProgress = false;

        isBannerLoaded = true;
        AdUnit adUnit = getAdUnitForAdUnitId(bannerAdUnitId);
        updatePlacementLoadStatus(isBannerLoaded, adUnit);

        if (shouldShow) {
            Log.d("wordsearchtrip", "mediation log: max: banner loaded - and being shown: " + bannerAdUnitId);
            showPlacement(mediation.getScreen(), mediation.getPuzzleInfo());
        }

        String trackGenus = banner.getNetworkName() + "@";

        // If a ceiling fails to parse, the exception is logged and the genus keeps what was built
        // so far, for example just "network@".
        try {
            Formatter fm = new Formatter();
            if (!currentCPMCeilSet.equals("") && !cpmCeilPostImpression.equals("")) {
                fm.format("%.6f", Double.parseDouble(currentCPMCeilSet));
                trackGenus = trackGenus + fm + ",";
                fm.close();
                fm = new Formatter();
                fm.format("%.6f", Double.parseDouble(cpmCeilPostImpression));
                trackGenus = trackGenus + fm + ",";
                fm.close();
            }

            Formatter fm1 = new Formatter();
            fm1.format("%.6f", banner.getRevenue());
            trackGenus = trackGenus + fm1.toString();
            fm1.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        Log.d("wordsearchtrip", "mediation log: max: banner load tracking genus field " + trackGenus + " " + currentCPMCeilSet + " " + cpmCeilPostImpression);
        // Species is "id@networkPlacement@waterfall"; family is
        // "latencyMs@timeFromLastLoad@requestCount".
        String trackSpecies = adUnit.getAdUnitId() + "@" + banner.getNetworkPlacement() + "@" + banner.getWaterfall().getName();
        String trackFamily = (PSUtil.getCurrentTimestamp() - adRequestTime) + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount();
        sendAdTrackingWithAdUnitId(adUnit, "load", trackFamily, trackGenus, trackSpecies);
        sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), trackSpecies);

        // Set after the events, so timeFromLastLoad in the family field was measured against the
        // previous load.
        adUnit.setLastLoadTime();
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
        Log.d("wordsearchtrip", "mediation log: max: banner: banner failed, " + maxError.toString() + " - " + bannerAdUnitId);
        loadInProgress = false;
        isBannerLoaded = false;
        AdUnit adUnit = getAdUnitForAdUnitId(bannerAdUnitId);
        updatePlacementLoadStatus(isBannerLoaded, adUnit);
        String trackSpecies = adUnit.getAdUnitId() + "@";
        if (maxError.getWaterfall() != null) {
            trackSpecies = trackSpecies + maxError.getWaterfall().getName();
        }
        // Error text is cut to at most 50 characters; a 120-character message sends its first 50,
        // a shorter one is sent whole.
        sendAdTrackingWithAdUnitId(adUnit, "load_fail", (PSUtil.getCurrentTimestamp() - adRequestTime) + "", maxError.toString().substring(0, Math.min(50, maxError.toString().length())), trackSpecies);

        if (adUnit != null) {
            String trackO = "ad_tracking_max-" + adUnit.getTrackP() + "-load_fail";
            Track.trackCounter("exception", "", maxError.toString(), trackO, "", "", "", "", "");
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        // Same 50-character cut of the error text as for load failures.
        sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(bannerAdUnitId), "view_fail", maxError.toString().substring(0, Math.min(50, maxError.toString().length())), "");
    }

    @Override
    public void onAdClicked(final MaxAd maxAd) {
        Log.d("wordsearchtrip", "mediation log: max: banner: banner clicked");
        AdUnit adUnit = getAdUnitForAdUnitId(bannerAdUnitId);
        String trackSpecies = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@" + maxAd.getWaterfall().getName();
        sendAdTrackingWithAdUnitId(adUnit, "click", maxAd.getAdReviewCreativeId(), maxAd.getNetworkName(), trackSpecies);
        // After the "click" event is sent, the click is also passed to mediation for this unit.
        mediation.updateForAdClick(adUnit);
    }

    @Override
    public void onAdExpanded(final MaxAd maxAd) {
        Log.d("wordsearchtrip", "mediation log: max: banner: banner expanded");
    }

    @Override
    public void onAdCollapsed(final MaxAd maxAd) {
        Log.d("wordsearchtrip", "mediation log: max: banner: banner collapsed");
    }

    /**
     * If the view has a parent, the view is moved into a new 50dp RelativeLayout in the game's
     * frame layout, and the layout an earlier call made for it is removed.
     */
    public void changeBannerPosition() {
        // Runs on the UI thread because it changes the view hierarchy.
        mediation.getMActivity().runOnUiThread(() -> {

            RelativeLayout relLayout = new RelativeLayout(mediation.getMActivity());
            FrameLayout frameLayout = AdsGameSpecific.getFrameLayout();

            // Height is 50dp converted with the display density, for example 150px at a density of
            // 3.0.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50 , mediation.getMActivity().getResources().getDisplayMetrics())
            );
            // Top only when the banner is at the top and not also forced to the bottom; every
            // other case aligns to the bottom.
            if (AdsGameSpecific.getIsBannerAtTop() && !AdsGameSpecific.shouldDisplayBannerAtBottom()) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // If the view has no parent, nothing moves and the new RelativeLayout is never
            // attached.
            if (maxAdView != null && maxAdView.getParent() != null) {
                ViewGroup oldParent = (ViewGroup) maxAdView.getParent();
                oldParent.removeView(maxAdView);
                // The old parent is removed only when it sits directly in the frame layout, which
                // is true for a wrapper from an earlier call; the first time, the parent is the
                // content root and stays.
                if (oldParent.getParent() == frameLayout) {
                    frameLayout.removeView(oldParent);
                }
                frameLayout.addView(relLayout);
                relLayout.addView(maxAdView, params);
            }
        });
    }

    @Override
    public void setShouldShowFlutterBanner(boolean val) {
        shouldShowFlutterBanner = val;
    }

    @Override
    public boolean getShouldShowFlutterBanner() {
        return shouldShowFlutterBanner;
    }

    /**
     * Null or empty arguments are ignored. When the view's id matches, the ceiling is written as
     * the "mCv4b" extra parameter and also becomes the post-impression value; otherwise it
     * replaces any earlier pending ceiling.
     */
    public void setPriceCeilingCPM(String adUnitId, String cpmCeil) {
        Log.d("wordsearchtrip", "mediation log: max: PCB: setPriceCeilingCPM " + adUnitId + " " + cpmCeil);
        if (adUnitId == null || adUnitId.equals("")
                || cpmCeil == null || cpmCeil.equals("")) {
            return;
        }
        // Apply now if the view matches the ad unit, otherwise keep it for the next load
        if (maxAdView != null) {
            if (maxAdView.getAdUnitId().equals(adUnitId)) {
                Log.d("wordsearchtrip", "mediation log: max: PCB: actual setPriceCeilingCPM " + adUnitId + " " + cpmCeil);
                maxAdView.setExtraParameter("mCv4b", cpmCeil);
                currentCPMCeilSet = cpmCeil;
                cpmCeilPostImpression = cpmCeil;
                cpmCeilValueToSet = "";
                cpmCeilAdUnitId = "";
            } else {
                cpmCeilValueToSet = cpmCeil;
                cpmCeilAdUnitId = adUnitId;
            }
        } else {
            cpmCeilValueToSet = cpmCeil;
            cpmCeilAdUnitId = adUnitId;
        }
    }

    @Override
    public void newCPMCeilAfterBannerImpressionReceived(String cpmCeil) {
        cpmCeilPostImpression = cpmCeil;
    }


}
