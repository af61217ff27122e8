/* Stand-in for the Facebook Android SDK (not built from here): only the members this project calls; a local sign-in/share stand-in, no network. */
package com.facebook.share.model;

import android.net.Uri;

import com.facebook.FacebookException;

import java.io.File;

public final class ShareVideo extends ShareMedia {
    private final Uri localUrl;

    private ShareVideo(Uri localUrl) { this.localUrl = localUrl; }

    public Uri getLocalUrl() { return localUrl; }

    public static class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri url) { localUrl = url; return this; }

        /** Throws FacebookException when the url is missing or names a local file that does not exist. */
        public ShareVideo build() {
            // The real build() checks neither the url nor the file; bad content fails at share
            // time.
            if (localUrl == null) throw new FacebookException("Cannot share a video without a local url");
            String scheme = localUrl.getScheme();
            boolean isFile = scheme == null || scheme.equals("file");
            if (isFile && (localUrl.getPath() == null || !new File(localUrl.getPath()).isFile())) {
                throw new FacebookException("Video file does not exist: " + localUrl);
            }
            return new ShareVideo(localUrl);
        }
    }
}
