/* Stand-in for the Facebook Android SDK (not built from here): only the members this project calls; a local sign-in/share stand-in, no network. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {}

    public static synchronized void sdkInitialize(Context context) {
        // Only keeps the context, unlike the Facebook SDK, which also reads the app id from the
        // manifest.
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.i("FacebookSdk", "initialized for " + applicationContext.getPackageName());
    }
}
