/* Stand-in for the Facebook Android SDK (not built from here): only the members this project calls; a local sign-in/share stand-in, no network. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) { this.json = json; }

    public JSONObject getJSONObject() { return json; }

    @Override
    public String toString() { return "GraphResponse{" + json + "}"; }
}
