/*
 * Pairs an ad unit id with the numeric id of the network that serves it, plus an ad type. Two
 * sources are equal when all three values match, so they can be used as keys or found in
 * collections.
 */
package com.zalnelia.sdk.ads.config.models;

import com.zalnelia.sdk.ads.core.request.AdType;

public class AdSource {

    public String adUnitId;
    public int networkId;
    /**
     * Starts as MULTI and stays so for any instance built by either constructor unless the field
     * is assigned afterwards.
     */
    public AdType adType = AdType.MULTI;

    public AdSource() {
    }

    /**
     * Leaves adType at its MULTI default.
     */
    public AdSource(String adUnitId, int networkId) {
        this.adUnitId = adUnitId;
        this.networkId = networkId;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getNetworkId() {
        return networkId;
    }

    /**
     * adUnitId must be non-null on this instance, since its equals method is called directly,
     * while a null adUnitId on the other instance just yields false.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdSource)) {
            return false;
        }
        AdSource otherAdSource = (AdSource) obj;
        return adUnitId.equals(otherAdSource.adUnitId) &&
                networkId == otherAdSource.networkId &&
                adType == otherAdSource.adType;
    }

    /**
     * Summing the three field hashes keeps equal sources at equal hashes, e.g. adUnitId hash 10,
     * networkId 2 and adType hash 5 give 217 + 10 + 2 + 5 = 234, and this also needs adUnitId to
     * be non-null.
     */
    @Override
    public int hashCode() {
        // Start with a non-zero constant.
        int result = 217;
        result += adUnitId.hashCode();
        result += networkId;
        result += adType.hashCode();
        return result;
    }
}
