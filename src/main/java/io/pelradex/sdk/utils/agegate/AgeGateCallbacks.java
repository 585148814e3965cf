package io.pelradex.sdk.utils.agegate;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers the age gate result either to a registered Java listener or, when none is set, to the
 * Unity object "PelradexSDK" as a string message.
 */
public class AgeGateCallbacks
{
    /**
     * When this is null, the result goes to Unity instead.
     */
    private OnAgeGateListener ageGateListener = null;

    public AgeGateCallbacks(OnAgeGateListener listener)
    {
        ageGateListener = listener;
    }

    public void ageGateStatus(boolean passed, String age, boolean checkPrivacyPolicy)
    {
        if(ageGateListener != null)
        {
            ageGateListener.AgeGateStatus(passed, age, checkPrivacyPolicy);
        }
        else
        {
            try
            {
                JSONObject data = new JSONObject();
                data.put("passed", passed);
                // The age is sent as the typed string, not as a number.
                data.put("age", age);
                data.put("checkPrivacyPolicy", checkPrivacyPolicy);
                UnityPlayer.UnitySendMessage("PelradexSDK", "PelradexAgeGateStatus", data.toString());
            }
            catch (NoClassDefFoundError | JSONException error)
            {
                LoggingUtil.w("You need to register the AgeGateCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }
}
