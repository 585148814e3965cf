/*
 * Loads and shows one AdMob interstitial for an SDK request. requestInterstitialAd validates the
 * context and ad unit id, stores the request and context, and starts a load with this object as
 * the load callback. If the load fails, it retries once with a staticPlacementId taken from the
 * request's mediation extras before reporting the failure. On success the ad is kept and given a
 * FullScreenContentCallback that forwards display, close, click and show-failure events. show
 * needs an Activity and does nothing until an ad is held.
 */
package com.zalnelia.sdk.ads.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAd;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdListener;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequest;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * AdMobMediationInterstitialAd class handles the Interstitial Requests made by admob mediation
 */

public class AdMobMediationInterstitialAd extends InterstitialAdLoadCallback implements MediationInterstitialAd {
    static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.mediation.admob.AdMobMediationInterstitialAd";
    private MediationInterstitialAdListener mediationInterstitialAdListener;
    private InterstitialAd interstitialAd;
    /**
     * Stored only after validation passes; loadInterstitialAd loads nothing while it is null,
     * which covers both a rejected request and a destroyed instance.
     */
    private Context context;
    private MediationInterstitialAdRequest mediationInterstitialAdRequest;
    /**
     * Ensures the static placement fallback is tried at most once per instance.
     */
    private boolean isStaticTried;
    private AdMobMediationFactory adMobMediationFactory;

    public AdMobMediationInterstitialAd(MediationInterstitialAdListener mediationInterstitialAdListener, AdMobMediationFactory adMobMediationFactory) {
        this.mediationInterstitialAdListener = mediationInterstitialAdListener;
        this.adMobMediationFactory = adMobMediationFactory;
    }

    public void requestInterstitialAd(Context context, MediationInterstitialAdRequest mediationInterstitialAdRequest) {
        // Validation failures return before the request and context are stored, so nothing is
        // loaded and no retry can follow.
        if (!(context instanceof Activity)) {
            sendLoadError(new ZalneliaAdsError(ErrorCodes.NonActivityContext, ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }
        if (mediationInterstitialAdRequest.getAdUnitId() == null) {
            sendLoadError(new ZalneliaAdsError(ErrorCodes.NullPlacementId, "Failed to request interstitial with invalid adUnitId: null", ERROR_CONTEXT));
            return;
        }

        this.mediationInterstitialAdRequest = mediationInterstitialAdRequest;
        this.context = context;


        //request with adUnitId
        loadInterstitialAd(mediationInterstitialAdRequest.getAdUnitId());
    }

    @Override
    public void show(Context context) {
        if (!(context instanceof Activity)) {
            mediationInterstitialAdListener.onAdFailedToDisplay(new ZalneliaAdsError(ErrorCodes.NonActivityContext, ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        // No ad is held before a successful load or after dismissal, and in that case show returns
        // without notifying the listener.
        if (interstitialAd != null) {
            interstitialAd.show((Activity) context);
        }
    }

    @Override
    public void destroy() {
        // Clearing context makes any later load attempt, including a pending retry, a no-op, and
        // the null listener silences the remaining callbacks.
        mediationInterstitialAdListener = null;
        interstitialAd = null;
        context = null;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
        if(mediationInterstitialAdListener != null) {
            mediationInterstitialAdListener.onAdLoaded(this);
        }

        // The callback is attached after the listener has been told the ad loaded.
        this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                if(mediationInterstitialAdListener != null) {
                    mediationInterstitialAdListener.onAdFailedToDisplay(adMobMediationFactory.convertFullScreenContentCallbackToZalneliaAdsError(adError.getCode(), adError.getMessage(), ERROR_CONTEXT));
                }
            }

            @Override
            public void onAdImpression() {
                if(mediationInterstitialAdListener != null) {
                    mediationInterstitialAdListener.onAdDisplayed();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if(mediationInterstitialAdListener != null) {
                    mediationInterstitialAdListener.onAdClosed();
                }
                // Dropping the dismissed ad makes a second show call do nothing; a new request is
                // needed to show again.
                AdMobMediationInterstitialAd.this.interstitialAd = null;
            }

            // Unlike the banner, here a click, not an open, is what the listener sees as leaving
            // the application.
            @Override
            public void onAdClicked() {
                if(mediationInterstitialAdListener != null) {
                    mediationInterstitialAdListener.onAdLeftApplication();
                }
            }
        });
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Example: unit A fails with staticPlacementId S in the extras, so S is loaded; if S also
        // fails, the listener gets NotLoaded with S's message. With no extras or no such key, the
        // first failure is reported directly.
        Bundle mediationExtras = mediationInterstitialAdRequest.getMediationExtras();
        String staticPlacementId = mediationExtras == null ? null : mediationExtras.getString("staticPlacementId");
        // Retry once with the static placement before reporting the failure
        if (staticPlacementId != null && !isStaticTried) {
            isStaticTried = true;
            loadInterstitialAd(staticPlacementId);
        } else {
            sendLoadError(new ZalneliaAdsError(ErrorCodes.NotLoaded, loadAdError.getMessage(), ERROR_CONTEXT));
        }
    }

    private void loadInterstitialAd(String adUnitId) {
        if (context != null) {

            AdRequest request = this.adMobMediationFactory.createAdMobAdRequest();
            // The test flag overrides both the original ad unit id and the static fallback, so a
            // retry in test mode reloads the same test unit.
            if(mediationInterstitialAdRequest.isTestAd()) {
                InterstitialAd.load(context, AdMobMediationAdapterUtils.INTERSTITIAL_TEST_AD_UNIT_ID, request, this);
            }else{
                InterstitialAd.load(context, adUnitId, request, this);
            }
        }
    }

    private void sendLoadError(ZalneliaAdsError zalneliaAdsError) {
        if(mediationInterstitialAdListener != null) {
            mediationInterstitialAdListener.onAdFailedToLoad(zalneliaAdsError, this);
        }
    }

    public MediationInterstitialAdListener getMediationInterstitialAdListener() {
        return mediationInterstitialAdListener;
    }

    public MediationInterstitialAdRequest getMediationInterstitialAdRequest() {
        return mediationInterstitialAdRequest;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Package-private access to the held ad, which is null before a load succeeds, after dismissal
     * and after destroy.
     */
    InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
}
