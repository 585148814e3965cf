/*
 * Keeps the player's currencies in a concurrent map keyed by currency id, along with the server's
 * offset and logic string.
 */
package io.pelradex.sdk.models.userdata.wallet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The player's currencies keyed by currency id, with the server's offset and logic for syncing.
 */
public class Wallet {
    /**
     * getCurrenciesMap returns this live map; for a new wallet, UserDataManager fills it with one
     * zero-balance PlayerCurrency per game data currency.
     */
    private ConcurrentHashMap<Integer, PlayerCurrency> currenciesMap = new ConcurrentHashMap<>();
    private long offset;
    private String logic;

    public Map<Integer, PlayerCurrency> getCurrenciesMap() {
        return currenciesMap;
    }

    public String getLogic() {
        return logic;
    }

    public long getOffset() {
        return offset;
    }

    public void setCurrenciesMap(ConcurrentHashMap<Integer, PlayerCurrency> currenciesMap) {
        this.currenciesMap = currenciesMap;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}
