package io.pelradex.sdk.dailybonus;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Delivers daily bonus results either to a registered Java listener or, when none is set, to the
 * Unity object "PelradexSDK" as a string message.
 */
public class DailyBonusCallbacks
{
    /**
     * While this is null every result goes to Unity as a message.
     */
    private OnDailyBonusListener dailyBonusListener = null;

    public DailyBonusCallbacks()
    {

    }
    public DailyBonusCallbacks(OnDailyBonusListener listener)
    {
        dailyBonusListener = listener;
    }

    public void dailyBonusError(ErrorCodes errorCode)
    {
        if(dailyBonusListener != null)
        {
            dailyBonusListener.DailyBonusError(errorCode);
        }
        else
        {
            // Unity receives the error code as the JSON text from toJSON.
            sendToUnity("PelradexDailyBonusError", errorCode.toJSON());
        }
    }

    /**
     * @param rewards JSON array of the collected rewards: [{"id", "externalId", "type", "amount"}]
     */
    public void dailyBonusReward(String rewards)
    {
        if(dailyBonusListener != null)
        {
            dailyBonusListener.DailyBonusReward(rewards);
        }
        else
        {
            // Unity gets the same JSON array text a listener would.
            sendToUnity("PelradexDailyBonusReward", rewards);
        }
    }

    /**
     * Without the Unity player classes the NoClassDefFoundError is caught and logged, and the
     * result is lost.
     */
    private void sendToUnity(String method, String data)
    {
        try
        {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, data);
        }
        catch (NoClassDefFoundError error)
        {
            LoggingUtil.w("You need to register the DailyBonusCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
