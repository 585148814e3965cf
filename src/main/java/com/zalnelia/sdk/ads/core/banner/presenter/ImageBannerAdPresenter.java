package com.zalnelia.sdk.ads.core.banner.presenter;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.ui.AdView.ImageAdView;
import com.zalnelia.sdk.ads.utils.externalappintent.ExternalAppIntentHandler;

/**
 * This class is responsible for the  logic and state for the image banner ad creative.
 */
public class ImageBannerAdPresenter extends BaseBannerAdPresenter {

    /**
     * see {@link BaseBannerAdPresenter}
     */
    public ImageBannerAdPresenter(AdData adData, ExternalAppIntentHandler externalAppIntentHandler, ImageAdView adView) {
        super(adData, adView, externalAppIntentHandler);
    }

    /**
     * from the interface {@link BannerAdsPresenter}
     */
    @Override
    public void load() {
        // For image creatives the adm value is handed to the view as it stands.
        adView.loadAd(adData.getAdm());
    }
}
