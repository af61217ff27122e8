/* Stand-in for the Facebook Android SDK (not built from here): only the members this project calls; a local sign-in/share stand-in, no network. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers from the profile the last login kept: "/me" gives its id, name, email, gender and
 * token_for_business (those present); "/me/friends" and "/me/invitable_friends" give {"data": ...}
 * from the login's "friends" and "invitable_friends"; anything else, a
 * missing token give {"error": {"message": ...}}. The answer is posted.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final String[] ME_FIELDS = {"id", "name", "email", "gender", "token_for_business"};

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        Log.d("FacebookSdk", "GraphRequest " + httpMethod + " " + graphPath + " " + parameters);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onCompleted(new GraphResponse(answer()));
        });
    }

    /**
     * The parameters and HTTP method are only logged and never used, so a "fields" parameter has
     * no effect here, unlike the Graph API, which honours it.
     */
    private JSONObject answer() {
        try {
            if (accessToken == null) return error("No access token");
            String path = graphPath == null ? "" : graphPath.replaceAll("/+$", "");
            if (!path.startsWith("/")) path = "/" + path;
            JSONObject profile = LoginManager.getInstance().getSignedInProfile();
            if (profile == null || !accessToken.getUserId().equals(profile.optString("id"))) {
                profile = new JSONObject().put("id", accessToken.getUserId());
            }
            if (path.equals("/me")) {
                JSONObject me = new JSONObject();
                for (String field : ME_FIELDS) {
                    if (profile.has(field)) me.put(field, profile.get(field));
                }
                return me;
            }
            if (path.equals("/me/friends") || path.equals("/me/invitable_friends")) {
                JSONArray friends = profile.optJSONArray(path.substring(4));
                return new JSONObject().put("data", friends != null ? friends : new JSONArray());
            }
            return error("Unsupported path");
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message));
    }
}
