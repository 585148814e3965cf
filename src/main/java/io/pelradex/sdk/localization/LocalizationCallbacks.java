/*
 * LocalizationManager reports each outcome of a localization request through one of the three
 * public result methods. Each checks the listener afresh, and since only the constructor sets it,
 * the path a wrapper uses never changes after creation.
 */
package io.pelradex.sdk.localization;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers localization results either to a registered Java listener or, when none is set, to the
 * Unity object "PelradexSDK" as a string message.
 */
public class LocalizationCallbacks
{
    /**
     * Null when built with the no-argument constructor or with a null listener; null selects the
     * Unity path.
     */
    private OnLocalizationListener localizationListener = null;

    public LocalizationCallbacks()
    {

    }
    public LocalizationCallbacks(OnLocalizationListener listener)
    {
        localizationListener = listener;
    }

    public void localizationAvailable(String locale, boolean isDefaultLocale)
    {
        if(localizationListener != null)
        {
            localizationListener.LocalizationAvailable(locale, isDefaultLocale);
        }
        else
        {
            try
            {
                // Unity gets both values in one JSON string, such as
                // {"locale":"fr","isDefaultLocale":false}.
                JSONObject data = new JSONObject();
                data.put("locale", locale);
                data.put("isDefaultLocale", isDefaultLocale);
                sendToUnity("PelradexLocalizationAvailable", data.toString());
            }
            catch (JSONException e)
            {
                // If building the JSON fails, no Unity message is sent for this result.
                e.printStackTrace();
            }
        }
    }

    public void localizationNotAvailable()
    {
        if(localizationListener != null)
        {
            localizationListener.LocalizationNotAvailable();
        }
        else
        {
            sendToUnity("PelradexLocalizationNotAvailable", "");
        }
    }

    public void localizationError(ErrorCodes errorCode)
    {
        if(localizationListener != null)
        {
            localizationListener.LocalizationError(errorCode);
        }
        else
        {
            sendToUnity("PelradexLocalizationError", errorCode.toJSON());
        }
    }

    private void sendToUnity(String method, String data)
    {
        try
        {
            // Without Unity's player classes at runtime this throws NoClassDefFoundError, which is
            // caught and logged rather than crashing a non-Unity app.
            UnityPlayer.UnitySendMessage("PelradexSDK", method, data);
        }
        catch (NoClassDefFoundError error)
        {
            LoggingUtil.w("You need to register the LocalizationCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
