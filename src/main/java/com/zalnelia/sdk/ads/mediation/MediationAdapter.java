/*
 * Contract each ad network adapter fulfils for mediation: initialize with a callback that receives
 * network statuses, then load banner, interstitial or rewarded video ads. Each load call takes a
 * context, a request specific to that format and a listener that receives the outcome.
 */
package com.zalnelia.sdk.ads.mediation;

import android.content.Context;

import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdListener;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdRequest;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdListener;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoListener;

public interface MediationAdapter {

    /**
     * Results come back through the callback rather than a return value, so an implementation may
     * complete either before or after this call returns.
     */
    void initialize(Context context, MediationInitializationCompletedCallback completion);

    void loadBannerAd(Context context, MediationBannerAdRequest mediationBannerAdRequest, MediationBannerAdListener listener);

    void loadInterstitialAd(Context context, MediationInterstitialAdRequest mediationInterstitialAdRequest, MediationInterstitialAdListener listener);

    void loadRewardedVideoAd(Context context, MediationRewardedVideoAdRequest mediationRewardedVideoAdRequest, MediationRewardedVideoListener listener);
}
