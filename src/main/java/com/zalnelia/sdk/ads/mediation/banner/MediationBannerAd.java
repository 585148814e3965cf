package com.zalnelia.sdk.ads.mediation.banner;

import android.view.View;

/**
 * Interface used for the mediation ads
 */
public interface MediationBannerAd {

    /**
     * Cleans up any resources required for the mediation banner ad for which this method was called
     */
    void destroy();

    /**
     * Gets the view to be displayed on the screen
     *
     * @return view banner ad view
     */
    View getView();
}
