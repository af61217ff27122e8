/*
 * Holds one placement's fixed description plus the timing and count state that load, show and
 * retry handling change between calls. Each set... method stamps the wall clock in ms, and the
 * matching get... method measures from that stamp, so a getter means something only after its
 * setter has run. A stamp of 0 is read as "never happened". getJSONObject sends the fixed fields
 * and the current cpm to Dart.
 */
package in.mellavo.admon.src.model;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import org.json.JSONObject;

/**
 * One ad placement (e.g. "INTERSTITIAL") and its network ad unit id, with the counters and
 * timestamps (ms) used for tracking. Mediation ad type: 1 interstitial, 2 banner, 3 rewarded
 * video; psAdType is what the game counts the placement as (RV_BACKFILL is an interstitial unit
 * with psAdType 3).
 */
public class AdUnit {
    private final int id;
    private final String name;
    private final int mediationAdType;
    /**
     * Unlike the other identity fields this one is not final, so setAdUnitId can swap the network
     * unit while the placement, its tracking fields and its counters stay.
     */
    private String adUnitId;
    private final String trackP;
    private final String trackG;
    private final int psAdType;

    /**
     * All state below starts at zero, and the getters read 0 in a time field as "never happened".
     */
    private double cpm = 0;
    private long adRequestTime = 0;
    private long adLoadTime = 0;
    private long lastLoadTime = 0;
    private long lastViewTime = 0;
    private int requestCount = 0;
    private int retryAttempt = 0;

    public AdUnit(int id, String name, int mediationAdType, String adUnitId, String trackP, String trackG, int psAdType) {
        this.id = id;
        this.name = name;
        this.mediationAdType = mediationAdType;
        this.adUnitId = adUnitId;
        this.trackP = trackP;
        this.trackG = trackG;
        this.psAdType = psAdType;
    }

    public String getName() {
        return name;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public int getMediationAdType() {
        return mediationAdType;
    }

    public int getPsAdType() {
        return psAdType;
    }

    public String getTrackP() {
        return trackP;
    }

    public String getTrackG() {
        return trackG;
    }

    public double getCpm() {
        return cpm;
    }

    public void setCpm(double cpm) {
        this.cpm = cpm;
    }

    public void setAdRequestTime() {
        adRequestTime = PSUtil.getCurrentTimestampMs();
    }

    public void setAdLoadTime() {
        adLoadTime = PSUtil.getCurrentTimestampMs();
    }

    /**
     * Ms from the last request to its load. While that request has no load yet (pending or
     * failed), the ms since the request.
     */
    public long getAdTimeToLoad() {
        // A new request makes adRequestTime larger than the old adLoadTime, so this switches to
        // the running wait until setAdLoadTime runs. Example: a request at 1000 and a load at 1250
        // give 250. A second request at 5000 with no load yet, read at 5400, gives 400. With no
        // stamps at all both are 0 and the result is 0.
        if (adLoadTime >= adRequestTime) {
            return adLoadTime - adRequestTime;
        }
        return PSUtil.getCurrentTimestampMs() - adRequestTime;
    }

    public void setLastLoadTime() {
        lastLoadTime = PSUtil.getCurrentTimestampMs();
    }

    /**
     * Ms since the previous load, 0 before the first one.
     */
    public long getTimeFromLastLoad() {
        return lastLoadTime == 0 ? 0 : PSUtil.getCurrentTimestampMs() - lastLoadTime;
    }

    public void setLastViewTime() {
        lastViewTime = PSUtil.getCurrentTimestampMs();
    }

    /**
     * Timestamp (ms) of the previous view, 0 before the first one.
     */
    public long getLastViewTime() {
        return lastViewTime;
    }

    /**
     * Ms the loaded ad waited before being shown, 0 if nothing has loaded yet.
     */
    public long getAdTimeToShow() {
        // This counts from adLoadTime, not from a show, so it must be read when the ad is shown;
        // read later, it keeps growing.
        return adLoadTime == 0 ? 0 : PSUtil.getCurrentTimestampMs() - adLoadTime;
    }

    public void incRequestCount() {
        requestCount++;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void incRetryAttempt() {
        retryAttempt++;
    }

    public int getRetryAttempt() {
        return retryAttempt;
    }

    /**
     * Only the retry count goes back to 0; requestCount keeps growing for the life of the unit.
     */
    public void resetRetryAttempt() {
        retryAttempt = 0;
    }

    /**
     * The unit as sent to Dart.
     */
    public JSONObject getJSONObject() {
        JSONObject jObj = new JSONObject();
        // If a put fails, the failure is logged and the object comes back with the keys set before
        // it.
        try {
            jObj.put("id", id);
            jObj.put("name", name);
            jObj.put("mediationAdType", mediationAdType);
            jObj.put("adUnitId", adUnitId);
            jObj.put("trackP", trackP);
            jObj.put("trackG", trackG);
            jObj.put("psAdType", psAdType);
            jObj.put("cpm", cpm);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return jObj;
    }

    @Override
    public String toString() {
        return name + ":" + adUnitId;
    }
}
