package com.zalnelia.sdk.ads.mediation.rewarded;

import android.content.Context;

/**
 * Interface used for the mediation ads
 */
public interface MediationRewardedVideoAd {

    /**
     * Cleans up any resources required for the mediation rewarded video ad for which this method was called
     */
    void destroy();

    /**
     * Shows the mediation rewarded video ad
     *
     * @param context interface to global Context information about an application environment
     */
    void show(Context context);

}
