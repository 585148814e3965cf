/*
 * Holds the networks, banner refresh rate and per-unit ad configs, and resolves them by ad unit id
 * or network id. IMPROVE_DIGITAL is the provider both getDefaultNetwork and isPrimaryNetwork look
 * for.
 */
package com.zalnelia.sdk.ads.config.models;

import com.zalnelia.sdk.ads.providers.AdProvider;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Root of the SDK config parsed by Gson; adConfigs is read from the "zalneliaAdsConfigs" key.
 */
public class ZalneliaSDKConfig {

    public List<AdNetwork> adNetworks;
    public int bannerRefreshRate;
    @SerializedName("zalneliaAdsConfigs")
    public List<BaseAdConfig> adConfigs;

    /**
     * Linear scan returning the first config whose ad unit id equals the argument, or null when
     * adConfigs is null or nothing matches, and each scanned config must have a non-null ad unit
     * id.
     */
    public BaseAdConfig getAdConfigByAdUnitId(String adunitId) {
        if (adConfigs != null) {
            for (BaseAdConfig adConfig : adConfigs) {
                if (adConfig.getAdUnitId().equals(adunitId)) {
                    return adConfig;
                }
            }
        }
        return null;
    }

    public List<BaseAdConfig> getAdConfigs() {
        return adConfigs;
    }

    /**
     * Unlike getAdConfigByAdUnitId, this does not check for a null list, so adNetworks must be set
     * before calling it, and null means no network has that id.
     */
    public AdNetwork getAdNetworkById(int id) {
        for (AdNetwork adNetwork : adNetworks) {
            if (adNetwork.getId() == id) {
                return adNetwork;
            }
        }
        return null;
    }

    public List<AdNetwork> getAdNetworks() {
        return adNetworks;
    }

    public int getBannerRefreshRate() {
        return bannerRefreshRate;
    }

    /**
     * Picks the first network whose provider is IMPROVE_DIGITAL, or null if none is, and also
     * needs adNetworks to be non-null.
     */
    public AdNetwork getDefaultNetwork() {
        for (AdNetwork network : adNetworks) {
            if (network.getName() == AdProvider.IMPROVE_DIGITAL) {
                return network;
            }
        }

        return null;
    }

    /**
     * True only when the same entry has both the given id and the IMPROVE_DIGITAL provider, e.g.
     * id 3 with another provider gives false even if some other entry is IMPROVE_DIGITAL.
     */
    public boolean isPrimaryNetwork(int networkId) {

        for (AdNetwork network : adNetworks) {
            if (network.getId() == networkId && network.getName() == AdProvider.IMPROVE_DIGITAL) {
                return true;
            }
        }

        return false;
    }

    public void setAdConfigs(List<BaseAdConfig> adConfigs) {
        this.adConfigs = adConfigs;
    }
}
