/* Stand-in for the Facebook Android SDK (not built from here): only the members this project calls; a local sign-in/share stand-in, no network. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * show() starts an activity for result (action "com.facebook.GAME_REQUEST", request code 64207,
 * extras "message", "to", "title"). Result: RESULT_CANCELED -> onCancel; "error" extra -> onError;
 * RESULT_OK -> onSuccess(Result of extras "request" (id) and "to" (comma-separated)).
 */
public class GameRequestDialog {
    public static final int REQUEST_CODE = 64207;

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = Collections.unmodifiableList(recipients);
        }

        public String getRequestId() { return requestId; }

        public List<String> getRequestRecipients() { return recipients; }
    }

    private final Activity activity;
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) { this.activity = activity; }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> cb) {
        callback = cb;
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) -> CallbackManager.dispatch(cb, resultCode, data, d -> {
            List<String> to = new ArrayList<>();
            String toExtra = d == null ? null : d.getStringExtra("to");
            for (String id : toExtra == null ? new String[0] : toExtra.split(",")) {
                if (!id.trim().isEmpty()) to.add(id.trim());
            }
            return new Result(d == null ? null : d.getStringExtra("request"), to);
        }));
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent("com.facebook.GAME_REQUEST")
                .putExtra("message", content.getMessage())
                .putExtra("to", content.getTo())
                .putExtra("title", content.getTitle());
        CallbackManager.startForResult(activity, intent, REQUEST_CODE, callback, "game request");
    }
}
