/*
 * Routes user data results to a registered OnUserDataListener or, when none is set, to Unity's
 * "PelradexSDK" object. Errors go to Unity as the error code's JSON. Player data updates are
 * serialized with a new Gson into one JSON object with "reason", "updatedData", "wallet" and
 * "inventory" keys.
 */
package io.pelradex.sdk.userdata;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers user data results either to a registered Java listener or, when none is set, to the
 * Unity object "PelradexSDK" as a string message.
 */
public class UserDataCallbacks
{
    /**
     * Set only through the constructor; null selects the Unity path.
     */
    private OnUserDataListener userDataListener = null;

    public UserDataCallbacks()
    {

    }
    public UserDataCallbacks(OnUserDataListener listener)
    {
        userDataListener = listener;
    }

    public void userDataError(ErrorCodes errorCode)
    {
        if(userDataListener != null)
        {
            userDataListener.UserDataError(errorCode);
        }
        else
        {
            sendToUnity("PelradexUserDataError", errorCode.toJSON());
        }
    }

    /**
     * Unity gets the reason, the changes, the wallet and the inventory as one JSON object.
     */
    public void playerDataUpdated(String reason, UpdatedUserData updatedData, Wallet wallet, Inventory inventory)
    {
        if(userDataListener != null)
        {
            userDataListener.PlayerDataUpdated(reason, updatedData, wallet, inventory);
        }
        else
        {
            try
            {
                // Each object is turned into JSON by Gson and re-parsed into a JSONObject, so it
                // nests as an object in the message rather than as an escaped string.
                Gson gson = new Gson();
                JSONObject data = new JSONObject();
                data.put("reason", reason);
                // A null argument becomes the Gson text "null", which new JSONObject rejects with
                // JSONException, so the catch below drops the whole message.
                data.put("updatedData", new JSONObject(gson.toJson(updatedData)));
                data.put("wallet", new JSONObject(gson.toJson(wallet)));
                data.put("inventory", new JSONObject(gson.toJson(inventory)));
                sendToUnity("PelradexPlayerDataUpdated", data.toString());
            }
            catch (JSONException e)
            {
                // When this catch is reached, nothing goes to Unity; only the stack trace is
                // printed.
                e.printStackTrace();
            }
        }
    }

    private void sendToUnity(String method, String data)
    {
        try
        {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, data);
        }
        catch (NoClassDefFoundError error)
        {
            LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
