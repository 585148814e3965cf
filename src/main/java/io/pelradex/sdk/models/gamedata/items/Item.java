package io.pelradex.sdk.models.gamedata.items;

import io.pelradex.sdk.models.reward.Reward;

import java.util.ArrayList;

/**
 * An item of the game data. A gacha is an item whose content lists what opening it can give.
 */
public class Item {
    /**
     * The key under which PelradexGameData maps this item; a repeated id keeps the last entry.
     */
    private int id;
    private String name;
    private boolean isGacha;
    private int limit;
    /**
     * Stays null unless set or present in the JSON it was read from.
     */
    private ArrayList<Reward> content;

    public ArrayList<Reward> getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isGacha() {
        return isGacha;
    }

    public void setContent(ArrayList<Reward> content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
