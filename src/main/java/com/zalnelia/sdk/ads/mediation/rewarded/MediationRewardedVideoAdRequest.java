package com.zalnelia.sdk.ads.mediation.rewarded;

import android.os.Bundle;

import com.zalnelia.sdk.ads.core.request.AdFormat;
import com.zalnelia.sdk.ads.mediation.MediationAdRequest;

/**
 * Request for a rewarded video ad; adds the reward amount to the shared request fields.
 */
public class MediationRewardedVideoAdRequest extends MediationAdRequest {

    /**
     * Falls back to 0 when the factory finds no rewarded config for the unit.
     */
    public int rewardedValue;

    /**
     * {@link MediationAdRequest#MediationAdRequest(String, Bundle, boolean)}
     *
     * @param adUnitId mediation unit id
     * @param extras mediation extras
     * @param isTest true if test mode is on, otherwise false
     * @param rewardedValue how many coins user gets
     */
    public MediationRewardedVideoAdRequest(String adUnitId, Bundle extras, boolean isTest, int rewardedValue) {
        // The base class holds the unit id, extras and test flag shared by all formats.
        super(adUnitId, extras, isTest);
        this.rewardedValue = rewardedValue;
    }

    /**
     * Rewarded video AdFormat
     *
     * @return AdFormat rewarded video format type {@link AdFormat}
     */
    @Override
    public AdFormat getAdFormat() {
        return AdFormat.REWARDED_VIDEO;
    }

    public int getRewardedValue() {
        return this.rewardedValue;
    }

}
