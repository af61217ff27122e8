/* Stand-in for the Facebook Android SDK (not built from here): only the members this project calls; a local sign-in/share stand-in, no network. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
