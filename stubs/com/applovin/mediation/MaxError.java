/* Stand-in for the AppLovin MAX SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.applovin.mediation;

/**
 * A class with a public constructor in this stub, whereas MaxError in MAX is an interface that the
 * SDK implements.
 */
public class MaxError {
    private final int code;
    private final String message;
    private final MaxAdWaterfallInfo waterfall;

    public MaxError(int code, String message, MaxAdWaterfallInfo waterfall) {
        this.code = code;
        this.message = message;
        this.waterfall = waterfall;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    /** May be null. */
    public MaxAdWaterfallInfo getWaterfall() { return waterfall; }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=\"" + message + "\""
                + (waterfall != null ? ", waterfall=" + waterfall.getName() : "") + "}";
    }
}
