/*
 * Caches product details and purchases in two HashMaps keyed by SKU string, with each key taken
 * from the stored object. Package-private puts fill the maps and public getters read them, and a
 * repeat key replaces the old entry. The list methods return new ArrayLists built at call time, in
 * HashMap iteration order.
 */
package com.norreren.android.a.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// This class is not threadsafe

public class BillingCache {
    Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    BillingCache() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public boolean hasSkuDetails(String sku) {
        return skuDetailsMap.containsKey(sku);
    }

    public void removePurchase(String sku) {
        if (purchaseMap.containsKey(sku))
            purchaseMap.remove(sku);
    }

    List<String> getPurchaseSkus() {
        return new ArrayList<String>(purchaseMap.keySet());
    }

    List<String> getPurchaseIdsByType(String purchaseType) {
        List<String> purchases = new ArrayList<String>();
        for (Purchase purchase : purchaseMap.values()) {
            // A null purchaseType matches nothing and gives an empty list, while a purchase whose
            // getItemType returns null throws NullPointerException here.
            if (purchase.getItemType().equals(purchaseType))
                purchases.add(purchase.getSku());
        }
        return purchases;
    }

    List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchaseMap
                .values());
    }

    void putSkuDetails(SkuDetails details) {
        // Keyed by getProductId, so a second details object for the same product overwrites the
        // first.
        skuDetailsMap.put(details.getProductId(), details);
    }

    void putPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
