/*
 * Callbacks a mediated ad uses to report its lifecycle: loading or failing to load, both carrying
 * the ad, then display, display failure, leaving the app and closing.
 */
package com.zalnelia.sdk.ads.mediation;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

public interface MediationAdListener<MediationAd> {

    public void onAdLoaded(MediationAd mediationAd);

    public void onAdFailedToLoad(ZalneliaAdsError error, MediationAd mediationAd);

    public void onAdDisplayed();

    public void onAdFailedToDisplay(ZalneliaAdsError error);

    public void onAdLeftApplication();

    public void onAdClosed();
}
