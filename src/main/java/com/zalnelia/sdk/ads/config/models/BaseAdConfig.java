/*
 * Shared shape of a per-format ad config, an outer ad unit id with its priority list and the
 * network-specific sources behind it, with subclasses supplying only the format.
 */
package com.zalnelia.sdk.ads.config.models;

import com.zalnelia.sdk.ads.core.request.AdFormat;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class BaseAdConfig {

    /**
     * Filled from the JSON key "azAdUnitId" rather than the field name.
     */
    @SerializedName("azAdUnitId")
    public String adUnitId;
    public List<Integer> priority;

    public List<AdSource> adSources;

    public abstract AdFormat getAdFormat();

    /**
     * Returns the ad unit id of the first source whose network id matches, or "" when none does,
     * and needs adSources to be non-null.
     */
    public String getAdSourceAdUnitIdByNetworkId(int networkId) {
        for (AdSource source : adSources) {
            if (source.getNetworkId() == networkId) {
                return source.getAdUnitId();
            }
        }
        return "";
    }

    public List<AdSource> getAdSources() {
        return adSources;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public List<Integer> getPriorityList() {
        return priority;
    }
}
