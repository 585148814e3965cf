package io.pelradex.sdk.initialization;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Delivers initialization results either to a registered Java listener or, when none is set, to the
 * Unity object "PelradexSDK" as a string message.
 */
public class InitializationDataCallbacks
{
    /**
     * Null means results go to Unity.
     */
    private OnIntializationData initializationListener = null;

    public InitializationDataCallbacks()
    {

    }
    public InitializationDataCallbacks(OnIntializationData listener)
    {
        initializationListener = listener;
    }

    public void initializationCompleted()
    {
        if(initializationListener != null)
        {
            initializationListener.InitializationCompleted();
        }
        else
        {
            sendToUnity("PelradexInitializationCompleted", "");
        }
    }

    private void sendToUnity(String method, String data)
    {
        try
        {
            // The "PelradexSDK" Unity object receives the method name and an empty string.
            UnityPlayer.UnitySendMessage("PelradexSDK", method, data);
        }
        catch (NoClassDefFoundError error)
        {
            LoggingUtil.w("You need to register the InitializationDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
