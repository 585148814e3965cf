package com.zalnelia.sdk.ads.mediation.interstitial;

import com.zalnelia.sdk.ads.mediation.MediationAdListener;

/**
 * Listener that can be used by Mediation Interstitial Ad
 */
public interface MediationInterstitialAdListener extends MediationAdListener<MediationInterstitialAd> {
}
