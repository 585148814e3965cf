/*
 * Interstitial variant of the ad config, differing from BaseAdConfig only in reporting the
 * INTERSTITIAL format.
 */
package com.zalnelia.sdk.ads.config.models;

import com.zalnelia.sdk.ads.core.request.AdFormat;

public class InterstitialAdConfig extends BaseAdConfig {
    @Override
    public AdFormat getAdFormat() {
        return AdFormat.INTERSTITIAL;
    }
}
