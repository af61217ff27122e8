/* Stand-in for the Facebook Android SDK (not built from here): only the members this project calls; a local sign-in/share stand-in, no network. */
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) { super(message); }
}
