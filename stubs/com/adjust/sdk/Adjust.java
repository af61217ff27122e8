/* Stand-in for the Adjust SDK (not served on Maven Central here): only the members this project calls; logs locally, no network. */
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

public final class Adjust {
    private static String referrer;

    private Adjust() {}

    /** Logs the event token and its callback parameters; nothing is sent. */
    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "event " + event.getEventToken() + " " + event.callbackParameters);
    }

    /** Keeps the install referrer (already URL-decoded). */
    public static synchronized void setReferrer(String installReferrer, Context context) {
        referrer = installReferrer;
        Log.i("Adjust", "referrer " + installReferrer);
    }
}
