// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing). It talks to BillingStandIn,
// which answers unpaid unless a test has set it paid: then a flow buys the product and reports it the way the
// real client does (PurchasesUpdatedListener, then queryPurchasesAsync). Callbacks run on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        BillingStandIn.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingStandIn.result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        BillingStandIn.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = BillingStandIn.catalogue.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType)) found.add(details);
            }
            responseListener.onProductDetailsResponse(BillingStandIn.result(BillingResponseCode.OK), found);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        BillingStandIn.post(() -> responseListener.onQueryPurchasesResponse(
                BillingStandIn.result(BillingResponseCode.OK), BillingStandIn.ownedOfType(params.productType)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return BillingStandIn.result(BillingResponseCode.SERVICE_DISCONNECTED);
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        BillingFlowParams.SubscriptionUpdateParams update = params.subscriptionUpdateParams;
        BillingStandIn.post(() -> {
            if (!BillingStandIn.paid) {
                listener.onPurchasesUpdated(BillingStandIn.result(BillingResponseCode.USER_CANCELED), null);
            } else if (BillingStandIn.owned.containsKey(details.getProductId())) {
                listener.onPurchasesUpdated(BillingStandIn.result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
            } else {
                if (update != null) {
                    // The replaced subscription is no longer owned.
                    BillingStandIn.owned.values().removeIf(record -> record[1].equals(update.oldPurchaseToken));
                }
                Purchase purchase = BillingStandIn.buy(details.getProductId(), details.getProductType());
                listener.onPurchasesUpdated(BillingStandIn.result(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
        });
        return BillingStandIn.result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingStandIn.post(() -> {
            for (Map.Entry<String, Object[]> e : BillingStandIn.owned.entrySet()) {
                if (e.getValue()[1].equals(params.getPurchaseToken())) e.getValue()[2] = Boolean.TRUE;
            }
            responseListener.onAcknowledgePurchaseResponse(BillingStandIn.result(BillingResponseCode.OK));
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }
}
