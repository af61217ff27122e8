/* Stand-in for Firebase Analytics (not built from here): only the members this project calls; logs locally, no network. */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Context context;

    private FirebaseAnalytics(Context context) { this.context = context; }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new FirebaseAnalytics(app != null ? app : context);
        }
        return instance;
    }

    /** Logs "logEvent NAME k1=v1, k2=v2" (keys sorted). */
    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        List<String> pairs = new ArrayList<>();
        if (params != null) {
            List<String> keys = new ArrayList<>(params.keySet());
            Collections.sort(keys);
            for (String key : keys) pairs.add(key + "=" + params.get(key));
        }
        // Names and params are not checked, unlike the real SDK, which drops events that break its
        // naming and length rules.
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + String.join(", ", pairs));
    }

    /** A random id made once per install, kept in SharedPreferences "firebase_stub". */
    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_stub", Context.MODE_PRIVATE);
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id", id).apply();
        }
        return Task.forResult(id);
    }
}
