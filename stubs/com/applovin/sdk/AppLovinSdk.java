/* Stand-in for the AppLovin MAX SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final Context context;
    private String mediationProvider;
    private String userIdentifier;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk(context);
        return instance;
    }

    public void setMediationProvider(String provider) { mediationProvider = provider; }

    public String getUserIdentifier() { return userIdentifier; }

    public void setUserIdentifier(String id) { userIdentifier = id; }

    /**
     * Only writes a log line, unlike MAX, which opens its mediation debugger screen.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger requested (stand-in: nothing to show), provider " + mediationProvider);
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        getInstance(context);
        final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onSdkInitialized(configuration);
        });
    }
}
