package io.pelradex.sdk.reward;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Delivers rewards either to a registered Java listener or, when none is set, to the Unity object
 * "PelradexSDK" as a string message.
 */
public class RewardCallbacks
{
    /**
     * Null means Unity mode: every callback becomes a UnitySendMessage.
     */
    private OnRewardListener rewardListener = null;

    public RewardCallbacks()
    {

    }
    public RewardCallbacks(OnRewardListener listener)
    {
        rewardListener = listener;
    }

    public void sendNotificationRewards(String rewards)
    {
        if(rewardListener != null)
        {
            rewardListener.NotificationRewards(rewards);
        }
        else
        {
            sendToUnity("PelradexNotificationRewards", rewards);
        }
    }

    /**
     * @param rewards JSON array of the claimed rewards: [{"id", "externalId", "type", "amount"}]
     */
    public void rewardClaimed(String rewardType, String rewards)
    {
        if(rewardListener != null)
        {
            rewardListener.RewardClaimed(rewardType, rewards);
        }
        else
        {
            // Unity receives only the rewards; rewardType is not passed on this path.
            sendToUnity("PelradexRewardClaimed", rewards);
        }
    }

    public void rewardError(ErrorCodes errorCode)
    {
        if(rewardListener != null)
        {
            rewardListener.RewardError(errorCode);
        }
        else
        {
            // Error codes reach Unity in their JSON form.
            sendToUnity("PelradexRewardError", errorCode.toJSON());
        }
    }

    private void sendToUnity(String method, String data)
    {
        try
        {
            // NoClassDefFoundError is caught when the Unity player classes are absent, as in an
            // app without Unity and without a listener.
            UnityPlayer.UnitySendMessage("PelradexSDK", method, data);
        }
        catch (NoClassDefFoundError error)
        {
            LoggingUtil.w("You need to register the RewardCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
