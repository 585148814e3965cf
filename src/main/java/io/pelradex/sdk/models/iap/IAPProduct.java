package io.pelradex.sdk.models.iap;

/**
 * A store product with its price as the store formats it and the price's currency code.
 */
public class IAPProduct {
    public String skuId;
    /**
     * Kept as text, so parse it before comparing or summing prices.
     */
    public String price;
    public String currency;
}
