/*
 * Keeps the context given to setContext in a static field, replacing any earlier one.
 */
package in.mellavo.common;

import android.content.Context;

/**
 * Holds the context that the shared native layer was started with.
 */
public class Controller {
    private static Context context = null;

    public static void setContext(Context c) {
        context = c;
    }
}
