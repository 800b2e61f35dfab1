package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing 1.x BillingClientStateListener.
 */
public interface BillingClientStateListener {

    /**
     * Unlike Play Billing, this stub has no onBillingServiceDisconnected callback.
     */
    void onBillingSetupFinished(int responseCode);
}
