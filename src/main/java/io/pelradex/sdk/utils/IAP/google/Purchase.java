package io.pelradex.sdk.utils.IAP.google;

/**
 * A purchase as the store reports it; only its token is read. The store interface offers no
 * purchase query, so Inventory.getPurchase gives none.
 */
public class Purchase {
    private String token;

    public String getToken() {
        return token;
    }
}
