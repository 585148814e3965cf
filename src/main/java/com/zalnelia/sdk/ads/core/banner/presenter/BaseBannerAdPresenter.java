package com.zalnelia.sdk.ads.core.banner.presenter;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.tracking.ZalneliaAdsTracker;
import com.zalnelia.sdk.ads.core.ui.AdView.AdView;
import com.zalnelia.sdk.ads.core.ui.AdView.AdViewListener;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.externalappintent.ExternalAppIntentHandler;

/**
 * This class is the base implementation of a {@link BannerAdsPresenter}.
 * It contains all the required logic which is shared by the different banner creative types (image/html).
 */
public abstract class BaseBannerAdPresenter implements AdViewListener, BannerAdsPresenter {

    public BannerAdsPresenterListener bannerAdsPresenterListener;
    public AdView adView;
    public ExternalAppIntentHandler externalAppIntentHandler;
    public AdData adData;
    public ZalneliaAdsTracker zalneliaAdsTracker;
    public boolean burlTracked;

    /**
     * Constructor
     *
     * @param adData                 retrieve from our servers
     * @param adView                 the view for rendering the ad to
     * @param externalAppIntentHandler the handler which is responsible for opening urls in a browser.
     */
    public BaseBannerAdPresenter(AdData adData, AdView adView,
                                 ExternalAppIntentHandler externalAppIntentHandler) {
        this.adData = adData;
        this.adView = adView;
        // The view reports back to this presenter from construction on, so load, click and error
        // events reach it before setListener is called. Those events are dropped while no listener
        // is set.
        this.adView.setAdViewListener(this);
        this.externalAppIntentHandler = externalAppIntentHandler;
    }

    /**
     * From the interface {@link BannerAdsPresenter}
     */
    @Override
    public void setListener(BannerAdsPresenterListener listener) {
        this.bannerAdsPresenterListener = listener;
    }

    /**
     * From the interface {@link BannerAdsPresenter}
     */
    @Override
    public void destroy() {
        // Nulling the listener first means callbacks raised while the view is torn down are not
        // forwarded.
        bannerAdsPresenterListener = null;
        adView.destroy();
        adView = null;
        externalAppIntentHandler = null;
        adData = null;
    }

    /**
     * Callback for when the AdView is laid out on screen
     * see {@link AdViewListener#onAdViewLaidOut()}
     */
    @Override
    public void onAdViewLaidOut() {
        if (bannerAdsPresenterListener != null) {
            bannerAdsPresenterListener.onAdViewLaidOut(this);
        }
    }

    /**
     * Callback for when the AdView is clicked
     *
     * @param url
     * see {@link AdViewListener#onAdViewClicked(String)}
     */
    @Override
    public void onAdViewClicked(String url) {
        // Clicks are reported to the listener even when no handler is left to open the URL.
        if (bannerAdsPresenterListener != null) {
            bannerAdsPresenterListener.onAdClicked(this);
        }
        if (externalAppIntentHandler != null) {
            String clickUrl;
            // A null URL from the view falls back to the ad's click URL. For example, an image
            // click with no URL opens adData.getClickUrl().
            if (url == null) {
                clickUrl = adData.getClickUrl();
            } else {
                clickUrl = url;
            }
            // Fails with a NullPointerException if a click arrives after destroy, because adView
            // and adData are then null.
            externalAppIntentHandler.openUrl(adView.getContext(), clickUrl);
        }
    }

    /**
     * Callback for when the AdView failed to load the creative
     *
     * @param error
     * see {@link AdViewListener#onAdViewLoadError(ZalneliaAdsError)}
     */
    @Override
    public void onAdViewLoadError(ZalneliaAdsError error) {
        if (bannerAdsPresenterListener != null) {
            bannerAdsPresenterListener.onAdError(this, error);
        }
    }

    /**
     * Callback for when the AdView succesfully loaded the creative
     * see {@link AdViewListener#onAdViewLoadFinished()}
     */
    @Override
    public void onAdViewLoadFinished() {
        if (bannerAdsPresenterListener != null) {
            // Passes the rendered Android view, not the AdView wrapper, so the caller can attach
            // it to the layout.
            bannerAdsPresenterListener.onAdLoaded(this, adView.getAdView());
        }
    }
}
