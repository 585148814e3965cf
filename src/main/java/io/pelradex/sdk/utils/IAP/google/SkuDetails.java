package io.pelradex.sdk.utils.IAP.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the store's getSkuDetails describes it (one entry of "DETAILS_LIST").
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String priceCurrencyCode;

    /**
     * @param itemType       "inapp" or "subs", the type the details were queried for (not kept)
     * @param jsonSkuDetails e.g. {"productId":"coins_100","price":"€1,99","price_currency_code":"EUR"}
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        // productId is required. If it is missing, JSONException fails the whole query for this
        // item type.
        this.sku = o.getString("productId");
        // price and price_currency_code are optional; a missing one becomes an empty string.
        this.price = o.optString("price");
        this.priceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
