package io.pelradex.sdk.userdata;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.UserDataMeta;
import io.pelradex.sdk.models.userdata.UserDataVersion;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.mission.MissionData;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.ArrayList;

/**
 * Holds the player's user data (wallet and inventory) in memory and as JSON under the
 * "spilUserData" storage key, and applies the user data answers of the server.
 */
public class UserDataManager {

    private static volatile UserDataManager mInstance;
    private final static Object lock = new Object();

    private Context context;
    private final Gson gson;
    private final StorageUtil storageUtil;
    private final PlayerDataManager playerDataManager;

    private UserData userData;
    private ArrayList<UserDataVersion> userDataVersions;

    private UserDataManager(Context context) {
        // The first caller's context is kept for the singleton's whole life.
        this.context = context;
        // Gson and storage come from the SDK, so user data is read and written through the same
        // instances.
        this.gson = PelradexSDK.getInstance(context).getGson();
        this.storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
        this.playerDataManager = new PlayerDataManager(this);
    }

    public static UserDataManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null)
                    mInstance = new UserDataManager(context);
            }
        }
        return mInstance;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    /**
     * Load order is memory, then storage; with neither, a new user data is made from the game
     * data: every currency at balance 0 and an empty inventory. Null only when there is no game
     * data either.
     */
    public UserData getUserData() {
        if (userData == null) {
            String userDataString = storageUtil.getString("spilUserData", null);
            if (userDataString != null) {
                // Once stored, the data is returned as stored and never rebuilt from game data,
                // even when the game data has gained currencies since.
                userData = gson.fromJson(userDataString, UserData.class);
            } else {
                PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
                // Without game data nothing is cached, so the next call tries again.
                if (gameData != null) {
                    Wallet wallet = new Wallet();
                    for (Currency currency : gameData.getCurrenciesMap().values()) {
                        wallet.getCurrenciesMap().put(currency.getId(), new PlayerCurrency(currency));
                    }
                    UserData newUserData = new UserData();
                    newUserData.setWallet(wallet);
                    newUserData.setInventory(new Inventory());
                    // Goes through updateUserData, so the new data is stored at once and later
                    // loads read it back.
                    updateUserData(newUserData);
                }
            }
        }
        return userData;
    }

    /**
     * Overwrites both the stored JSON and the in-memory copy with the given object.
     */
    public void updateUserData(UserData newUserData) {
        // Storage is written first; the in-memory copy changes only after toJson succeeds.
        storageUtil.putString("spilUserData", gson.toJson(newUserData));
        userData = newUserData;
    }

    /**
     * The user data version of each device, as the server last sent them.
     */
    public ArrayList<UserDataVersion> getUserDataVersions() {
        if (userDataVersions == null) {
            // A missing key reads as "[]", an empty list.
            userDataVersions = gson.fromJson(storageUtil.getString("userDataVersions", "[]"), new TypeToken<ArrayList<UserDataVersion>>() {
            }.getType());
        }
        return userDataVersions;
    }

    private void updateUserDataVersions(ArrayList<UserDataVersion> versions) {
        storageUtil.putString("userDataVersions", gson.toJson(versions));
        userDataVersions = versions;
    }

    /**
     * The server's user data replaces the local wallet and inventory (each only when sent). When
     * it was changed outside this device, the game hears of it through playerDataUpdated with
     * reason "externalChange". The game state, missions and meta data are not kept here.
     */
    public void processRequestUserData(Wallet wallet, Inventory inventory, MissionData missionData, boolean externalChange, String gameState, ArrayList<UserDataVersion> versions, UserDataMeta meta) {
        // getUserData may build new data from game data here; when it returns null, a blank
        // UserData with null wallet and inventory is used.
        UserData newUserData = getUserData() != null ? getUserData() : new UserData();
        // A null wallet or inventory leaves the local one as it was.
        if (wallet != null) {
            newUserData.setWallet(wallet);
        }
        if (inventory != null) {
            // The server's items carry only id, amount and delta; each gets its game data item's
            // content, which opening a gacha needs.
            for (PlayerItem playerItem : inventory.getItemsMap().values()) {
                Item item = PelradexGameDataManager.getInstance(context).getItem(playerItem.getId());
                // Items the game data does not know keep no content.
                if (item != null) {
                    playerItem.setContent(item.getContent());
                }
            }
            newUserData.setInventory(inventory);
        }
        // Stored before the callback, so a listener reading getUserData sees the new data.
        updateUserData(newUserData);
        // The versions list is replaced whole, not merged per device.
        updateUserDataVersions(versions);

        if (externalChange) {
            // Lists every currency and item held, not only the changed ones.
            UpdatedUserData updatedUserData = new UpdatedUserData();
            if (newUserData.getWallet() != null) {
                updatedUserData.currencies.addAll(newUserData.getWallet().getCurrenciesMap().values());
            }
            if (newUserData.getInventory() != null) {
                updatedUserData.items.addAll(newUserData.getInventory().getItemsMap().values());
                updatedUserData.uniqueItems.addAll(newUserData.getInventory().getUniqueItemsMap().values());
            }
            // The game receives the same wallet and inventory objects held in memory.
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated("externalChange", updatedUserData, newUserData.getWallet(), newUserData.getInventory());
        }
    }

    /**
     * The server holds other user data than this device sent: the server's data is taken, as for
     * a changed-elsewhere request answer.
     */
    public void processMergeConflict(Wallet wallet, Inventory inventory, MissionData missionData, String gameState, ArrayList<UserDataVersion> versions, UserDataMeta meta) {
        LoggingUtil.w("User data merge conflict: the server's user data replaces the local one.");
        // externalChange is passed as true, so the game is always told of the replacement.
        processRequestUserData(wallet, inventory, missionData, true, gameState, versions, meta);
    }

    /**
     * The server merged the sent user data; only the device versions change.
     */
    public void processMergeUserData(ArrayList<UserDataVersion> versions) {
        updateUserDataVersions(versions);
    }

    public void processLockError() {
        // Lock and sync errors only reach the game; the local user data is left unchanged.
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LockError);
    }

    public void processSyncError() {
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.SyncError);
    }
}
