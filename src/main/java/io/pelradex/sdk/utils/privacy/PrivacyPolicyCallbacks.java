package io.pelradex.sdk.utils.privacy;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers the privacy policy result either to a registered Java listener or, when none is set, to
 * the Unity object "PelradexSDK" as a string message.
 */
public class PrivacyPolicyCallbacks
{
    private OnPrivacyPolicyListener privacyPolicyListener = null;

    public PrivacyPolicyCallbacks(OnPrivacyPolicyListener listener)
    {
        privacyPolicyListener = listener;
    }

    public void privacyPolicyStatus(boolean accepted)
    {
        // When set, the listener takes the result and Unity gets none.
        if(privacyPolicyListener != null)
        {
            privacyPolicyListener.PrivacyPolicyStatus(accepted);
        }
        else
        {
            try
            {
                JSONObject data = new JSONObject();
                data.put("accepted", accepted);
                UnityPlayer.UnitySendMessage("PelradexSDK", "PelradexPrivacyPolicyStatus", data.toString());
            }
            catch (NoClassDefFoundError | JSONException error)
            {
                LoggingUtil.w("You need to register the PrivacyPolicyCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }
}
