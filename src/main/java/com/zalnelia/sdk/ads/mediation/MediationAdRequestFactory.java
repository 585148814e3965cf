package com.zalnelia.sdk.ads.mediation;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.config.models.BaseAdConfig;

public abstract class MediationAdRequestFactory {

    /**
     * Get mapped ad unit Id of ad source
     * @param networkId The network Id of ad source
     * @param adUnitId The ad unit id used to look up the ad config
     * @param sdkConfig The config from Mediation settings
     * @return The mapped ad unit id of the ad source.
     */
    public String getMappedAdUnitId(int networkId, String adUnitId, ZalneliaSDKConfig sdkConfig) {
        // The config lookup decides whether the unit id is translated to the ad source's own id.
        BaseAdConfig adConfig = sdkConfig.getAdConfigByAdUnitId(adUnitId);
        if (adConfig != null) {
            // With a config found, whatever the config maps for this network replaces the caller's
            // id.
            adUnitId = adConfig.getAdSourceAdUnitIdByNetworkId(networkId);
        } else if (!sdkConfig.isPrimaryNetwork(networkId)) {
            //We don't want pass empty mapped adunitid to primary network Id
            adUnitId = "";
        }
        // Example: no config and a primary network returns the caller's id unchanged; no config
        // and a non-primary network returns "".
        return adUnitId;
    }
}
