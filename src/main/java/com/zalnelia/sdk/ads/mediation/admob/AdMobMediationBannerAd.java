/*
 * Adapts one SDK banner request to an AdMob AdView. requestBannerAd checks the context, size and
 * ad unit id, and reports any failure to the listener at once. Otherwise it builds the view
 * through the factory, sizes it, registers this object as its AdListener and starts the load.
 * AdMob's later callbacks arrive on the overridden AdListener methods and are forwarded to the SDK
 * listener. destroy drops the listener, so later callbacks are ignored, and turns any further
 * request into a no-op.
 */
package com.zalnelia.sdk.ads.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAd;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdListener;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdRequest;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * AdMobMediationBannerAd class handles the Banner Requests made by admob mediation
 */

public class AdMobMediationBannerAd extends AdListener implements MediationBannerAd  {
    static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.mediation.admob.AdMobMediationBannerAd";
    private MediationBannerAdListener mediationBannerAdListener;
    private AdView adView;
    /**
     * Set only by destroy; once true, requestBannerAd returns without reporting anything.
     */
    private boolean isDestroyed = false;
    private AdMobMediationFactory adMobMediationFactory;

    public AdMobMediationBannerAd(MediationBannerAdListener mediationBannerAdListener, AdMobMediationFactory adMobMediationFactory) {
        this.mediationBannerAdListener = mediationBannerAdListener;
        this.adMobMediationFactory = adMobMediationFactory;
    }

    public void requestBannerAd(Context context, MediationBannerAdRequest mediationBannerAdRequest) {
        if(isDestroyed) {
            return;
        }

        // An Activity is required because the size mapping casts the context to Activity to
        // measure the screen for the adaptive fallback size.
        if (!(context instanceof Activity)) {
            this.mediationBannerAdListener.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.NonActivityContext, ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT), this);
            return;
        }

        // Checks run in the order context, size, ad unit id, so only the first failing one is
        // reported and no AdView is created.
        if (mediationBannerAdRequest.getAdSize() == null) {
            this.mediationBannerAdListener.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.NullAdSize, "Failed to request banner with unsupported size: null", ERROR_CONTEXT), this);
            return;
        }

        if (mediationBannerAdRequest.getAdUnitId() == null) {
            this.mediationBannerAdListener.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.NullPlacementId, "Failed to request banner with invalid adUnitId: null", ERROR_CONTEXT), this);
            return;
        }

        adView = this.adMobMediationFactory.createAdView(context);
        AdSize adSize = AdMobMediationAdapterUtils.adMobAdSizeFromBannerAdSize((Activity) context, mediationBannerAdRequest.getAdSize());
        adView.setAdSize(adSize);
        // Registering this object before loadAd ensures the load result reaches onAdLoaded or
        // onAdFailedToLoad.
        adView.setAdListener(this);
        
        // With the test flag set, the request's own ad unit id is ignored, though it still had to
        // be non-null to get this far.
        if(mediationBannerAdRequest.isTestAd()) {
            adView.setAdUnitId(AdMobMediationAdapterUtils.BANNER_TEST_AD_UNIT_ID);
        }else{
            adView.setAdUnitId(mediationBannerAdRequest.getAdUnitId());
        }

        AdRequest adRequest = this.adMobMediationFactory.createAdMobAdRequest();
        adView.loadAd(adRequest);
    }

    @Override
    public void onAdLoaded() {
        if(mediationBannerAdListener != null) {
            mediationBannerAdListener.onAdLoaded(this);
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        if(mediationBannerAdListener != null) {
            // Every AdMob load failure becomes NotLoaded; only AdMob's message is kept.
            mediationBannerAdListener.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.NotLoaded, loadAdError.getMessage(), ERROR_CONTEXT), this);
        }
    }

    /**
     * An opened banner is reported as the user leaving the application; clicks themselves are not
     * forwarded.
     */
    @Override
    public void onAdOpened() {
        if(mediationBannerAdListener != null) {
            mediationBannerAdListener.onAdLeftApplication();
        }
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdClosed() {
        if(mediationBannerAdListener != null) {
            mediationBannerAdListener.onAdClosed();
        }
    }

    /**
     * AdMob's impression callback is what the SDK listener sees as the ad being displayed.
     */
    @Override
    public void onAdImpression() {
        if(mediationBannerAdListener != null) {
            mediationBannerAdListener.onAdDisplayed();
        }

    }

    /**
     * Null until a request passes validation; after destroy it still returns the destroyed view.
     */
    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void destroy() {
        isDestroyed = true;
        this.mediationBannerAdListener = null;
        if(adView != null) {
            adView.destroy();
        }
    }
}
