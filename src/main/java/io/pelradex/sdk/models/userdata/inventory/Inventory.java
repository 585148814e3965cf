/*
 * Keeps the player's items in two concurrent maps, one keyed by item id and one by unique id,
 * along with the server's offset and logic string. The getters hand out the live maps, so callers
 * add and remove entries in place, while the setters swap in a whole new map.
 */
package io.pelradex.sdk.models.userdata.inventory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The player's items keyed by item id and unique items keyed by unique id, with the server's
 * offset and logic for syncing.
 */
public class Inventory {
    private ConcurrentHashMap<Integer, PlayerItem> itemsMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, UniquePlayerItem> uniqueItemsMap = new ConcurrentHashMap<>();
    /**
     * Stored and returned exactly as given; nothing in this class reads or changes it.
     */
    private long offset;
    private String logic;

    public Map<Integer, PlayerItem> getItemsMap() {
        return itemsMap;
    }

    public String getLogic() {
        return logic;
    }

    public long getOffset() {
        return offset;
    }

    public Map<String, UniquePlayerItem> getUniqueItemsMap() {
        return uniqueItemsMap;
    }

    public void setItemsMap(ConcurrentHashMap<Integer, PlayerItem> itemsMap) {
        this.itemsMap = itemsMap;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setUniqueItemsMap(ConcurrentHashMap<String, UniquePlayerItem> uniqueItemsMap) {
        this.uniqueItemsMap = uniqueItemsMap;
    }
}
