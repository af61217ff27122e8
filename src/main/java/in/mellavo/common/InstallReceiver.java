/*
 * Passes every install broadcast on to Adjust's referrer receiver so Adjust can record the install
 * source; any exception is logged and reported to Analytics instead of being thrown.
 */
package in.mellavo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;

public class InstallReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
        AdjustReferrerReceiver adjustReceiver = new AdjustReferrerReceiver();
        adjustReceiver.onReceive(context, intent);
    } catch (Exception ex) {
        Log.i("wordsearchtrip", "Failed to send install tracking to Adjust");
        Analytics.logException(ex);
    }
    
  }
}
