/* Stand-in for the Facebook Android SDK (not built from here): only the members this project calls; a local sign-in/share stand-in, no network. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity forwards its onActivityResult here; the result goes (synchronously, as it already
 * runs on the main thread) to the handler registered for that request code: 64206 login,
 * 64207 game request, 64208 share.
 */
public final class CallbackManager {
    /** Plumbing for LoginManager and the share dialogs. */
    public interface ResultHandler {
        boolean onResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    private CallbackManager() {}

    public void registerHandler(int requestCode, ResultHandler handler) { handlers.put(requestCode, handler); }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        return handler != null && handler.onResult(resultCode, data);
    }
}
