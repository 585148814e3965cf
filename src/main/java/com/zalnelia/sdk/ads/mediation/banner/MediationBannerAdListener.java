package com.zalnelia.sdk.ads.mediation.banner;

import com.zalnelia.sdk.ads.mediation.MediationAdListener;

/**
 * Listener that can be used by Mediation Banner Ad
 */
public interface MediationBannerAdListener extends MediationAdListener<MediationBannerAd> {
}
