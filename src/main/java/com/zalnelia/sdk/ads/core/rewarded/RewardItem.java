package com.zalnelia.sdk.ads.core.rewarded;

/**
 * Rewarded item object that is fired with the user reward callback
 */
public class RewardItem {
    /**
     * The amount is copied unchanged from the mediation reward into the publisher callback.
     */
    public int amount;

    public RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
