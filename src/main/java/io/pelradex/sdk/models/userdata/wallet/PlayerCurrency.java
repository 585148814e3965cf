package io.pelradex.sdk.models.userdata.wallet;

import io.pelradex.sdk.models.gamedata.currencies.Currency;

/**
 * A currency in the player's wallet: the game data currency plus the balance and the last change.
 */
public class PlayerCurrency extends Currency {
    private int currentBalance;
    /**
     * The last change as sent; currentBalance is not derived from it here.
     */
    private int delta;

    /**
     * The no-argument form leaves every field at its default.
     */
    public PlayerCurrency() {
    }

    /**
     * Starts a wallet entry for a game data currency with a zero balance.
     */
    public PlayerCurrency(Currency currency) {
        super(currency);
    }

    public int getCurrentBalance() {
        return currentBalance;
    }

    public int getDelta() {
        return delta;
    }

    public void setCurrentBalance(int currentBalance) {
        this.currentBalance = currentBalance;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }
}
