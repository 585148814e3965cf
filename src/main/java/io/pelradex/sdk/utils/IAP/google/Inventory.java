package io.pelradex.sdk.utils.IAP.google;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of IabHelper.queryInventoryAsync: the product details found for the queried skus.
 */
public class Inventory {
    /**
     * Keyed by sku in first-insertion order. A sku added again replaces its details but keeps its
     * place.
     */
    private final Map<String, SkuDetails> skuMap = new LinkedHashMap<>();

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    public List<SkuDetails> getAllProducts() {
        // Returns a copy, so changes to the list do not reach the inventory.
        return new ArrayList<>(skuMap.values());
    }

    /**
     * Owned purchases are not queried: the store interface offers only getSkuDetails, so no purchase
     * is known and IAPUtil falls back to the event's own transaction id.
     */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
