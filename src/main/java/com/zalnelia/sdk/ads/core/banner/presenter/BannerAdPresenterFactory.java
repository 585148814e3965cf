/*
 * Builds the banner presenter that matches an ad's creative type. It first asks
 * BannerAdViewFactory for a view of the same type, then wraps that view in an image, plain HTML or
 * MRAID presenter, taking its collaborators from SDKDependencyProvider. Each cast below relies on
 * the view factory choosing the view class from the same type string and MRAID flag.
 */
package com.zalnelia.sdk.ads.core.banner.presenter;

import android.content.Context;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.ui.AdView.AdView;
import com.zalnelia.sdk.ads.core.ui.AdView.HTMLAdView;
import com.zalnelia.sdk.ads.core.ui.AdView.ImageAdView;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mraid.MraidController;
import com.zalnelia.sdk.ads.mraid.MraidView;
import com.zalnelia.sdk.ads.mraid.models.MRAIDPlacementType;

public class BannerAdPresenterFactory {

    public BannerAdPresenterFactory() {
    }

    public BannerAdsPresenter createBannerAdsPresenter(Context context,
                                                       AdData adData,
                                                       BannerAdViewFactory bannerAdViewFactory) {
        // The view is created before the switch. For an unknown type it is null and the method
        // returns null, so callers must check the result.
        AdView adView = bannerAdViewFactory.createBannerAdView(context, adData.getType(), adData.isMraidAd());
        switch (adData.getType()) {
            case "image":
                return new ImageBannerAdPresenter(adData, SDKDependencyProvider.getExternalAppIntentHandler(), (ImageAdView) adView);
            case "html":
                if (adData.isMraidAd()) {
                    // MRAID ads get an inline-placement controller that receives the view, and the
                    // presenter talks only to that controller.
                    MraidController mraidController = new MraidController((MraidView) adView, adData, SDKDependencyProvider.getExternalAppIntentHandler(),
                            MRAIDPlacementType.INLINE, SDKDependencyProvider.getDeviceInfo(),
                            SDKDependencyProvider.getDensityUtil(), SDKDependencyProvider.getAppInfo(), SDKDependencyProvider.getZalneliaLocationProvider());
                    return new MraidBannerAdPresenter(mraidController);
                } else {
                    return new HTMLBannerAdPresenter(adData, (HTMLAdView) adView, SDKDependencyProvider.getExternalAppIntentHandler());
                }
            default:
                return null;
        }
    }
}
