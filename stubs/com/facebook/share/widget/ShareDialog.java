/* Stand-in for the Facebook Android SDK (not built from here): only the members this project calls; a local sign-in/share stand-in, no network. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMedia;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;

import java.util.ArrayList;

/**
 * show() starts an activity for result (action "com.facebook.SHARE", request code 64208; extras
 * "content_type" link/media, "content_url", "photo_count", "video_urls"). Result: RESULT_CANCELED
 * -> onCancel; "error" extra -> onError; RESULT_OK -> onSuccess(Sharer.Result of extra "postId").
 */
public class ShareDialog {
    /**
     * The real SDK's share dialog defaults to request code 64207, which this stub gives
     * GameRequestDialog.
     */
    public static final int REQUEST_CODE = 64208;

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) { this.activity = activity; }

    /**
     * Always true here, unlike the real SDK, which can answer false, for example for media content
     * without the Facebook app.
     */
    public static boolean canShow(Class<?> contentType) { return true; }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> cb) {
        callback = cb;
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) -> CallbackManager.dispatch(cb, resultCode, data,
                d -> new Sharer.Result(d == null ? null : d.getStringExtra("postId"))));
    }

    public void show(ShareContent content) {
        Intent intent = new Intent("com.facebook.SHARE");
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra("content_type", "link");
            intent.putExtra("content_url", link.getContentUrl() == null ? null : link.getContentUrl().toString());
        } else if (content instanceof ShareMediaContent) {
            int photos = 0;
            ArrayList<String> videos = new ArrayList<>();
            for (ShareMedia medium : ((ShareMediaContent) content).getMedia()) {
                if (medium instanceof SharePhoto) photos++;
                if (medium instanceof ShareVideo) videos.add(((ShareVideo) medium).getLocalUrl().toString());
            }
            intent.putExtra("content_type", "media");
            intent.putExtra("photo_count", photos);
            intent.putStringArrayListExtra("video_urls", videos);
        }
        CallbackManager.startForResult(activity, intent, REQUEST_CODE, callback, "share");
    }
}
