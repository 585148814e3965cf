package com.zalnelia.sdk.ads.mediation.admob;

import android.content.Context;

import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;
import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;
import com.zalnelia.sdk.ads.mediation.MediationInitializationCompletedCallback;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdListener;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdRequest;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdListener;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * AdMobMediationAdapter handles mediation calls
 */

public class AdMobMediationAdapter implements MediationAdapter {

    /**
     * Initialize mediation related dependencies
     *
     * @param context Activity / Application context
     * @param callback Call MediationInitializationCompletedCallback to notify user
     */
    @Override
    public void initialize(Context context, MediationInitializationCompletedCallback callback){
        // The completion lambda runs once the Mobile Ads SDK reports per-adapter status; the
        // caller's callback is only invoked from inside it, never directly.
        MobileAds.initialize(context, initializationStatus -> {
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            List<AdNetworkStatus> states = new ArrayList<>();
            for (String adapter : statusMap.keySet()) {
                AdapterStatus status = statusMap.get(adapter);
                SDKDependencyProvider.getLoggingUtilAds().debug(String.format(
                        Locale.ENGLISH,
                        "Adapter name: %s, Description: %s, Latency: %d",
                        adapter,
                        status.getDescription(),
                        status.getLatency()
                ));

                // One AdNetworkStatus per entry in the adapter map, so an empty map yields an
                // empty list rather than a failure.
                states.add(new AdNetworkStatus(
                        adapter,
                        status.getDescription(),
                        mapStateToAdNetworkState(status.getInitializationState())
                        )
                );
            }

            // The factory is created here, so any load call made before this callback fires gets a
            // null factory from AdMobMediationDI.
            AdMobMediationDI.initialize();
            // Called after the factory exists, so listeners reacting to completion can safely
            // start loading ads.
            callback.onInitializationCompleted(states);
        });
    }

    /**
     * Load banners with respect to user specified MediationBannerAdRequests
     *
     * @param context Activity / Application context
     * @param request Information related to the request specified by the user
     * @param listener Banner ad listener to notify user about ad status
     */
    @Override
    public void loadBannerAd(Context context, MediationBannerAdRequest request, MediationBannerAdListener listener){
        // Runs before every load so a change to the COPPA setting applies to the next request
        // without reinitializing.
        updateRequestConfiguration();
        AdMobMediationBannerAd admobBannerAd = new AdMobMediationBannerAd(listener, AdMobMediationDI.getAdMobMediationFactory());
        admobBannerAd.requestBannerAd(context, request);
    }

    /**
     * Load interstitials with respect to user specified MediationInterstitialAdRequests
     *
     * @param context Activity / Application context
     * @param request Information related to the request specified by the user
     * @param listener Interstitial ad listener to notify user about ad status
     */
    @Override
    public void loadInterstitialAd(Context context, MediationInterstitialAdRequest request, MediationInterstitialAdListener listener){
        updateRequestConfiguration();
        AdMobMediationInterstitialAd admobInterstitialAd = new AdMobMediationInterstitialAd(listener, AdMobMediationDI.getAdMobMediationFactory());
        admobInterstitialAd.requestInterstitialAd(context, request);
    }

    /**
     * Load rewarded video with respect to user specified MediationRewardedVideoAdRequests
     *
     * @param context Activity / Application context
     * @param request Information related to the request specified by the user
     * @param listener Reward ad listener to notify user about ad status
     */
    @Override
    public void loadRewardedVideoAd(Context context, MediationRewardedVideoAdRequest request, MediationRewardedVideoListener listener){
        updateRequestConfiguration();
        AdMobMediationRewardedVideoAd rewardedVideoAd = new AdMobMediationRewardedVideoAd(listener, AdMobMediationDI.getAdMobMediationFactory());
        rewardedVideoAd.requestRewardedVideoAd(context, request);
    }

    /**
     * Any state other than READY, including values added by later SDK releases, is treated as
     * NOT_READY.
     */
    private AdNetworkStatus.State mapStateToAdNetworkState(AdapterStatus.State state){
        switch (state){
            case READY: {
                return AdNetworkStatus.State.READY;
            }
            case NOT_READY: {
                return AdNetworkStatus.State.NOT_READY;
            }
            default: {
                return AdNetworkStatus.State.NOT_READY;
            }
        }
    }

    /**
     * Starts from the current global configuration so other settings already applied to MobileAds
     * are kept; only the child-directed tag is overwritten.
     */
    private void updateRequestConfiguration(){
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        // The tag is always set explicitly to true or false, never left unspecified.
        if(InternalZalneliaAds.getInstance().getSettings().isCOPPACompliant()){
            builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        }else{
            builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
        }

        // This is process-wide, so it affects every AdMob request made afterwards, not only this
        // adapter's.
        MobileAds.setRequestConfiguration(builder.build());
    }
}
