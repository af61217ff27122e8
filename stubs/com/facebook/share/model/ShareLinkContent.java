/* Stand-in for the Facebook Android SDK (not built from here): only the members this project calls; a local sign-in/share stand-in, no network. */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) { this.contentUrl = contentUrl; }

    public Uri getContentUrl() { return contentUrl; }

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri url) { contentUrl = url; return this; }

        public ShareLinkContent build() { return new ShareLinkContent(contentUrl); }
    }
}
