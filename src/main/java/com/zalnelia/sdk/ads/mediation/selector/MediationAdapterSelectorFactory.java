/*
 * Builds a MediationAdapterSelector for an ad unit id from the SDK config. When the config has an
 * ad config for that id, its ad sources are used. Otherwise a warning is logged and the selector
 * gets a one-entry list that pairs the ad unit id with the config's default network id.
 */
package com.zalnelia.sdk.ads.mediation.selector;

import com.zalnelia.sdk.ads.config.models.AdNetwork;
import com.zalnelia.sdk.ads.config.models.AdSource;
import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.config.models.BaseAdConfig;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediationAdapterSelectorFactory {

    public LoggingUtilAds loggingUtilAds;

    public MediationAdapterSelectorFactory(LoggingUtilAds loggingUtilAds) {
        this.loggingUtilAds = loggingUtilAds;
    }

    /**
     * Assumes zalneliaSDKConfig and its default network are non-null; a missing default network
     * throws on getId.
     */
    public MediationAdapterSelector createWithAdUnitId(String adUnitId, ZalneliaSDKConfig zalneliaSDKConfig) {
        BaseAdConfig adConfig = zalneliaSDKConfig.getAdConfigByAdUnitId(adUnitId);

        if (adConfig == null) {
            loggingUtilAds.warning("No zalneliaAdsConfigs found for " + adUnitId + " ad unit id, Selecting default one");
            AdNetwork defaultNetwork = zalneliaSDKConfig.getDefaultNetwork();
            AdSource defaultAdSource = new AdSource(adUnitId, defaultNetwork.getId());
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to give the
            // selector a normal growable list.
            List<AdSource> adSources = new ArrayList<>(Arrays.asList(defaultAdSource));

            return new MediationAdapterSelector(adSources);
        } else {
            // The selector receives whatever getAdSources returns; a null or empty list makes
            // every getNextMediationAdapter call return null.
            return new MediationAdapterSelector(adConfig.getAdSources());
        }
    }
}
