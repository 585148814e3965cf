package io.pelradex.sdk.models.userdata.inventory;

import com.google.gson.JsonObject;

/**
 * An item the player holds as a single instance, told apart by its unique id and carrying its own
 * free-form properties.
 */
public class UniquePlayerItem extends PlayerItem {
    /**
     * Key of this item in Inventory's unique items map, so two items with the same id stay apart.
     */
    private String uniqueId;
    private JsonObject uniqueProperties;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueProperties(JsonObject uniqueProperties) {
        this.uniqueProperties = uniqueProperties;
    }
}
