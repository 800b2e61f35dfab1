/*
 * Wraps one Play BillingClient for one activity. The constructor starts the connection; when setup
 * succeeds it queries owned purchases at once, so the listener hears the setup code and then a
 * purchase report. Every client result reaches the caller only through BillingUpdatesListener:
 * setup, owned or new purchases, and consumes. The last setup code is kept for
 * getBillingClientResponseCode. Queries and purchase flows are meant for after a successful setup,
 * and destroy ends the connection for good.
 */
package com.elteno.base.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Owns the Play billing client and reports setup, purchases and consumes to a
 * BillingUpdatesListener. Signatures are not checked here: the game receives originalJson and
 * signature and checks them itself, so the public key is not used.
 */
public class GoogleBillingManager implements PurchasesUpdatedListener {

    /**
     * The one receiver of every result. Its purchase list can be null, because queryPurchases
     * passes on a failed query's list unchanged.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished(int resultCode);

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases, int resultCode);
    }

    private final String TAG;
    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final BillingClient mBillingClient;
    /**
     * Volatile because the setup callback writes it while other threads may read it; it stays
     * SERVICE_DISCONNECTED until setup answers.
     */
    private volatile int mBillingClientResponseCode = BillingClient.BillingResponse.SERVICE_DISCONNECTED;

    /**
     * Connects the billing client; once it is set up, the result is reported and the purchases
     * owned are queried.
     */
    public GoogleBillingManager(Activity activity, String publicKey, String logTag,
                                BillingUpdatesListener updatesListener, boolean isDebug) {
        TAG = logTag;
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        Log.d(TAG, "Creating Billing client, debug=" + isDebug);
        // This manager is the client's PurchasesUpdatedListener, so purchase-flow results come
        // back through onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Log.d(TAG, "Setup finished. Response code: " + responseCode);
                mBillingClientResponseCode = responseCode;
                // The listener hears the setup code even when setup fails; only an OK setup goes
                // on to queryPurchases, which then reports the owned purchases.
                mBillingUpdatesListener.onBillingClientSetupFinished(responseCode);
                if (responseCode == BillingClient.BillingResponse.OK) {
                    queryPurchases();
                }
            }
        });
    }

    /**
     * The billing client's setup result; SERVICE_DISCONNECTED until it is known.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * The listener is handed straight to the client, so sku details never pass through
     * BillingUpdatesListener.
     */
    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * Reports the in-app purchases and subscriptions owned, with the in-app query's result code;
     * a failed query reports no list.
     */
    public void queryPurchases() {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = result.getPurchasesList();
        // Subscriptions are added only when the in-app query gave a list, and their own result
        // code is not reported. For example, a failed in-app query sends null with its code, and
        // subscriptions are never asked for.
        if (purchases != null) {
            purchases.addAll(mBillingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList());
        }
        Log.d(TAG, "queryPurchases result " + result.getResponseCode());
        mBillingUpdatesListener.onPurchasesUpdated(purchases, result.getResponseCode());
    }

    public void initiatePurchaseFlow(String sku, String skuType, String uid) {
        // uid goes in as the account id. The flow's result arrives later through
        // onPurchasesUpdated, not from this call.
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).setAccountId(uid).build();
        mBillingClient.launchBillingFlow(mActivity, params);
    }

    public void consumeAsync(String purchaseToken) {
        mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String token) {
                // The client's two arguments are handed on in swapped order: token first, then the
                // response code.
                mBillingUpdatesListener.onConsumeFinished(token, responseCode);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Flow results pass through unchanged, with the arguments turned into the listener's
        // order.
        mBillingUpdatesListener.onPurchasesUpdated(purchases, responseCode);
    }

    public void destroy() {
        Log.d(TAG, "Destroying the manager.");
        // Once the connection has ended, this manager is never connected again; billing needs a
        // new manager.
        mBillingClient.endConnection();
    }
}
