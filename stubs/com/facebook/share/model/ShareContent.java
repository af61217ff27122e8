/* Stand-in for the Facebook Android SDK (not built from here): only the members this project calls; a local sign-in/share stand-in, no network. */
package com.facebook.share.model;

/** Base of the content a ShareDialog shows. */
public abstract class ShareContent {
    ShareContent() {}
}
