/*
 * Rewarded video variant of the ad config, which reports REWARDED_VIDEO and carries an extra
 * integer reward value.
 */
package com.zalnelia.sdk.ads.config.models;

import com.zalnelia.sdk.ads.core.request.AdFormat;

public class RewardedVideoAdConfig extends BaseAdConfig {

    public int rewardedValue;

    @Override
    public AdFormat getAdFormat() {
        return AdFormat.REWARDED_VIDEO;
    }

    public int getRewardedValue() {
        return rewardedValue;
    }
}
