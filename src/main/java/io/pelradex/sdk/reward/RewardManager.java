package io.pelradex.sdk.reward;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

/**
 * Hands the answer to a reward claim to the game.
 */
public class RewardManager {

    /**
     * A successful claim gives the rewards as a JSON array through rewardClaimed; otherwise the
     * server's error text is logged and rewardError reports RewardServerError.
     */
    public static void processReward(Context context, ArrayList<Reward> rewards, boolean success, String rewardType, String error) {
        // Success without a rewards list counts as a failure; error may then be null and is logged
        // as "null".
        if (success && rewards != null) {
            PelradexSDK.getInstance(context).getRewardCallbacks().rewardClaimed(rewardType, PelradexSDK.getInstance(context).getGson().toJson(rewards));
        } else {
            LoggingUtil.e("Reward claim failed: " + error);
            PelradexSDK.getInstance(context).getRewardCallbacks().rewardError(ErrorCodes.RewardServerError);
        }
    }
}
