/*
 * Routes purchase-validation outcomes either to a Java listener or to Unity. Each public method
 * checks the listener fixed at construction: if set, it is called with the raw arguments; if not,
 * the arguments become a string (the bare sku, a JSON object, or the error's JSON) and go through
 * UnitySendMessage to the object "PelradexSDK" under a per-outcome method name. In a build without
 * Unity classes the message is only logged as a warning.
 */
package io.pelradex.sdk.utils.IAP;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers purchase validation results either to a registered Java listener or, when none is set,
 * to the Unity object "PelradexSDK" as a string message.
 */
public class IAPCallbacks
{
    /**
     * Null selects the Unity path; only the constructors set it.
     */
    private OnIAPListener iapListener = null;

    /**
     * With this constructor every result goes to Unity.
     */
    public IAPCallbacks()
    {

    }
    public IAPCallbacks(OnIAPListener listener)
    {
        iapListener = listener;
    }

    public void iapValid(String skuId)
    {
        if(iapListener != null)
        {
            iapListener.IAPValid(skuId);
        }
        else
        {
            // The sku goes as-is, not wrapped in JSON like the other messages.
            sendToUnity("PelradexIAPValid", skuId);
        }
    }

    public void iapInvalid(String skuId, String reason)
    {
        if(iapListener != null)
        {
            iapListener.IAPInvalid(skuId, reason);
        }
        else
        {
            try
            {
                JSONObject data = new JSONObject();
                data.put("skuId", skuId);
                data.put("reason", reason);
                // Sent as e.g. {"skuId":"coins_100","reason":"..."}, which the Unity side must
                // parse.
                sendToUnity("PelradexIAPInvalid", data.toString());
            }
            catch (JSONException e)
            {
                // On a JSON failure only the stack trace is printed and no message is sent.
                e.printStackTrace();
            }
        }
    }

    public void iapServerError(ErrorCodes errorCode)
    {
        if(iapListener != null)
        {
            iapListener.IAPServerError(errorCode);
        }
        else
        {
            // errorCode must be non-null, since toJSON is called on it; the payload looks like
            // {"id":16,"name":"IAPServerError","message":"..."}.
            sendToUnity("PelradexIAPServerError", errorCode.toJSON());
        }
    }

    public void iapRequestPurchase(String skuId, String campaignName)
    {
        if(iapListener != null)
        {
            iapListener.IAPRequestPurchase(skuId, campaignName);
        }
        else
        {
            try
            {
                JSONObject data = new JSONObject();
                data.put("skuId", skuId);
                data.put("campaignName", campaignName);
                sendToUnity("PelradexIAPRequestPurchase", data.toString());
            }
            catch (JSONException e)
            {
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
            // NoClassDefFoundError means the Unity player classes are not on the classpath, so
            // with no listener the result is lost apart from this warning.
            LoggingUtil.w("You need to register the IAPCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
