package io.pelradex.sdk.models.gamedata;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.shop.Tab;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The game data: currencies, items, bundles and the shop. The JSON (defaultGameData.json) holds
 * the first three as arrays; Build() keys them by id into the maps that the SDK works with.
 */
public class PelradexGameData {
    /**
     * Read from the JSON arrays; the maps below start empty until Build() runs.
     */
    private ArrayList<Currency> currencies = new ArrayList<>();
    private ArrayList<Item> items = new ArrayList<>();
    private ArrayList<Bundle> bundles = new ArrayList<>();
    private ArrayList<Tab> shop = new ArrayList<>();

    private HashMap<Integer, Currency> currenciesMap = new HashMap<>();
    private HashMap<Integer, Item> itemsMap = new HashMap<>();
    private HashMap<Integer, Bundle> bundlesMap = new HashMap<>();

    /**
     * Fills the maps from the arrays read from the JSON; a repeated id keeps the last entry.
     */
    public void Build() {
        // Fresh maps: entries put in through the setters before this call are dropped.
        currenciesMap = new HashMap<>();
        for (Currency currency : currencies) {
            // With two currencies of id 3, the second one is the one kept.
            currenciesMap.put(currency.getId(), currency);
        }

        itemsMap = new HashMap<>();
        for (Item item : items) {
            itemsMap.put(item.getId(), item);
        }

        bundlesMap = new HashMap<>();
        for (Bundle bundle : bundles) {
            bundlesMap.put(bundle.getId(), bundle);
        }
    }

    /**
     * Returns the given game data as JSON in the shape of defaultGameData.json, taken from its
     * maps, which hold the current data.
     */
    public String Build(PelradexGameData gameData) {
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        // HashMap values have no fixed order, so the arrays can come out in a different order than
        // read.
        jsonObject.add("currencies", gson.toJsonTree(new ArrayList<>(gameData.getCurrenciesMap().values())));
        jsonObject.add("items", gson.toJsonTree(new ArrayList<>(gameData.getItemsMap().values())));
        jsonObject.add("bundles", gson.toJsonTree(new ArrayList<>(gameData.getBundlesMap().values())));
        // The shop is written as its list, in list order.
        jsonObject.add("shop", gson.toJsonTree(gameData.getShop()));
        return jsonObject.toString();
    }

    public HashMap<Integer, Bundle> getBundlesMap() {
        return bundlesMap;
    }

    public HashMap<Integer, Currency> getCurrenciesMap() {
        return currenciesMap;
    }

    public HashMap<Integer, Item> getItemsMap() {
        return itemsMap;
    }

    public ArrayList<Tab> getShop() {
        return shop;
    }

    public void setBundlesMap(HashMap<Integer, Bundle> bundlesMap) {
        this.bundlesMap = bundlesMap;
    }

    public void setCurrenciesMap(HashMap<Integer, Currency> currenciesMap) {
        this.currenciesMap = currenciesMap;
    }

    public void setItemsMap(HashMap<Integer, Item> itemsMap) {
        this.itemsMap = itemsMap;
    }

    public void setShop(ArrayList<Tab> shop) {
        this.shop = shop;
    }
}
