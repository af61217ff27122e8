/* Stand-in for the AppLovin MAX SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    /** A width and height in dp. */
    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) { this.width = width; this.height = height; }

        public int getWidth() { return width; }

        public int getHeight() { return height; }
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
