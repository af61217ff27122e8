/* Stand-in for the Adjust SDK (not served on Maven Central here): only the members this project calls; logs locally, no network. */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** Reads the "referrer" extra, URL-decodes it and hands it to Adjust. */
public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String raw = intent == null ? null : intent.getStringExtra("referrer");
        if (raw == null) {
            Log.i("Adjust", "install broadcast without referrer");
            return;
        }
        String decoded;
        try {
            decoded = URLDecoder.decode(raw, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            Log.w("Adjust", "referrer not URL-encoded, kept as is: " + e.getMessage());
            decoded = raw;
        }
        Adjust.setReferrer(decoded, context);
    }
}
