/*
 * Imitates the billing client for tests; its store is static, so every client shares it and tests
 * start from reset().
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Billing 1.x client (the billing service can't be reached, and the served
 * versions have another API). It keeps a store in memory: the products that a test's or a try's
 * own call adds, and the purchases owned. It answers unpaid: a billing flow ends USER_CANCELED with
 * no purchase, unless a test's own call to setPaying(true) lets it buy. Asynchronous answers come
 * on the main thread after the call has returned, and none comes after endConnection(). Until the
 * setup answer has come, queryPurchases answers SERVICE_DISCONNECTED with no list.
 */
public class BillingClient {

    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final Map<String, SkuDetails> products = new LinkedHashMap<String, SkuDetails>();
    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static boolean paying = false;

    /**
     * Adds a product to the store (a test's or a try's own call).
     */
    public static synchronized void addProduct(String sku, String type, String price, String title,
                                               String description) {
        products.put(sku, new SkuDetails(sku, type, price, title, description));
    }

    /**
     * Lets billing flows buy (a test's own call); the store starts unpaid.
     */
    public static synchronized void setPaying(boolean value) {
        paying = value;
    }

    /**
     * Empties the store and makes it unpaid again.
     */
    public static synchronized void reset() {
        products.clear();
        owned.clear();
        paying = false;
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected = false;
    private volatile boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No listener is required here, unlike the library's build(), which throws
         * IllegalArgumentException when no purchases listener is set.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private void answer(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    runnable.run();
                }
            }
        });
    }

    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        answer(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        // Only stops pending answers; ready stays true, so queryPurchases still answers OK
        // afterwards. In the library, the client is no longer ready once the connection ends.
        connected = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> result = new ArrayList<Purchase>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (skuType.equals(products.get(purchase.getSku()).getType())) {
                    result.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, result);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> result = new ArrayList<SkuDetails>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                SkuDetails details = products.get(sku);
                if (details != null && details.getType().equals(params.getSkuType())) {
                    result.add(details);
                }
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, result);
            }
        });
    }

    /**
     * No purchase screen is shown and the activity is ignored, unlike the library, which opens the
     * Play purchase screen. The outcome comes only through the purchases listener, and the call
     * itself always returns OK.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int responseCode;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (!products.containsKey(params.getSku())) {
                responseCode = BillingResponse.ITEM_UNAVAILABLE;
                purchases = null;
            } else if (!paying) {
                responseCode = BillingResponse.USER_CANCELED;
                purchases = null;
            } else {
                responseCode = BillingResponse.OK;
                Purchase purchase = newPurchase(params.getSku());
                owned.add(purchase);
                purchases = new ArrayList<Purchase>();
                purchases.add(purchase);
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(responseCode, purchases);
            }
        });
        return BillingResponse.OK;
    }

    private Purchase newPurchase(String sku) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseToken", UUID.randomUUID().toString());
            // The signature is empty, where a real purchase carries one from Google Play.
            return new Purchase(json.toString(), "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        boolean removed = false;
        synchronized (BillingClient.class) {
            for (int i = 0; i < owned.size() && !removed; i++) {
                if (owned.get(i).getPurchaseToken().equals(purchaseToken)) {
                    owned.remove(i);
                    removed = true;
                }
            }
        }
        final int responseCode = removed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(responseCode, purchaseToken);
            }
        });
    }
}
