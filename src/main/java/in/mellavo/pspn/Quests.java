/*
 * Records, for each notification type, whether the quest notification was refreshed and scheduled,
 * merging the entries into one JSON object in local storage.
 */
package in.mellavo.pspn;

import in.mellavo.GameSpecific;
import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import org.json.JSONObject;

/**
 * Keeps the quest notification data, one entry per notification type.
 */
public class Quests {
    public static void saveNotifData(int type, boolean isRefreshed, boolean isScheduled) {
        try {
            String stored = GameSpecific.loadFromLocalStorage(PSPNGameSpecific.QUESTS_NOTIF_DATA);
            JSONObject notifData = stored == null ? new JSONObject() : new JSONObject(stored);
            JSONObject entry = new JSONObject();
            entry.put("isRefreshed", isRefreshed);
            entry.put("isScheduled", isScheduled);
            entry.put("savedAt", PSUtil.getCurrentTimestamp());
            // The type becomes the key, so saving type 2 again replaces the old "2" entry and
            // keeps the others. savedAt is in seconds.
            notifData.put("" + type, entry);
            GameSpecific.saveToLocalStorage(PSPNGameSpecific.QUESTS_NOTIF_DATA, notifData.toString());
        } catch (Exception e) {
            // If the stored text cannot be parsed, the exception lands here and the stored data
            // stays as it was.
            Analytics.logException(e);
        }
    }
}
