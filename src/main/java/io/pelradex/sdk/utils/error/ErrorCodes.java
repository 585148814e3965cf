/*
 * Lists the errors the SDK reports, each with a numeric id, a name and a message. toJSON packs
 * these three into the JSON string that IAPCallbacks sends to Unity for a server error.
 */
package io.pelradex.sdk.utils.error;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The errors the SDK reports through its callbacks, each with an id, a name and a message.
 */
public enum ErrorCodes {
    /**
     * Ids run from 1 to 20 in declaration order, and each name string matches its constant's name.
     */
    LoadFailed(1, "LoadFailed", "Data container is empty!"),
    ItemNotFound(2, "ItemNotFound", "Item not found!"),
    CurrencyNotFound(3, "CurrencyNotFound", "Currency not found!"),
    BundleNotFound(4, "BundleNotFound", "Bundle not found!"),
    WalletNotFound(5, "WalletNotFound", "No wallet data stored!"),
    InventoryNotFound(6, "InventoryNotFound", "No inventory data stored!"),
    NotEnoughCurrency(7, "NotEnoughCurrency", "Not enough balance for currency!"),
    ItemAmountToLow(8, "ItemAmountToLow", "Could not remove item as amount is too low!"),
    GachaNotFound(9, "GachaNotFound", "Gacha item not found!"),
    TransactionOperation(10, "TransactionOperation", "The transaction could not be completed!"),
    UserDataServerError(11, "UserDataServerError", "Error processing the user data on the server!"),
    LockError(12, "LockError", "The user data is locked by another device!"),
    SyncError(13, "SyncError", "The user data could not be synced!"),
    ConfigServerError(14, "ConfigServerError", "Error processing the game config on the server!"),
    SplashScreenLoadFailed(15, "SplashScreenLoadFailed", "The splash screen could not be loaded!"),
    IAPServerError(16, "IAPServerError", "Error validating the purchase on the server!"),
    LocalizationServerError(17, "LocalizationServerError", "Error processing the localization on the server!"),
    DailyBonusServerError(18, "DailyBonusServerError", "Error processing the daily bonus on the server!"),
    RewardServerError(19, "RewardServerError", "Error processing the reward on the server!"),
    ImageLoadFailed(20, "ImageLoadFailed", "The image could not be loaded!");

    /**
     * The id is set explicitly and does not follow the ordinal: LoadFailed has ordinal 0 but id 1.
     */
    private final int id;
    private final String name;
    private final String message;

    ErrorCodes(int id, String name, String message) {
        this.id = id;
        this.name = name;
        this.message = message;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The error as a JSON object with id, name and message, as the callbacks send it to Unity.
     */
    public String toJSON() {
        // For example, LockError gives {"id":12,"name":"LockError","message":"The user data is
        // locked by another device!"}.
        JSONObject errorObject = new JSONObject();
        try {
            errorObject.put("id", id);
            errorObject.put("name", name);
            errorObject.put("message", message);
        } catch (JSONException e) {
            // On an exception the stack trace is printed, and the object is still returned with
            // whatever keys were put before it.
            e.printStackTrace();
        }
        return errorObject.toString();
    }
}
