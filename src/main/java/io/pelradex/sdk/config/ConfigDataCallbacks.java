/*
 * Passes game config outcomes from PelradexConfigManager to the game. The updated signal follows a
 * newly stored config, and an error code follows an empty server config. A listener given to the
 * constructor takes precedence; otherwise sendToUnity targets "PelradexSDK" and logs instead of
 * throwing when Unity is absent.
 */
package io.pelradex.sdk.config;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Delivers game config results either to a registered Java listener or, when none is set, to the
 * Unity object "PelradexSDK" as a string message.
 */
public class ConfigDataCallbacks
{
    private OnConfigDataListener configDataListener = null;

    public ConfigDataCallbacks()
    {

    }
    public ConfigDataCallbacks(OnConfigDataListener listener)
    {
        configDataListener = listener;
    }

    public void configDataUpdated()
    {
        if(configDataListener != null)
        {
            configDataListener.ConfigDataUpdated();
        }
        else
        {
            sendToUnity("PelradexConfigDataUpdated", "");
        }
    }

    public void configError(ErrorCodes errorCode)
    {
        if(configDataListener != null)
        {
            configDataListener.ConfigError(errorCode);
        }
        else
        {
            // On the Unity path the error travels as the JSON text from toJSON, so errorCode must
            // not be null here; the listener gets the enum value itself.
            sendToUnity("PelradexConfigError", errorCode.toJSON());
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
            LoggingUtil.w("You need to register the ConfigDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
