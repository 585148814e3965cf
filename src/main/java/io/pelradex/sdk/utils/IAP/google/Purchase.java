package io.pelradex.sdk.utils.IAP.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it; only its token is read.
 */
public class Purchase {
    private final String token;

    /**
     * @param jsonPurchaseInfo e.g. {"productId":"coins_100","purchaseToken":"..."}
     */
    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.token = o.getString("purchaseToken");
    }

    public String getToken() {
        return token;
    }
}
