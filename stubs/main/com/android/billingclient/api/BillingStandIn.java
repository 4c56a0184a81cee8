// Stand-in for Google Play Billing (not served by any registry here): not part of the library's API.
// The store behind the BillingClient stand-in. It answers unpaid: its catalogue is empty, nothing is
// owned and every purchase flow ends cancelled. Only a test's own calls below change that.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingStandIn {
    static boolean paid;
    static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    /** Bought products (while paid): product id -> [type, purchase token, acknowledged]. */
    static final Map<String, Object[]> owned = new LinkedHashMap<>();
    private static int tokens;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private BillingStandIn() {
    }

    /** Test hook: purchase flows complete and bought products are reported as owned. */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
        if (!answerPaid) owned.clear();
    }

    /** Test hook: a product the store lists, with its formatted price. */
    public static void addProduct(String productId, String productType, String formattedPrice) {
        catalogue.put(productId, new ProductDetails(productId, productType, formattedPrice));
    }

    /** Test hook: back to the unpaid store with an empty catalogue. */
    public static void reset() {
        paid = false;
        owned.clear();
        catalogue.clear();
    }

    static void post(Runnable step) {
        MAIN.post(step);
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    static Purchase buy(String productId, String productType) {
        Object[] record = {productType, "standin-token-" + (++tokens), Boolean.FALSE};
        owned.put(productId, record);
        return purchase(productId, record);
    }

    static List<Purchase> ownedOfType(String productType) {
        List<Purchase> list = new ArrayList<>();
        if (!paid) return list;
        for (Map.Entry<String, Object[]> e : owned.entrySet()) {
            if (e.getValue()[0].equals(productType)) list.add(purchase(e.getKey(), e.getValue()));
        }
        return list;
    }

    private static Purchase purchase(String productId, Object[] record) {
        try {
            return new Purchase("{\"productIds\":[\"" + productId + "\"],\"purchaseToken\":\"" + record[1]
                    + "\",\"purchaseState\":0,\"acknowledged\":" + record[2] + "}", "");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
