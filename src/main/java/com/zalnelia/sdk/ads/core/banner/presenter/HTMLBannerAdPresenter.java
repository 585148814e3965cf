package com.zalnelia.sdk.ads.core.banner.presenter;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.base.web.AdHtmlProcessor;
import com.zalnelia.sdk.ads.core.ui.AdView.HTMLAdView;
import com.zalnelia.sdk.ads.utils.externalappintent.ExternalAppIntentHandler;

/**
 * This class is responsible for the  logic and state for the HTML banner ad creative.
 */
public class HTMLBannerAdPresenter extends BaseBannerAdPresenter implements BannerAdsPresenter {

    /**
     * see {@link BaseBannerAdPresenter}
     */
    public HTMLBannerAdPresenter(AdData adData, HTMLAdView adView,
                                 ExternalAppIntentHandler externalAppIntentHandler) {
        super(adData, adView, externalAppIntentHandler);
    }

    /**
     * from the interface {@link BannerAdsPresenter}
     */
    @Override
    public void load() {
        // The markup is run through AdHtmlProcessor before rendering. The image presenter passes
        // adm unchanged.
        String processedHtml = AdHtmlProcessor.processAdHtml(adData.getAdm());
        adView.loadAd(processedHtml);
    }
}
