/*
 * Keeps an in-memory copy of the game's catalogue (currencies, items, bundles, shop tabs) and
 * mirrors it as JSON in storage under "spilGameData". getGameData loads lazily, trying memory,
 * then storage, then the bundled asset file, and the lookups read through it, reporting failures
 * through the SDK's game data callbacks. processGameData puts fresh data into the catalogue, syncs
 * the player's wallet and inventory against it, saves it and announces it. The limit setters
 * change both catalogue and player data and then track an event. The JSON getter, requestGameData
 * and the limit setters return early when the virtualGoods feature is off.
 */
package io.pelradex.sdk.gamedata;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.GameDataEvent;
import io.pelradex.sdk.gamedata.packages.PackageManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.shop.Entry;
import io.pelradex.sdk.models.gamedata.shop.Tab;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.assets.FileAssetsUtil;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PelradexGameDataManager
{
    private Context context;
    public static final String FEATURE_NAME = "virtualGoods";
    private final StorageUtil storageUtil;
    private final FileAssetsUtil fileAssetsUtil;
    /**
     * Set once getGameData has reported LoadFailed for missing asset data, so repeated reads don't
     * raise that error again; only a new instance, after resetGameData, starts with it false.
     */
    public boolean loadFailedFired;

    /**
     * In-memory cache: null until the first successful load, and null again after resetGameData.
     */
    private PelradexGameData pelradexGameData = null;
    private final Gson gson;

    /**
     * Guards creation in getInstance; the volatile instance field lets the unsynchronised first
     * null check see a fully built object.
     */
    private static final Object lock = new Object();

    // Singleton
    private static volatile PelradexGameDataManager mInstance;
    private PelradexGameDataManager(Context con, Gson gsonToUse, StorageUtil storage, FileAssetsUtil assetsUtil)
    {
        context                     = con;
        gson                        = gsonToUse;
        storageUtil                 = storage;
        fileAssetsUtil              = assetsUtil;
    }

    /**
     * Double-checked locking: only the first caller builds the manager, taking Gson, storage and
     * asset helpers from the SDK; the Context passed on later calls is ignored.
     */
    public static PelradexGameDataManager getInstance(Context con)
    {
        if(mInstance == null)
        {
            synchronized (lock)
            {
                if(mInstance == null)
                {
                    mInstance = new PelradexGameDataManager(con, PelradexSDK.getInstance(con).getGson(), PelradexSDK.getInstance(con).getStorageUtil(), PelradexSDK.getFileAssetsUtil());
                }
            }
        }
        return mInstance;
    }

    private String loadGameDataFromAssets(Context con, FileAssetsUtil fileAssetsUtil)
    {
        String json = null;
        try
        {
            InputStream inputStream = fileAssetsUtil.getGameDataFileAsset(con);
            // available() is taken as the whole file length and one read fills the buffer; the
            // bytes are then decoded as UTF-8.
            int size                = inputStream.available();
            byte[] buffer           = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            json = new String(buffer, "UTF-8");
        }
        catch (IOException e)
        {
            // Null here is what getGameData treats as a missing asset.
            LoggingUtil.e("The 'defaultGameData.json' file is missing from your assets folder. If you want to use the Wallet/Inventory/Shop functionality please include this file.");
            json = null;
        }
        return json;
    }

    /**
     * Returns an empty list when no item is a gacha, but null plus a LoadFailed error when no game
     * data could be loaded.
     */
    public ArrayList<Item> getAllGachas()
    {
        ArrayList<Item> gachas = new ArrayList<>();
        PelradexGameData gameData = getGameData();
        if(gameData != null)
        {
            for (Item item : gameData.getItemsMap().values())
            {
                if(item.isGacha())
                {
                    gachas.add(item);
                }
            }
            return gachas;
        }
        else
        {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return null;
        }
    }

    public Bundle getBundle(int bundleId)
    {
        PelradexGameData gameData = getGameData();
        if(gameData != null)
        {
            // An unknown id gives null with no error; BundleNotFound is only raised when the game
            // data itself is missing.
            return gameData.getBundlesMap().get(bundleId);
        }
        else
        {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.BundleNotFound);
            return null;
        }
    }

    public Currency getCurrency(int currencyId)
    {
        PelradexGameData gameData = getGameData();
        if(gameData != null)
        {
            // As with bundles, an unknown id yields null silently.
            return gameData.getCurrenciesMap().get(currencyId);
        }
        else
        {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.CurrencyNotFound);
            return null;
        }
    }

    /**
     * Unlike getItem, an id that exists but is not a gacha also yields null and raises
     * GachaNotFound, the same as a load failure.
     */
    public Item getGacha(int itemId)
    {
        PelradexGameData gameData = getGameData();
        if(gameData != null)
        {
            Item item = gameData.getItemsMap().get(itemId);
            if(item != null && item.isGacha())
            {
                return item;
            }
        }
        PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.GachaNotFound);
        return null;
    }

    public PelradexGameData getGameData()
    {
        if(pelradexGameData == null)
        {
            // Storage wins over the asset: once any version is saved, by this method or by
            // updateGameData, the asset is not read again until resetGameData removes the key.
            String gameDataString = storageUtil.getString("spilGameData", null);
            if(gameDataString != null)
            {
                // The stored copy is parsed without calling Build, while the asset copy below is
                // built before it is saved.
                pelradexGameData = gson.fromJson(gameDataString, PelradexGameData.class);
            }
            else
            {
                String gameDataAsset = loadGameDataFromAssets(context, fileAssetsUtil);
                // An empty asset counts as missing, just like a read failure.
                if(gameDataAsset != null && gameDataAsset.length() > 0)
                {
                    pelradexGameData = gson.fromJson(gameDataAsset, PelradexGameData.class);
                    pelradexGameData.Build();
                    //save gameData as JSON
                    storageUtil.putString("spilGameData", gson.toJson(pelradexGameData));
                }
                else
                {
                    //Only fire once.
                    if(!loadFailedFired)
                    {
                        PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
                        loadFailedFired = true;
                    }
                }
            }
        }
        return pelradexGameData;
    }

    /**
     * Returns null, without an error, when the feature is off or nothing is cached yet, since it
     * checks the field before calling getGameData and so never starts a load itself.
     */
    public String getGameDataJSON()
    {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
        {
            return null;
        }
        if(pelradexGameData != null)
        {
            return pelradexGameData.Build(getGameData());
        }
        else
        {
            return null;
        }
    }

    public Item getItem(int itemId)
    {
        PelradexGameData gameData = getGameData();
        if(gameData != null)
        {
            // An unknown id gives null with no error.
            return gameData.getItemsMap().get(itemId);
        }
        else
        {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.ItemNotFound);
            return null;
        }
    }

    public String getShop()
    {
        PelradexGameData gameData = getGameData();

        if(gameData == null)
        {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return null;
        }

        //Check for integrity
        for (int i = 0; i < gameData.getShop().size(); i++)
        {
            Tab tab = gameData.getShop().get(i);

            for (int j = 0; j < tab.getEntries().size(); j++)
            {
                Entry entry = tab.getEntries().get(j);
                // Every shop entry id must be a bundle id; one dangling entry makes the whole shop
                // unusable: LoadFailed is reported, fresh data is requested and null is returned.
                if(!gameData.getBundlesMap().containsKey(entry.getId()))
                {
                    PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
                    requestGameData();
                    return null;
                }
            }
        }
        // Only the tab list is serialised, not the rest of the catalogue.
        return gson.toJson(gameData.getShop());
    }

    /**
     * The loaded object is updated in place, so with no game data at all the new maps are dropped;
     * the packages are handed on in either case.
     */
    public void processGameData(HashMap<Integer, Currency> currencies, HashMap<Integer, Item> items, HashMap<Integer, Bundle> bundles, ArrayList<Tab> tabs, JSONArray packages)
    {
        PelradexGameData gameData = getGameData();

        if(gameData != null)
        {
            gameData.setCurrenciesMap(currencies);
            gameData.setItemsMap(items);
            gameData.setBundlesMap(bundles);
            gameData.setShop(tabs);

            //Sync wallet with new game data.
            try
            {
                UserData userData = UserDataManager.getInstance(context).getUserData();
                Wallet wallet = userData.getWallet();

                //Add all the new currencies to the wallet but don't overwrite already present ones.
                for (Map.Entry<Integer, Currency> entry : gameData.getCurrenciesMap().entrySet()) 
                {
                    // Example: a wallet holding currencies 1 and 2 against a catalogue of 2 and 3
                    // ends holding 2 and 3, with 2 untouched and 3 added fresh.
                    if(!wallet.getCurrenciesMap().containsKey(entry.getKey()))
                    {
                        // A new PlayerCurrency is built from the catalogue entry only for missing
                        // ids, so existing balances are kept.
                        wallet.getCurrenciesMap().put(entry.getValue().getId(), new PlayerCurrency(entry.getValue()));
                    }
                }

                //Remove outdated currencies from the wallet
                ArrayList<Integer> outdatedIds = new ArrayList<>();
                //Collect the wallet IDs that are no longer in the game data
                for (Map.Entry<Integer, PlayerCurrency> entry : wallet.getCurrenciesMap().entrySet()) 
                {
                    if(!gameData.getCurrenciesMap().containsKey(entry.getKey()))
                    {
                        // Ids are gathered first and removed after the loop, because removing from
                        // the map while iterating its entry set would throw
                        // ConcurrentModificationException.
                        outdatedIds.add(entry.getKey());
                    }
                }

                //Remove all IDs which no longer exist from the wallet
                for (Integer id : outdatedIds)
                {
                    wallet.getCurrenciesMap().remove(id);
                }

                //Give each held item its content from the new game data, which opening a gacha needs.
                if(userData.getInventory() != null)
                {
                    for (PlayerItem playerItem : userData.getInventory().getItemsMap().values())
                    {
                        Item item = gameData.getItemsMap().get(playerItem.getId());
                        if(item != null)
                        {
                            // Only content is copied; items missing from the new catalogue keep
                            // their old content.
                            playerItem.setContent(item.getContent());
                        }
                    }
                }
            }
            catch (ClassCastException e)
            {
                // Only printed: wallet changes made before the exception stand, and the catalogue
                // is still saved below.
                e.printStackTrace();
            }

            // Saves to storage and sets the cache; the assignment after it stores the same object
            // again.
            updateGameData(gameData);

            // Update memory
            pelradexGameData = gameData;
            // getGameDataJSON returns null when the feature is off, so listeners then receive null
            // instead of data.
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataAvailable(getGameDataJSON());
        }

        PackageManager.getInstance(context).processPackageJSON(packages);
    }

    /**
     * Asks for fresh data by tracking a GameDataEvent marked as a request; nothing comes back from
     * this call.
     */
    public void requestGameData()
    {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
        {
            return;
        }
        GameDataEvent gameDataEvent = new GameDataEvent(context);
        gameDataEvent.setRequestGameData();
        PelradexSDK.getInstance(context).trackEvent(gameDataEvent, null);
    }

    /**
     * Clears memory and storage and drops the singleton, so the next getInstance builds a new
     * manager and the next read falls back to the asset file.
     */
    public void resetGameData()
    {
        pelradexGameData = null;
        storageUtil.remove("spilGameData");
        mInstance = null;
    }

    /**
     * Order matters: the catalogue limit is set and saved before the wallet is checked, so a
     * currency missing from the wallet still gets its new catalogue limit, then CurrencyNotFound
     * goes to the user data callbacks and no event is tracked.
     */
    public void setCurrencyLimit(int currencyId, int limit)
    {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
        {
            return;
        }

        PelradexGameData gameData           = getGameData();
        // User data is fetched before the game data null check, so it is read even when this
        // method then stops with LoadFailed.
        UserData userData                   = UserDataManager.getInstance(context).getUserData();
        //Probably unnecessary... but best to make sure.
        if(gameData == null)
        {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return;
        }

        if(userData == null)
        {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.WalletNotFound);
            return;
        }
        //Make sure the new currency is present in the gameData file.
        if(!gameData.getCurrenciesMap().containsKey(currencyId))
        {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.CurrencyNotFound);
            return;
        }

        gameData.getCurrenciesMap().get(currencyId).setLimit(limit);
        updateGameData(gameData);

        if(!userData.getWallet().getCurrenciesMap().containsKey(currencyId))
        {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
            return;
        }

        userData.getWallet().getCurrenciesMap().get(currencyId).setLimit(limit);
        UserDataManager.getInstance(context).updateUserData(userData);

        GameDataEvent gameDataEvent = new GameDataEvent(context);
        gameDataEvent.setSetCurrencyLimit();
        gameDataEvent.addCustomData("id", currencyId);
        // The event's name comes from the wallet entry, not from the catalogue currency.
        gameDataEvent.addCustomData("name", userData.getWallet().getCurrenciesMap().get(currencyId).getName());
        gameDataEvent.addCustomData("limit", limit);
        PelradexSDK.getInstance(context).trackEvent(gameDataEvent, null);
    }

    /**
     * Follows setCurrencyLimit step by step, except that an item absent from the inventory ends
     * silently after the catalogue change, with no error and no event.
     */
    public void setItemLimit(int itemId, int limit)
    {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
        {
            return;
        }

        PelradexGameData gameData           = getGameData();
        UserData userData                   = UserDataManager.getInstance(context).getUserData();

        if(gameData == null)
        {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return;
        }

        if(userData == null)
        {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.InventoryNotFound);
            return;
        }
        //Make sure the new item is present in the gameData file.
        if(!gameData.getItemsMap().containsKey(itemId))
        {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.ItemNotFound);
            return;
        }

        // getGameData returns the cached object here, the same one held in gameData.
        getGameData().getItemsMap().get(itemId).setLimit(limit);
        updateGameData(gameData);

        if(!userData.getInventory().getItemsMap().containsKey(itemId))
        {
            return;
        }

        userData.getInventory().getItemsMap().get(itemId).setLimit(limit);
        UserDataManager.getInstance(context).updateUserData(userData);

        GameDataEvent gameDataEvent = new GameDataEvent(context);
        gameDataEvent.setSetItemLimit();
        gameDataEvent.addCustomData("id", itemId);
        gameDataEvent.addCustomData("name", userData.getInventory().getItemsMap().get(itemId).getName());
        gameDataEvent.addCustomData("limit", limit);
        PelradexSDK.getInstance(context).trackEvent(gameDataEvent, null);
    }

    /**
     * Storage is written before the cache is set, and the whole catalogue is serialised again on
     * every call.
     */
    public void updateGameData(PelradexGameData gd)
    {
        storageUtil.putString("spilGameData", gson.toJson(gd));
        pelradexGameData = gd;
    }
}
