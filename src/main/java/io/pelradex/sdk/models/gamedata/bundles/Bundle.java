package io.pelradex.sdk.models.gamedata.bundles;

/**
 * A bundle of the game data; shop entries point to it by id.
 */
public class Bundle {
    /**
     * The key under which PelradexGameData maps this bundle.
     */
    private int id;
    private String name;

    public int getId() {
        return id;
    }
}
