package com.zalnelia.sdk.ads.mediation.banner;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.core.banner.BannerAdSize;
import com.zalnelia.sdk.ads.mediation.MediationAdRequestFactory;

/**
 * Class that will create banner ad requests
 */
public class MediationBannerAdRequestFactory extends MediationAdRequestFactory {

    /**
     * Creates mediation banner ad request
     *
     * @param mediationId mediation network id
     * @param adSize desired banner ad size
     * @param adUnitId mediation unit id
     * @param isTestAd if the test mode is on or off
     * @param config {@link ZalneliaSDKConfig}
     *
     * @return MediationRequest
     */
    public MediationBannerAdRequest createRequest(int mediationId, BannerAdSize adSize, String adUnitId, boolean isTestAd, ZalneliaSDKConfig config) {
        // The given adUnitId is translated for the chosen mediation network using the config, so
        // the request carries the network's own id.
        final String mappedId = getMappedAdUnitId(mediationId, adUnitId, config);

        // Extras are always null here; adapters reading them must handle null.
        return new MediationBannerAdRequest(
                adSize,
                mappedId,
                null, // For now, it's empty
                isTestAd
        );
    }
}
