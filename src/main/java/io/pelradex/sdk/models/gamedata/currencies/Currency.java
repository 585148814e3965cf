package io.pelradex.sdk.models.gamedata.currencies;

/**
 * A currency of the game data; the limit caps the balance a player may hold.
 */
public class Currency {
    /**
     * The key under which PelradexGameData maps this currency.
     */
    private int id;
    private String name;
    private int limit;

    public Currency() {
    }

    /**
     * Copies the game data fields, so a wallet entry starts from its currency.
     */
    protected Currency(Currency currency) {
        this.id = currency.id;
        this.name = currency.name;
        this.limit = currency.limit;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
