/*
 * Adapter that connects the SDK's own ad loading to mediation. Initialization does no work and
 * answers at once with a single ready status. Each load call builds a new ad object, wires it to
 * shared services taken from SDKDependencyProvider, and starts its request. The adapter keeps no
 * reference to the objects it builds, so each ad reports back only through the listener passed in.
 */
package com.zalnelia.sdk.ads.mediation.adapter;

import android.content.Context;

import com.zalnelia.sdk.ads.channel.ZalneliaAdEventChannel;
import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;
import com.zalnelia.sdk.ads.mediation.MediationInitializationCompletedCallback;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdListener;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdRequest;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdListener;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoListener;
import com.zalnelia.sdk.ads.providers.AdProvider;

import java.util.ArrayList;
import java.util.Arrays;

public class ZalneliaMediationAdapter implements MediationAdapter {

    @Override
    public void initialize(Context context, MediationInitializationCompletedCallback completionCallback) {
        // The second status argument is an empty string, and the state is READY because nothing in
        // this method can fail.
        AdNetworkStatus adNetworkStatus = new AdNetworkStatus(AdProvider.IMPROVE_DIGITAL.toString(), "", AdNetworkStatus.State.READY);
        // The callback runs synchronously, before initialize returns. The list is copied into an
        // ArrayList instead of being passed as the fixed-size Arrays.asList view.
        completionCallback.onInitializationCompleted(new ArrayList<AdNetworkStatus>(Arrays.asList(adNetworkStatus)));
    }

    @Override
    public void loadBannerAd(Context context, MediationBannerAdRequest mediationBannerAdRequest, MediationBannerAdListener listener) {
        // Only banners receive the presenter and view factories, visibility tracking and the
        // resender for failed tracking sends. The full-screen formats below are built without
        // them.
        ZalneliaMediationBannerAd mediationBannerAd = new ZalneliaMediationBannerAd(
                listener,
                SDKDependencyProvider.getBannerAdPresenterFactory(),
                SDKDependencyProvider.getZalneliaAdsApiClient(),
                SDKDependencyProvider.getZalneliaAdsRxSchedulers(),
                SDKDependencyProvider.getBannerAdViewFactory(),
                SDKDependencyProvider.getZalneliaAdsTracker(),
                SDKDependencyProvider.getLoggingUtilAds(),
                SDKDependencyProvider.getAdVisibilityTrackerFactory(),
                SDKDependencyProvider.getTrackingRequestResender()
        );
        // Validation errors are reported through listener during this call. Network results arrive
        // later on the main thread.
        mediationBannerAd.requestBannerAd(context, mediationBannerAdRequest);
    }

    @Override
    public void loadInterstitialAd(Context context, MediationInterstitialAdRequest mediationInterstitialAdRequest, MediationInterstitialAdListener listener) {
        // Interstitial and rewarded ads share the event-channel container from the provider, but
        // each ad instance is given a newly created event channel of its own.
        ZalneliaMediationInterstitialAd mediationInterstitialAd = new ZalneliaMediationInterstitialAd(
                listener,
                SDKDependencyProvider.getZalneliaAdsApiClient(),
                SDKDependencyProvider.getZalneliaAdsRxSchedulers(),
                SDKDependencyProvider.getZalneliaAdEventChannelContainer(),
                new ZalneliaAdEventChannel(),
                SDKDependencyProvider.getAdDataCache(),
                SDKDependencyProvider.getZalneliaAdsTracker(),
                SDKDependencyProvider.getLoggingUtilAds(),
                SDKDependencyProvider.getZalneliaUUID()
        );
        mediationInterstitialAd.requestInterstitialAd(context, mediationInterstitialAdRequest);
    }

    @Override
    public void loadRewardedVideoAd(Context context, MediationRewardedVideoAdRequest mediationRewardedVideoAdRequest, MediationRewardedVideoListener listener) {
        // Unlike the interstitial, the rewarded ad is built without the tracker or the logger.
        ZalneliaMediationRewardedVideoAd mediationRewardedVideoAd = new ZalneliaMediationRewardedVideoAd(
                listener,
                SDKDependencyProvider.getZalneliaAdsApiClient(),
                SDKDependencyProvider.getZalneliaAdsRxSchedulers(),
                SDKDependencyProvider.getZalneliaAdEventChannelContainer(),
                new ZalneliaAdEventChannel(),
                SDKDependencyProvider.getAdDataCache(),
                SDKDependencyProvider.getZalneliaUUID()
        );
        mediationRewardedVideoAd.requestRewardedVideo(context, mediationRewardedVideoAdRequest);
    }
}
