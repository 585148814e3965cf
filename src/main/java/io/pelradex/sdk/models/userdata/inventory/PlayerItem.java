package io.pelradex.sdk.models.userdata.inventory;

import io.pelradex.sdk.models.gamedata.items.Item;

/**
 * An item in the player's inventory: the game data item plus the amount held and the last change.
 */
public class PlayerItem extends Item {
    private int amount;
    /**
     * The last change as sent; amount is not derived from it here.
     */
    private int delta;

    public int getAmount() {
        return amount;
    }

    public int getDelta() {
        return delta;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }
}
