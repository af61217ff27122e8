/* Stand-in for the Amazon Publisher Services (APS) SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.amazon.device.ads;

/**
 * Holds only a message in this stub; the APS AdError also gives an error code through getCode.
 */
public class AdError {
    private final String message;

    AdError(String message) { this.message = message; }

    public String getMessage() { return message; }

    @Override
    public String toString() { return "AdError{" + message + "}"; }
}
