/* Stand-in for the Facebook Android SDK (not built from here): only the members this project calls; a local sign-in/share stand-in, no network. */
package com.facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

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

    /** Plumbing: starts the Facebook screen for a result; without one, the callback gets an error. */
    public static void startForResult(Activity activity, Intent intent, int requestCode, FacebookCallback<?> cb, String screen) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (cb != null) cb.onError(new FacebookException("No " + screen + " activity: " + e.getMessage()));
            });
        }
    }

    /** Plumbing for the dialogs: cancel, error (an "error" extra or another result code) or success. */
    public static <T> boolean dispatch(FacebookCallback<T> cb, int resultCode, Intent data, Function<Intent, T> success) {
        String error = data == null ? null : data.getStringExtra("error");
        if (resultCode == Activity.RESULT_CANCELED) {
            cb.onCancel();
        } else if (resultCode != Activity.RESULT_OK || error != null) {
            cb.onError(new FacebookException(error != null ? error : "Unexpected result code " + resultCode));
        } else {
            cb.onSuccess(success.apply(data));
        }
        return true;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        return handler != null && handler.onResult(resultCode, data);
    }
}
