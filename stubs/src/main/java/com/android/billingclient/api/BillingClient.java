/**
 * Stand-in for Play Billing's BillingClient. There is no store behind it: a connection comes up OK, the catalogue is
 * empty and nothing is owned (it answers unpaid) unless a test adds products and purchases through
 * {@link TestStore}, which nothing in the library calls. A billing flow for a product the store holds a purchase for
 * reports that purchase; any other flow reports USER_CANCELED. Consume removes a held purchase, acknowledge marks it
 * acknowledged; a purchase the store does not hold gives ITEM_NOT_OWNED. Every callback comes on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Play Billing binds to the Play Store service and may report a failed setup or call
     * onBillingServiceDisconnected later; this stub always reports OK and never calls
     * onBillingServiceDisconnected.
     */
    public void startConnection(BillingClientStateListener listener) {
        post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product wanted : params.productList) {
                ProductDetails details = TestStore.product(wanted.productId);
                if (details != null && details.getProductType().equals(wanted.productType)) found.add(details);
            }
        }
        BillingResult result = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        post(() -> listener.onProductDetailsResponse(result, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        if (ready) {
            for (Purchase purchase : TestStore.purchases) {
                for (String productId : purchase.getProducts()) {
                    ProductDetails details = TestStore.product(productId);
                    if (details != null && details.getProductType().equals(params.productType)) {
                        owned.add(purchase);
                        break;
                    }
                }
            }
        }
        BillingResult result = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        post(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    /**
     * Play Billing opens the purchase screen; this stub shows nothing and returns OK whenever it
     * is connected. It reports the first purchase the store holds for a listed product without
     * changing the store. A flow for a product with no held purchase is reported as USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        Purchase held = null;
        for (BillingFlowParams.ProductDetailsParams wanted : params.productDetailsParamsList) {
            held = TestStore.purchaseOf(wanted.productDetails.getProductId());
            if (held != null) break;
        }
        Purchase purchase = held;
        post(() -> {
            if (purchase != null) {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = ready ? TestStore.purchaseWithToken(params.purchaseToken) : null;
        if (purchase != null) TestStore.purchases.remove(purchase);
        BillingResult result = result(!ready ? BillingResponseCode.SERVICE_DISCONNECTED
                : purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = ready ? TestStore.purchaseWithToken(params.purchaseToken) : null;
        if (purchase != null) purchase.markAcknowledged();
        BillingResult result = result(!ready ? BillingResponseCode.SERVICE_DISCONNECTED
                : purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult result(int responseCode) {
        // Every result built here has an empty debug message.
        return new BillingResult(responseCode, "");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Play Billing's build throws IllegalArgumentException unless this was called; here it
         * does nothing and build does not check it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("a PurchasesUpdatedListener is required");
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
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * What the store holds, set by tests only. A purchase is listed by queryPurchasesAsync under the type of its
     * product, so add the product too.
     */
    public static final class TestStore {
        static final List<ProductDetails> products = new ArrayList<>();
        static final List<Purchase> purchases = new ArrayList<>();

        private TestStore() {
        }

        public static void addProduct(ProductDetails productDetails) {
            products.add(productDetails);
        }

        public static void addPurchase(Purchase purchase) {
            purchases.add(purchase);
        }

        static ProductDetails product(String productId) {
            for (ProductDetails details : products) {
                if (details.getProductId().equals(productId)) return details;
            }
            return null;
        }

        static Purchase purchaseOf(String productId) {
            for (Purchase purchase : purchases) {
                if (purchase.getProducts().contains(productId)) return purchase;
            }
            return null;
        }

        static Purchase purchaseWithToken(String purchaseToken) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
            }
            return null;
        }
    }
}
