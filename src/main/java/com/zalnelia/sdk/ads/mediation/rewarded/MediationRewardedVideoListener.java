package com.zalnelia.sdk.ads.mediation.rewarded;

import com.zalnelia.sdk.ads.core.rewarded.RewardItem;
import com.zalnelia.sdk.ads.mediation.MediationAdListener;

/**
 * Listener that can be used by Mediation Rewarded Video Ad
 */
public interface MediationRewardedVideoListener extends MediationAdListener<MediationRewardedVideoAd> {

    /**
     * Called when the video playback has started.
     */
    void onVideoStart();

    /**
     * Called when the video playback was completed.
     */
    void onVideoCompleted();

    /**
     * Called when the user should receive a reward from interaction with the Ad.
     *
     * @param reward rewardItem {@link RewardItem}
     */
    void onUserRewardEarned(RewardItem reward);
}
