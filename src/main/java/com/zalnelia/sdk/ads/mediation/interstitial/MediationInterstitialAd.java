package com.zalnelia.sdk.ads.mediation.interstitial;

import android.content.Context;

/**
 * Interface used for the mediation ads
 */
public interface MediationInterstitialAd {

    /**
     * Constant key shared by interstitial implementations; its value is not used in this interface
     * itself.
     */
    String STATIC_PLACEMENT_ID = "staticPlacementId";

    /**
     * Cleans up any resources required for the mediation interstitial ad for which this method was called
     */
    void destroy();

    /**
     * Shows the mediation interstitial ad
     *
     * @param context interface to global Context information about an application environment
     */
    void show(Context context);
}
