/*
 * Routes each splash screen event to one of two sinks, chosen by whether a listener was passed to
 * the constructor. With a listener, each method forwards its argument unchanged. Without one, it
 * sends a UnitySendMessage to the "PelradexSDK" game object under a matching
 * "PelradexSplashScreen" method name. Events without data send an empty string, and errors send
 * the error code's JSON.
 */
package io.pelradex.sdk.splashscreen;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Delivers splash screen events either to a registered Java listener or, when none is set, to the
 * Unity object "PelradexSDK" as a string message.
 */
public class SplashScreenCallbacks
{
    /**
     * Fixed at construction; null selects the Unity path for every call.
     */
    private OnSplashScreenListener splashScreenListener = null;

    public SplashScreenCallbacks()
    {

    }
    public SplashScreenCallbacks(OnSplashScreenListener listener)
    {
        splashScreenListener = listener;
    }

    public void splashScreenOpenShop()
    {
        if(splashScreenListener != null)
        {
            splashScreenListener.SplashScreenOpenShop();
        }
        else
        {
            // Unity's message call takes a string argument, so events without data send an empty
            // one.
            sendToUnity("PelradexSplashScreenOpenShop", "");
        }
    }

    public void splashScreenOpen()
    {
        if(splashScreenListener != null)
        {
            splashScreenListener.SplashScreenOpen();
        }
        else
        {
            sendToUnity("PelradexSplashScreenOpen", "");
        }
    }

    public void splashScreenClosed()
    {
        if(splashScreenListener != null)
        {
            splashScreenListener.SplashScreenClosed();
        }
        else
        {
            sendToUnity("PelradexSplashScreenClosed", "");
        }
    }

    public void splashScreenAvailable(String type)
    {
        if(splashScreenListener != null)
        {
            splashScreenListener.SplashScreenAvailable(type);
        }
        else
        {
            sendToUnity("PelradexSplashScreenAvailable", type);
        }
    }

    public void splashScreenNotAvailable()
    {
        if(splashScreenListener != null)
        {
            splashScreenListener.SplashScreenNotAvailable();
        }
        else
        {
            sendToUnity("PelradexSplashScreenNotAvailable", "");
        }
    }

    public void splashScreenData(String payload)
    {
        if(splashScreenListener != null)
        {
            splashScreenListener.SplashScreenData(payload);
        }
        else
        {
            sendToUnity("PelradexSplashScreenData", payload);
        }
    }

    public void splashScreenError(ErrorCodes errorCode)
    {
        if(splashScreenListener != null)
        {
            splashScreenListener.SplashScreenError(errorCode);
        }
        else
        {
            // The error code goes over as its toJSON text, since the Unity message carries only
            // strings.
            sendToUnity("PelradexSplashScreenError", errorCode.toJSON());
        }
    }

    /**
     * A NoClassDefFoundError means the Unity player classes are not present, as in a plain Android
     * app with no listener registered. The event is then dropped with a warning instead of
     * crashing the app.
     */
    private void sendToUnity(String method, String data)
    {
        try
        {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, data);
        }
        catch (NoClassDefFoundError error)
        {
            LoggingUtil.w("You need to register the SplashScreenCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
