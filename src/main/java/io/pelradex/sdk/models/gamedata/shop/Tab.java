package io.pelradex.sdk.models.gamedata.shop;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop tab with its entries.
 */
public class Tab {
    private String name;
    private ArrayList<Entry> entries = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so changes show in this tab.
     */
    public List<Entry> getEntries() {
        return entries;
    }
}
