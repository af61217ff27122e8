/* Stand-in for the Facebook Android SDK (not built from here): only the members this project calls; a local sign-in/share stand-in, no network. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Login starts an activity for result (action "com.facebook.LOGIN", request code 64206, extras
 * "permissions" comma-joined and "permission_type" read/publish). Its result, forwarded through
 * CallbackManager.onActivityResult, is read as: RESULT_CANCELED -> onCancel; RESULT_OK with
 * "error" -> onError; RESULT_OK with "access_token", "user_id" and optional "permissions"
 * (default: the requested ones), "expires_in" s (3600), "data_access_expires_in" s (90 days),
 * "name", "email", "gender", "token_for_business", "friends" (JSON array) -> current token set,
 * profile kept, onSuccess.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static LoginManager instance;

    private List<String> requestedPermissions = new ArrayList<>();
    private FacebookCallback<LoginResult> callback;
    private JSONObject profile;

    private LoginManager() {}

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> cb) {
        callback = cb;
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) -> onResult(resultCode, data, cb));
    }

    /**
     * Unlike the real SDK, which throws FacebookException when a publish permission is passed
     * here, the permissions are not checked.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions, "read");
    }

    /**
     * No check rejects read permissions here either, though the real SDK refuses them with
     * FacebookException.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions, "publish");
    }

    /**
     * The real logOut also clears the current Profile; here only the private profile copy is
     * dropped.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        profile = null;
    }

    /** Plumbing for GraphRequest: the profile of the last successful login, or null. */
    public JSONObject getSignedInProfile() { return profile; }

    private void startLogin(Activity activity, Collection<String> permissions, String type) {
        requestedPermissions = new ArrayList<>(permissions);
        Intent intent = new Intent("com.facebook.LOGIN")
                .putExtra("permissions", TextUtils.join(",", requestedPermissions))
                .putExtra("permission_type", type);
        CallbackManager.startForResult(activity, intent, REQUEST_CODE, callback, "login");
    }

    private boolean onResult(int resultCode, Intent data, FacebookCallback<LoginResult> cb) {
        if (resultCode == Activity.RESULT_CANCELED) {
            cb.onCancel();
            return true;
        }
        Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        String error = extras.getString("error");
        String token = extras.getString("access_token");
        String userId = extras.getString("user_id");
        if (resultCode != Activity.RESULT_OK || error != null || token == null || userId == null) {
            cb.onError(new FacebookException(error != null ? error
                    : resultCode != Activity.RESULT_OK ? "Unexpected login result code " + resultCode
                    : "Login result without access_token or user_id"));
            return true;
        }
        Set<String> granted = new LinkedHashSet<>();
        String permissions = extras.getString("permissions");
        for (String p : permissions != null ? permissions.split(",") : requestedPermissions.toArray(new String[0])) {
            if (!p.trim().isEmpty()) granted.add(p.trim());
        }
        JSONObject newProfile = new JSONObject();
        long now = System.currentTimeMillis();
        AccessToken accessToken;
        try {
            newProfile.put("id", userId);
            for (String key : new String[] {"name", "email", "gender", "token_for_business"}) {
                if (extras.getString(key) != null) newProfile.put(key, extras.getString(key));
            }
            for (String key : new String[] {"friends", "invitable_friends"}) {
                if (extras.getString(key) != null) newProfile.put(key, new JSONArray(extras.getString(key)));
            }
            accessToken = new AccessToken(token, userId, granted,
                    now + seconds(extras, "expires_in", 3600L) * 1000L,
                    now + seconds(extras, "data_access_expires_in", 90L * 24 * 3600) * 1000L);
        } catch (JSONException | NumberFormatException e) {
            cb.onError(new FacebookException("Bad login result: " + e.getMessage()));
            return true;
        }
        AccessToken.setCurrentAccessToken(accessToken);
        profile = newProfile;
        cb.onSuccess(new LoginResult(accessToken, granted));
        return true;
    }

    /** Accepts a number or a numeric string. */
    @SuppressWarnings("deprecation")
    private static long seconds(Bundle extras, String key, long defaultValue) {
        Object value = extras.get(key);
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof String) return Long.parseLong(((String) value).trim());
        return defaultValue;
    }
}
