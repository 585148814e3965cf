package com.zalnelia.sdk.ads.mediation.interstitial;

import com.zalnelia.sdk.ads.config.models.AdSource;
import com.zalnelia.sdk.ads.mediation.MediationAdRequestFactory;

/**
 * Class that will create InterstitialAdRequest to make interstitial ads
 */
public class MediationInterstitialAdRequestFactory extends MediationAdRequestFactory {

    /**
     * Creates mediation interstitial ad request
     *
     * @param adSource source providing the ad unit id and ad type
     * @param isTest if mediation test ad is on
     *
     * @return MediationRequest
     */
    public MediationInterstitialAdRequest createRequest(AdSource adSource, boolean isTest) {
        // Unlike the banner and rewarded factories, the id is taken from the ad source as is,
        // without mapping by mediation network.
        final String mappedId = adSource.getAdUnitId();

        MediationInterstitialAdRequest request;

        // Both branches differ only in the test flag; extras are null in each.
        if(isTest) {
            request = new MediationInterstitialAdRequest(
                    mappedId,
                    null, // For now, it's empty
                    true
            );
        } else {
            request = new MediationInterstitialAdRequest(
                    mappedId,
                    null, // For now, it's empty
                    false
            );
        }

        // The ad source's type replaces the MULTI default; a null from the source is stored as
        // null.
        request.setAdType(adSource.getAdType());
        return request;
    }
}
