/*
 * Java-side receiver for reward events; when one is set, RewardCallbacks calls it instead of
 * messaging Unity.
 */
package io.pelradex.sdk.reward;

import io.pelradex.sdk.utils.error.ErrorCodes;

public interface OnRewardListener {
    void NotificationRewards(String rewards);

    void RewardClaimed(String rewardType, String rewards);

    void RewardError(ErrorCodes errorCode);
}
