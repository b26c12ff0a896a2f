/*
 * Stand-in for Google Play in-app billing (Play billing is not served here). It is not the real
 * thing: it reaches no store, takes no payment and never reports a purchase. Every purchase
 * request is answered "not purchased".
 * isTestPaid exists only so that test code can follow the paid path; no app code, setting or
 * start sets it.
 */
package com.dalvevex.billing;

import android.app.Activity;

public class PlayBilling {

    public interface OnPurchaseFinished {
        void onPurchaseFinished(boolean isPurchased, String orderId);
    }

    /** Set by test code only. */
    public static boolean isTestPaid = false;

    /**
     * Answers at once, on the calling thread: not purchased, with an empty order id.
     */
    public void purchase(Activity activity, String sku, OnPurchaseFinished listener) {
        if (isTestPaid)
            listener.onPurchaseFinished(true, "test-" + sku);
        else
            listener.onPurchaseFinished(false, "");
    }
}
