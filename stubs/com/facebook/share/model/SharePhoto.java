/* Stand-in for the Facebook Android SDK (not built from here): only the members this project calls; a local sign-in/share stand-in, no network. */
package com.facebook.share.model;

import android.graphics.Bitmap;

import com.facebook.FacebookException;

public final class SharePhoto extends ShareMedia {
    private final Bitmap bitmap;

    private SharePhoto(Bitmap bitmap) { this.bitmap = bitmap; }

    public Bitmap getBitmap() { return bitmap; }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap b) { bitmap = b; return this; }

        /** Throws FacebookException when there is no bitmap (e.g. the image file could not be decoded). */
        public SharePhoto build() {
            // The real build() does not check this; a missing image fails only at share time.
            if (bitmap == null) throw new FacebookException("Cannot share a photo without a bitmap");
            return new SharePhoto(bitmap);
        }
    }
}
