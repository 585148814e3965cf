/*
 * Builds rewarded video mediation requests: the SDK ad unit id is mapped to the network's id
 * through the inherited getMappedAdUnitId, and the reward amount is read from the SDK config.
 * Extras are always null.
 */
package com.zalnelia.sdk.ads.mediation.rewarded;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.config.models.BaseAdConfig;
import com.zalnelia.sdk.ads.config.models.RewardedVideoAdConfig;
import com.zalnelia.sdk.ads.mediation.MediationAdRequestFactory;

public class MediationRewardedVideoAdRequestFactory extends MediationAdRequestFactory {

    /**
     * The lookup uses the unmapped Zalnelia unit id, not the network id.
     */
    private int getRewardedValue(String adUnitId, ZalneliaSDKConfig config) {
        BaseAdConfig baseConfig = config.getAdConfigByAdUnitId(adUnitId);
        if (baseConfig instanceof RewardedVideoAdConfig) {
            RewardedVideoAdConfig rewardedVideoAdConfig = (RewardedVideoAdConfig) baseConfig;
            return rewardedVideoAdConfig.getRewardedValue();
        }
        // Falls back to 0 when the config for this id is not a RewardedVideoAdConfig; a null
        // lookup result also fails instanceof and lands here.
        return 0;
    }

    public MediationRewardedVideoAdRequest createRequest(int mediationId, String adUnitId, boolean isTestAd, ZalneliaSDKConfig config) {
        final String mappedId = getMappedAdUnitId(mediationId, adUnitId, config);
        int rewardedValue = getRewardedValue(adUnitId, config);

        // The two branches differ only in the test flag, so the request's isTest always equals
        // isTestAd.
        if (isTestAd) {
            return new MediationRewardedVideoAdRequest(
                    mappedId,
                    null, // For now, it's empty
                    true,
                    rewardedValue
            );
        } else {
            return new MediationRewardedVideoAdRequest(
                    mappedId,
                    null, // For now, it's empty
                    false,
                    rewardedValue
            );
        }
    }
}
