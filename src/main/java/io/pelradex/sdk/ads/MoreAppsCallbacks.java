/*
 * Forwards more apps ad events from the SDK, such as the init and trigger actions of
 * AdvertisementResponseEvent, to the game. Every event method checks the listener at call time and
 * passes the campaign name on unchanged. Only the fallback path goes through sendToUnity, where
 * the Unity method name is the event name with a Pelradex prefix.
 */
package io.pelradex.sdk.ads;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Delivers more apps ad events either to a registered Java listener or, when none is set, to the
 * Unity object "PelradexSDK" as a string message.
 */
public class MoreAppsCallbacks
{
    /**
     * Null selects the Unity path. Only the one-argument constructor sets this field, so the
     * choice stays fixed for the object's life.
     */
    private OnAdsListener adsListener = null;

    public MoreAppsCallbacks()
    {

    }
    public MoreAppsCallbacks(OnAdsListener listener)
    {
        adsListener = listener;
    }

    public void adsInitialized()
    {
        if(adsListener != null)
        {
            adsListener.AdsInitialized();
        }
        else
        {
            // Events without a campaign send an empty string as the Unity message data.
            sendToUnity("PelradexAdsInitialized", "");
        }
    }

    public void adAvailable(String campaignName)
    {
        if(adsListener != null)
        {
            adsListener.AdAvailable(campaignName);
        }
        else
        {
            sendToUnity("PelradexAdAvailable", campaignName);
        }
    }

    public void adNotAvailable(String campaignName)
    {
        if(adsListener != null)
        {
            adsListener.AdNotAvailable(campaignName);
        }
        else
        {
            sendToUnity("PelradexAdNotAvailable", campaignName);
        }
    }

    public void adStart(String campaignName)
    {
        if(adsListener != null)
        {
            adsListener.AdStart(campaignName);
        }
        else
        {
            sendToUnity("PelradexAdStart", campaignName);
        }
    }

    public void adFinished(String campaignName)
    {
        if(adsListener != null)
        {
            adsListener.AdFinished(campaignName);
        }
        else
        {
            sendToUnity("PelradexAdFinished", campaignName);
        }
    }

    public void onAdTrigger()
    {
        if(adsListener != null)
        {
            adsListener.OnAdTrigger();
        }
        else
        {
            sendToUnity("PelradexOnAdTrigger", "");
        }
    }

    /**
     * NoClassDefFoundError arises when the Unity player classes are absent, as in a plain Android
     * app with no listener registered. The error is logged as a warning, so the event is dropped
     * instead of crashing the caller.
     */
    private void sendToUnity(String method, String data)
    {
        try
        {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, data);
        }
        catch (NoClassDefFoundError error)
        {
            LoggingUtil.w("You need to register the MoreAppsCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
