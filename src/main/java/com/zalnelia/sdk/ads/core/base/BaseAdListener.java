package com.zalnelia.sdk.ads.core.base;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * Ad callbacks shared by the publisher listeners; each is empty, so a listener overrides only
 * what it needs.
 */
public abstract class BaseAdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(ZalneliaAdsError error) {
    }

    public void onAdDisplayed() {
    }

    public void onAdFailedToDisplay(ZalneliaAdsError error) {
    }

    /**
     * The interstitial releases its ad right after this, so a new load is needed before show.
     */
    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
