package com.zalnelia.sdk.ads.core.rewarded;

import com.zalnelia.sdk.ads.core.base.BaseAdListener;

/**
 * Listener for rewarded video ad events
 */
public abstract class RewardedVideoAdListener extends BaseAdListener {
    /**
     * Fired when user needs to be rewarded
     */
    public void onUserRewardEarned(RewardItem item) {
    }
}
