/*
 * Keeps the app's owned-products list in step with Google Play Billing and sells products through
 * it. Once the client reports a good setup, it asks the store for details of the five one-time
 * products and ten subscriptions, and for what the user owns. The answers arrive asynchronously
 * and fill two shared maps. The products map feeds the prices and the purchase launches; the token
 * map lets a subscription be replaced. Purchase updates only add to the saved list, while the
 * owned query replaces it with the store's answer, and the host is notified in both cases when the
 * list changes.
 */
package app.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.core.AppHelper;
import app.dispatch.TaskRunnable2;
import app.listeners.ActivityActions;

/**
 * The app's side of Play Billing (MainActivity.statsController). It connects when created, keeps the
 * store's prices, and keeps PREF_BOUGHT_PRODUCTS equal to what the store says is owned; the host is
 * told whenever that list changes. Donations are also counted per amount (PREF_DONATE_*_COUNT).
 */
public final class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Donation ids become preference keys in onPurchasesUpdated, e.g. "donate_5_dollars" gives
     * "PREF_DONATE_5_DOLLARS_COUNT".
     */
    static final String[] IN_APP_PRODUCTS = {"tb_pro_one_time", "donate_1_dollar", "donate_5_dollars",
            "donate_10_dollars", "donate_20_dollars"};
    /**
     * Each placement yields two subscription ids, e.g. "tb" gives "tb_pro_sub_week" and
     * "tb_pro_sub_year", so ten in all.
     */
    static final String[] SUBSCRIPTION_PLACEMENTS = {"about_screen", "tb", "pao", "banner", "drawer_menu"};

    public ActivityActions host;
    public BillingClient billingClient;
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Product id to store details, filled only by the queryProducts callback; until the store
     * answers it is empty and both launch methods return without doing anything.
     */
    final HashMap<String, ProductDetails> products = new HashMap<>();
    /**
     * Product id to its latest purchase token; launchUpgrade needs the old subscription's token
     * here, and queryOwned clears and rebuilds it.
     */
    final HashMap<String, String> purchaseTokens = new HashMap<>();

    public BillingManager(ActivityActions host) {
        this.host = host;
        billingClient = BillingClient.newBuilder(host.activity).setListener(this).enablePendingPurchases().build();
        // The kind-13 task runs later on the main looper, not inside the constructor; the same
        // task is posted again after a disconnect.
        handler.post(new TaskRunnable2(13, this));
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A failed setup queries nothing, so prices stay empty and the saved list keeps its last
        // stored value.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
        ArrayList<String> subscriptions = new ArrayList<>();
        for (String placement : SUBSCRIPTION_PLACEMENTS) {
            // Built from the placements, so adding a placement adds two subscription ids to the
            // query.
            subscriptions.add(placement + "_pro_sub_week");
            subscriptions.add(placement + "_pro_sub_year");
        }
        queryProducts(BillingClient.ProductType.INAPP, Arrays.asList(IN_APP_PRODUCTS));
        queryProducts(BillingClient.ProductType.SUBS, subscriptions);
        // Independent of the two detail queries, so it may finish before prices are known.
        queryOwned();
    }

    @Override
    public void onBillingServiceDisconnected() {
        handler.post(new TaskRunnable2(13, this));
    }

    /** startConnection was refused (SecurityException): billing stays off for this run. */
    public void onConnectionError() {
        billingClient = null;
    }

    /** Product id -> the store's formatted price, for the products the store has listed. */
    public HashMap<String, String> getSkuPrices() {
        HashMap<String, String> prices = new HashMap<>();
        for (ProductDetails details : products.values()) {
            ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            if (oneTime != null) {
                prices.put(details.getProductId(), oneTime.getFormattedPrice());
            } else if (offers != null && !offers.isEmpty()) {
                // Uses the first phase of the first offer, the same offer launch() buys, so the
                // shown price matches what is charged.
                prices.put(details.getProductId(), offers.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
            }
        }
        return prices;
    }

    public void launchPurchase(Activity activity, String productId) {
        ProductDetails details = products.get(productId);
        if (billingClient == null || details == null) return;
        // A null update makes launch() start a plain new purchase.
        launch(activity, details, null);
    }

    /** Replaces the owned subscription oldProductId by newProductId. */
    public void launchUpgrade(Activity activity, String oldProductId, String newProductId) {
        ProductDetails details = products.get(newProductId);
        String oldToken = purchaseTokens.get(oldProductId);
        if (billingClient == null || details == null || oldToken == null) return;
        // With time proration, the unused time of the old plan is credited toward the new one.
        launch(activity, details, BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldPurchaseToken(oldToken)
                .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION)
                .build());
    }

    void launch(Activity activity, ProductDetails details, BillingFlowParams.SubscriptionUpdateParams update) {
        BillingFlowParams.ProductDetailsParams.Builder item = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            // Subscriptions need an offer token; one-time products have no subscription offers and
            // get none.
            item.setOfferToken(offers.get(0).getOfferToken());
        }
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(item.build()));
        if (update != null) {
            params.setSubscriptionUpdateParams(update);
        }
        billingClient.launchBillingFlow(activity, params.build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The store already holds this item, so the saved list is resynced from the store; the
            // code is not OK, so the next line then returns.
            queryOwned();
        }
        if (code != BillingClient.BillingResponseCode.OK || purchases == null) return;
        ArrayList<String> bought = AppHelper.getInstance().getBoughtProducts();
        boolean changed = false;
        for (Purchase purchase : purchases) {
            // Pending purchases are skipped; they come back through this listener or queryOwned
            // once they are purchased.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            acknowledge(purchase);
            for (String productId : purchase.getProducts()) {
                purchaseTokens.put(productId, purchase.getPurchaseToken());
                if (productId.startsWith("donate_")) {
                    // Counted on every delivery of a purchased donation, even when the id is
                    // already in the bought list.
                    host.activity.applyDonation("PREF_" + productId.toUpperCase(Locale.ROOT) + "_COUNT");
                }
                // This path only adds ids and skips duplicates; only queryOwned can drop an id.
                if (!bought.contains(productId)) {
                    bought.add(productId);
                    changed = true;
                }
            }
        }
        if (changed) {
            // Saves and notifies only when an id was actually added.
            AppHelper.getInstance().saveBoughtProducts(bought);
            host.activity.onProStatusChanged();
        }
    }

    void queryProducts(String productType, List<String> productIds) {
        ArrayList<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String productId : productIds) {
            list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build(), (result, detailsList) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
            for (ProductDetails details : detailsList) {
                products.put(details.getProductId(), details);
            }
        });
    }

    /** Reads what the store says is owned (one-time products, then subscriptions) and stores it. */
    void queryOwned() {
        // The local copy keeps the nested second query on the same client even if billingClient is
        // set to null between the two callbacks.
        BillingClient client = billingClient;
        if (client == null) return;
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (inAppResult, inApp) ->
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (subsResult, subs) -> {
                    // If either query fails, the saved list and the tokens are left as they were.
                    if (inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                            || subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                    ArrayList<Purchase> all = new ArrayList<>(inApp);
                    all.addAll(subs);
                    ArrayList<String> owned = new ArrayList<>();
                    // Cleared only after both queries succeed, so tokens of products that are no
                    // longer owned disappear.
                    purchaseTokens.clear();
                    for (Purchase purchase : all) {
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                        acknowledge(purchase);
                        for (String productId : purchase.getProducts()) {
                            purchaseTokens.put(productId, purchase.getPurchaseToken());
                            owned.add(productId);
                        }
                    }
                    // List equality depends on order, so the same products in a different order
                    // still count as a change and are saved again.
                    if (!owned.equals(AppHelper.getInstance().getBoughtProducts())) {
                        AppHelper.getInstance().saveBoughtProducts(owned);
                        host.activity.onProStatusChanged();
                    }
                }));
    }

    /** A purchase the store is not told of within three days is refunded. */
    void acknowledge(Purchase purchase) {
        if (purchase.isAcknowledged() || billingClient == null) return;
        // The result is ignored, but an unacknowledged purchase is tried again the next time
        // queryOwned or onPurchasesUpdated sees it.
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), result -> {
        });
    }
}
