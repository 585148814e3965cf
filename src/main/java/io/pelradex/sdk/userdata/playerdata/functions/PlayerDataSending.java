/*
 * Builds an "updatePlayerData" tracking event from the in-memory user data and hands it to the
 * SDK's event tracker. The one static method turns the wallet and inventory of the given UserData,
 * plus the device versions held by the UserDataManager singleton, into nested JSON. It attaches
 * the optional signing fields as custom data. A JSON error is logged and drops the whole event
 * instead of reaching the caller.
 */
package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.UserDataVersion;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the player's wallet and inventory changes to the backend.
 */
public class PlayerDataSending {

    /**
     * Sends an "updatePlayerData" event in the shape of the server's user data:
     * {"wallet": {"currencies": [{"id", "currentBalance", "delta"}], "offset", "logic"},
     * "inventory": {"items": [{"id", "amount", "delta"}], "uniqueItems": [...], "offset", "logic"},
     * "deviceVersions": {deviceId: version}} with all of userData's entries, plus timeStamp,
     * signature, platformEventId and transactionId when given. Its one caller,
     * UserDataTransaction, passes no updatedUserData, reasonDetails or location.
     */
    public static void sendUpdatePlayerDataEvent(Context context, Gson gson, UserData userData, UpdatedUserData updatedUserData, String timeStamp, String signature, String platformEventId, String transactionId, String reasonDetails, String location) {
        // Every put sits inside this try, so a JSONException from any of them aborts the event and
        // nothing is tracked.
        try {
            JSONArray currenciesArray = new JSONArray();
            // userData, its wallet and its inventory must be non-null, as they are dereferenced
            // unchecked. Array order follows the map's iteration order, and only each currency's
            // own id is sent, not the map key.
            for (PlayerCurrency currency : userData.getWallet().getCurrenciesMap().values()) {
                currenciesArray.put(new JSONObject().put("id", currency.getId()).put("currentBalance", currency.getCurrentBalance()).put("delta", currency.getDelta()));
            }
            JSONObject wallet = new JSONObject();
            wallet.put("currencies", currenciesArray);
            wallet.put("offset", userData.getWallet().getOffset());
            wallet.put("logic", userData.getWallet().getLogic());

            JSONArray itemsArray = new JSONArray();
            for (PlayerItem item : userData.getInventory().getItemsMap().values()) {
                itemsArray.put(new JSONObject().put("id", item.getId()).put("amount", item.getAmount()).put("delta", item.getDelta()));
            }
            JSONObject inventory = new JSONObject();
            inventory.put("items", itemsArray);
            // Gson serializes the unique items and the text is parsed back into a JSONArray, so
            // they nest as real JSON rather than as an escaped string; their fields follow Gson's
            // mapping of the item class.
            inventory.put("uniqueItems", new JSONArray(gson.toJson(new ArrayList<>(userData.getInventory().getUniqueItemsMap().values()))));
            inventory.put("offset", userData.getInventory().getOffset());
            inventory.put("logic", userData.getInventory().getLogic());

            JSONObject deviceVersions = new JSONObject();
            // Versions come from the singleton, not from the userData argument. A repeated device
            // id overwrites the earlier put, so for versions [("a",3),("a",5)] the object ends as
            // {"a":5}.
            for (UserDataVersion version : UserDataManager.getInstance(context).getUserDataVersions()) {
                deviceVersions.put(version.getDeviceId(), version.getVersion());
            }

            Event event = new Event(context);
            event.setName("updatePlayerData");
            event.addData("wallet", wallet);
            event.addData("inventory", inventory);
            event.addData("deviceVersions", deviceVersions);
            // Null arguments are skipped, so the key is absent from the event rather than present
            // with a null value.
            if (timeStamp != null) event.addCustomData("timeStamp", timeStamp);
            if (signature != null) event.addCustomData("signature", signature);
            if (platformEventId != null) event.addCustomData("platformEventId", platformEventId);
            if (transactionId != null) event.addCustomData("transactionId", transactionId);

            PelradexSDK.getInstance(context).trackEvent(event, null);
        } catch (JSONException e) {
            LoggingUtil.e("Could not build the updatePlayerData event: " + e.getMessage());
        }
    }
}
