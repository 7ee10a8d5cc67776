// Stand-in for the Play store's record of this device's purchases (part of the Play Billing
// stand-in). Only a test may add to it; the app has no way to.
package com.android.billingclient.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class TestStore {
    private static final String PREFERENCES = "billing_stand_in_store";

    private TestStore() {
    }

    /** For tests only: records that this device bought the in-app product sku. */
    public static void recordPurchase(Context context, String sku) {
        Set<String> skus = new HashSet<>(purchases(context, BillingClient.SkuType.INAPP));
        skus.add(sku);
        preferences(context).edit().putStringSet(BillingClient.SkuType.INAPP, skus).apply();
    }

    static Set<String> purchases(Context context, String skuType) {
        return preferences(context).getStringSet(skuType, new HashSet<String>());
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
