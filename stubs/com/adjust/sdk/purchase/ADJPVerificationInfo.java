/* Stand-in for the Adjust SDK (not served on Maven Central here): only the members this project calls; logs locally, no network. */
package com.adjust.sdk.purchase;

public class ADJPVerificationInfo {
    private final ADJPVerificationState state;
    private final String message;

    ADJPVerificationInfo(ADJPVerificationState state, String message) {
        this.state = state;
        this.message = message;
    }

    public ADJPVerificationState getVerificationState() { return state; }

    public String getMessage() { return message; }
}
