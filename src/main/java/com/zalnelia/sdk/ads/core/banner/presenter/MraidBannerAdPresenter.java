package com.zalnelia.sdk.ads.core.banner.presenter;

import com.zalnelia.sdk.ads.mraid.MraidAdListener;
import com.zalnelia.sdk.ads.mraid.MraidController;
import com.zalnelia.sdk.ads.mraid.MraidView;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * This class is responsible for the  logic and state for the Mraid banner ad creative.
 */
public class MraidBannerAdPresenter implements BannerAdsPresenter, MraidAdListener {

    public MraidController mraidController;
    public BannerAdsPresenterListener bannerAdsPresenterListener;

    /**
     * Constructor
     *
     * @param mraidController the custom controller which handles the logic for mraid ads.
     */
    public MraidBannerAdPresenter(MraidController mraidController) {
        this.mraidController = mraidController;
        // Registers as the controller's listener at construction. Load results are therefore
        // routed here even before setListener is called.
        this.mraidController.setMraidAdListener(this);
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
    public void load() {
        mraidController.loadAd();
    }

    /**
     * Callback for when the AdView succesfully loaded the creative
     * see {@link MraidAdListener#onMraidAdLoaded(MraidView)}
     */
    @Override
    public void onMraidAdLoaded(MraidView mraidView) {
        if (bannerAdsPresenterListener != null) {
            // Hands the listener the view returned by getAdView, as the base presenter does.
            bannerAdsPresenterListener.onAdLoaded(this, mraidView.getAdView());
        }
    }

    /**
     * Callback for when the AdView failed to load the creative
     * see {@link MraidAdListener#onMraidAdError(ZalneliaAdsError)}
     */
    @Override
    public void onMraidAdError(ZalneliaAdsError error) {
        if (bannerAdsPresenterListener != null) {
            bannerAdsPresenterListener.onAdError(this, error);
        }
    }

    /**
     * Callback for when the AdView is clicked
     * see {@link MraidAdListener#onMraidAdClicked()}
     */
    @Override
    public void onMraidAdClicked() {
        if (bannerAdsPresenterListener != null) {
            bannerAdsPresenterListener.onAdClicked(this);
        }
    }

    /**
     * From the interface {@link BannerAdsPresenter}
     */
    @Override
    public void destroy() {
        bannerAdsPresenterListener = null;
        // Calling destroy twice throws, because the controller is nulled on the first call.
        mraidController.destroy();
        mraidController = null;
    }
}
