/* Stand-in for the Adjust SDK (not served on Maven Central here): only the members this project calls; logs locally, no network. */
package com.adjust.sdk.purchase;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** No verification server: the posted state is NotVerified unless a test chose another. */
public final class AdjustPurchase {
    private static ADJPVerificationState stateForTest;

    private AdjustPurchase() {}

    /** Test hook: the state later verifications report (null: back to NotVerified). */
    public static synchronized void setVerificationStateForTest(ADJPVerificationState state) { stateForTest = state; }

    public static void verifyPurchase(String sku, String purchaseToken, String developerPayload, final OnADJPVerificationFinished callback) {
        final ADJPVerificationState chosen;
        synchronized (AdjustPurchase.class) {
            chosen = stateForTest;
        }
        final ADJPVerificationState state = chosen != null ? chosen : ADJPVerificationState.ADJPVerificationStateNotVerified;
        final String message = chosen != null ? "state set by test" : "no verification server (stand-in)";
        Log.i("Adjust", "verifyPurchase " + sku + " -> " + state);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onVerificationFinished(new ADJPVerificationInfo(state, message));
        });
    }
}
