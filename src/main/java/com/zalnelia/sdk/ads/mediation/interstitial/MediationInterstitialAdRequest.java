package com.zalnelia.sdk.ads.mediation.interstitial;

import android.os.Bundle;

import com.zalnelia.sdk.ads.core.request.AdFormat;
import com.zalnelia.sdk.ads.core.request.AdType;
import com.zalnelia.sdk.ads.mediation.MediationAdRequest;

/**
 * Class used to create a mediation interstitial ad
 */
public class MediationInterstitialAdRequest extends MediationAdRequest {

    /**
     * Defaults to MULTI until setAdType is called; the factory always overwrites it from the ad
     * source.
     */
    public AdType adType = AdType.MULTI;

    /**
     * {@link MediationAdRequest#MediationAdRequest(String, Bundle, boolean)}
     *
     * @param adUnitId mediation unit id
     * @param extras mediation extras
     * @param isTest true if test mode is on, otherwise false
     */
    public MediationInterstitialAdRequest(String adUnitId, Bundle extras, boolean isTest) {
        // Only the shared base fields are set; the ad type keeps its default.
        super(adUnitId, extras, isTest);
    }

    /**
     * Interstitial AdFormat
     *
     * @return AdFormat interstitial format type {@link AdFormat}
     */
    @Override
    public AdFormat getAdFormat() {
        return AdFormat.INTERSTITIAL;
    }

    /**
     * @return AdType interstitial format type {@link AdType}
     */
    public AdType getAdType() {
        return this.adType;
    }

    /**
     * Public setter, so the type may also be changed after the request is built.
     */
    public void setAdType(AdType adType) {
        this.adType = adType;
    }

}
