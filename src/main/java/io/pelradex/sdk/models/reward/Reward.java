package io.pelradex.sdk.models.reward;

/**
 * One reward entry: a currency or item id (or an external id given as text), its type and amount.
 */
public class Reward {
    /**
     * All four fields are serialized when claimed rewards are sent to the game as JSON.
     */
    public String externalId;
    public int id;
    public String type;
    public int amount;
}
