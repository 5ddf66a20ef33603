// Stand-in for the app's in-app billing (the Play billing client and its purchase store, which the
// tree does not hold): nothing is ever bought, so it answers unpaid.
package com.dorverix.billing.util;

import android.content.Context;

/** Whether the ad-free purchase was made. */
public final class BillingStatus {
    private BillingStatus() {
    }

    public static boolean isPurchased(Context context) {
        return false;
    }
}
