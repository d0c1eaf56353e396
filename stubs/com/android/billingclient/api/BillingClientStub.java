// Stand-in for the store's billing service (Google Play Billing is not rebuilt). It answers
// whether a product is purchased: unpaid by default; only a test may mark one paid.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class BillingClientStub {
    private static final Set<String> purchased = new HashSet<>();

    public interface Listener {
        // purchased false means the purchase did not go through (not purchased / canceled).
        void onPurchaseResult(String productId, boolean purchased);
    }

    private BillingClientStub() {
    }

    public static void setPurchasedForTest(String productId, boolean paid) {
        if (paid) {
            purchased.add(productId);
        } else {
            purchased.remove(productId);
        }
    }

    public static boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    // There is no store here: the listener gets the current state at once.
    public static void launchPurchase(Activity activity, String productId, Listener listener) {
        listener.onPurchaseResult(productId, isPurchased(productId));
    }
}
