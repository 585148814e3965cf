/*
 * Pairs the player's Wallet and Inventory; UserDataManager turns the whole object into JSON with
 * Gson, so these two fields are all that the stored user data holds.
 */
package io.pelradex.sdk.models.userdata;

import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.wallet.Wallet;

/**
 * The player's wallet and inventory.
 */
public class UserData {
    private Wallet wallet;
    private Inventory inventory;

    public Inventory getInventory() {
        return inventory;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }
}
