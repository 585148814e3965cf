/*
 * Routes game data results to one of two targets: the listener given to the constructor, or, when
 * there is none, Unity's UnitySendMessage aimed at the "PelradexSDK" object. Success passes the
 * data string through unchanged. Errors go to Unity as a JSON object, because UnitySendMessage
 * carries only a string.
 */
package io.pelradex.sdk.gamedata;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers game data results either to a registered Java listener or, when none is set, to the
 * Unity object "PelradexSDK" as a string message.
 */
public class PelradexGameDataCallbacks
{
    /**
     * Stays null with the no-argument constructor, which sends every call down the Unity path; it
     * can only be set at construction.
     */
    private OnGameDataListener gameDataListener = null;

    public PelradexGameDataCallbacks()
    {

    }
    public PelradexGameDataCallbacks(OnGameDataListener listener)
    {
        gameDataListener = listener;
    }
    public void gameDataAvailable(String gameDataAsString)
    {
        if(gameDataListener != null)
        {
            gameDataListener.GameDataAvailable(gameDataAsString);
        }
        else
        {
            try
            {
                // NoClassDefFoundError is caught because the Unity player class is absent when the
                // app runs without Unity; the result is then only logged as a warning and dropped.
                UnityPlayer.UnitySendMessage("PelradexSDK", "PelradexGameDataAvailable", gameDataAsString);
            }
            catch (NoClassDefFoundError error)
            {
                LoggingUtil.w("You need to register the PelradexGameDataCallback in order to receive information or something went wrong with Unity");
            }

        }
    }

    public void gameDataError(ErrorCodes errorCode)
    {
        if(gameDataListener != null)
        {
            gameDataListener.GameDataError(errorCode);
        }
        else
        {
            try
            {
                // The id, name and message of the error code become the three fields of the JSON
                // string sent to Unity.
                JSONObject errorObject = new JSONObject();
                errorObject.put("id", errorCode.getId());
                errorObject.put("name", errorCode.getName());
                errorObject.put("message", errorCode.getMessage());
                UnityPlayer.UnitySendMessage("PelradexSDK", "PelradexGameDataError", errorObject.toString());
            }
            catch (NoClassDefFoundError | JSONException error)
            {
                LoggingUtil.w("You need to register the PelradexGameDataCallback in order to receive information or something went wrong with Unity");
            }

        }
    }
}
