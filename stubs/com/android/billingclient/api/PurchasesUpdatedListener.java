package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing 1.x PurchasesUpdatedListener.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
