package io.pelradex.sdk.gamedata.promotions;

/**
 * A promotion on an IAP package; the package id is the store sku.
 */
public class Promotion {
    /**
     * Filled from the JSON keys id, packageId and amountPurchased.
     */
    private int id;
    private String packageId;
    private int amountPurchased;

    public int getId() {
        return id;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getAmountPurchased() {
        return amountPurchased;
    }

    /**
     * The only field that can change after the list is read.
     */
    public void setAmountPurchased(int amountPurchased) {
        this.amountPurchased = amountPurchased;
    }
}
