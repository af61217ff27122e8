/* Stand-in for the Adjust SDK (not served on Maven Central here): only the members this project calls; logs locally, no network. */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String eventToken;
    final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) { this.eventToken = eventToken; }

    public void addCallbackParameter(String key, String value) { callbackParameters.put(key, value); }

    public String getEventToken() { return eventToken; }
}
