package io.pelradex.sdk.models.gamedata.shop;

/**
 * A shop entry; its id is the id of the bundle it sells.
 */
public class Entry {
    private int id;

    /**
     * Equal to the bundle id, so no separate bundle reference is kept.
     */
    public int getId() {
        return id;
    }
}
